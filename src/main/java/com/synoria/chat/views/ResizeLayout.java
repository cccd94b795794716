/*
 * Forwards each size change from onSizeChanged to one optional listener after the RelativeLayout
 * has handled it, so the chat screen can react when its height shrinks or grows.
 */
package com.synoria.chat.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the chat screen that reports its size changes (the soft keyboard opening or closing).
 */
public class ResizeLayout extends RelativeLayout {
	private OnResizeListener onResizeListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(OnResizeListener onResizeListener) {
		this.onResizeListener = onResizeListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The layout's own handling runs first; the listener gets both the new and old sizes to
		// compare heights.
		super.onSizeChanged(w, h, oldw, oldh);
		if (onResizeListener != null) {
			onResizeListener.OnResize(w, h, oldw, oldh);
		}
	}

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}
}
