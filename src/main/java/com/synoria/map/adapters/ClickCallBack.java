package com.synoria.map.adapters;

/**
 * Tells the host which position, option or answer a row, dialog or option view reports.
 */
public interface ClickCallBack {
	void onCallBack(int pos);
}
