package com.synoria.views;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.synoria.map.BaseActivity;

/**
 * Base screen that closes itself when the user swipes right from the left edge of the screen.
 * Touches that start elsewhere, or that move more vertically than horizontally, reach the views as
 * usual.
 */
public class SwipeBackActivity extends BaseActivity {
	private boolean tracking;
	private float downX, downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int width = getWindow().getDecorView().getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			// Only a touch that starts on the left twentieth of the screen can go back.
			tracking = downX <= Math.max(width / 20, ViewConfiguration.get(this).getScaledTouchSlop() * 2);
			break;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				tracking = false;
				float dx = ev.getRawX() - downX;
				float dy = Math.abs(ev.getRawY() - downY);
				if (dx > width / 3 && dx > dy * 2) {
					finish();
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
