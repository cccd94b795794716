package com.synoria.map;

/**
 * Tells the screen which button of a dialog was pressed.
 */
public interface DialogCallBackInterface {
	void dialogClickId(int id);
}
