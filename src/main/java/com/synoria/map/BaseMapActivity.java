package com.synoria.map;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.synoria.map.adapters.GestureCallBack;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.CusGLSurfaceView;

/**
 * A screen that shows the one shared map view of the application. On resume the map view is
 * moved into the screen's map container and its touches are reported to the screen's
 * GestureCallBack; on pause the map counts as hidden.
 */
public abstract class BaseMapActivity extends BaseActivity {
	/** Gesture modes reported to the GestureCallBack. */
	public static final int MODE_NONE = 0;
	public static final int MODE_MOVE = 2;
	public static final int MODE_SCALE = 3;

	private int gestureMode = MODE_NONE;
	private float downX, downY;
	private GestureDetector gestureDetector;

	/** The layout that holds the map view. */
	public abstract FrameLayout getMapContainer();

	/** Where the touches on the map go. */
	public abstract GestureCallBack getMapGestureCallback();

	/** Whether a two-finger touch scales the map. */
	public abstract boolean isScale();

	@Override
	protected void onResume() {
		super.onResume();
		attachMapView();
		SynoriaApplication.isMap = true;
		MapLogic.refreshMap();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SynoriaApplication.isMap = false;
	}

	/**
	 * Moves the shared map view into this screen's container, unless it is already there.
	 */
	public void attachMapView() {
		FrameLayout container = getMapContainer();
		if (container == null || SynoriaApplication.mGLSurfaceview == null)
			return;
		CusGLSurfaceView mapView = SynoriaApplication.mGLSurfaceview;
		if (mapView.getParent() != container) {
			mapView = SynoriaApplication.getInstance().getSurfaceView();
			container.addView(mapView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if (gestureDetector == null)
			gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					GestureCallBack callBack = getMapGestureCallback();
					if (callBack != null)
						callBack.callResult(null, false);
					return true;
				}

				@Override
				public boolean onDoubleTap(MotionEvent e) {
					GestureCallBack callBack = getMapGestureCallback();
					if (callBack != null)
						callBack.doubleClick();
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					GestureCallBack callBack = getMapGestureCallback();
					if (callBack != null)
						callBack.callResult(null, true);
				}
			});
		mapView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				reportTouch(event);
				gestureDetector.onTouchEvent(event);
				// The map view still handles the touch itself.
				return false;
			}
		});
	}

	private void reportTouch(MotionEvent event) {
		GestureCallBack callBack = getMapGestureCallback();
		if (callBack == null)
			return;
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			gestureMode = MODE_NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (isScale())
				gestureMode = MODE_SCALE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (gestureMode == MODE_NONE && (Math.abs(event.getX() - downX) > 1 || Math.abs(event.getY() - downY) > 1))
				gestureMode = MODE_MOVE;
			break;
		default:
			break;
		}
		callBack.callBack(action, gestureMode, event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			callBack.upCallBack(gestureMode);
			if (gestureMode == MODE_MOVE)
				callBack.onScrollEnd();
			gestureMode = MODE_NONE;
		}
	}
}
