/*
 * Passes each size change, after RelativeLayout has handled it, to one optional listener along
 * with the previous width and height.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports its size changes (for example when the soft keyboard opens or
 * closes).
 */
public class CustomRelativeLayout extends RelativeLayout {
	private OnSizeChangedListener listener;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Only one listener is kept: a new one replaces the old, and null stops the reports.
	 */
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}
}
