package com.synoria.map.adapters;

import android.view.MotionEvent;

/**
 * Touches on the map view, handed to the map screen that shows it. mode is the engine's gesture
 * mode (2 move, 3 scale, 4 rotate, 5 tilt).
 */
public interface GestureCallBack {
	void callBack(int action, int mode, MotionEvent event);

	void upCallBack(int mode);

	void onScrollEnd();

	void doubleClick();

	/** The map item under a tap (obj null for none); isLongPressed for a long press. */
	void callResult(Object obj, boolean isLongPressed);

	void clickSubway();

	void onRotating();
}
