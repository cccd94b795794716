package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the map engine's GL view: the native engine that drew the map into it is not part
 * of this build, so this is a plain view that draws nothing. Its renderer reports that it is not
 * rendering and that no frame was drawn, which makes MapLogic.refreshMap stop after one pass.
 */
public class CusGLSurfaceView extends View {

	/**
	 * Render state read by MapLogic.refreshMap.
	 */
	public static class MapRenderer {
		/** true while a frame is being drawn */
		public boolean bRendering = false;
		/** true when the last frame was drawn */
		public boolean isSuccess = false;
	}

	public MapRenderer m_renderer = new MapRenderer();

	public CusGLSurfaceView(Context context) {
		super(context);
	}

	public CusGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
