/*
 * Forwards every scroll change, after ScrollView has handled it, to one optional listener with the
 * new and previous offsets.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each change of its scroll position.
 */
public class CustomScrollView extends ScrollView {
	private ScrollChangedListener listener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * A later call replaces the listener, and null stops the reports.
	 */
	public void setOnScrollChangedListener(ScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// scrollTo and smooth scrolls also land here, not only drags, so the listener runs often
		// and should stay cheap.
		if (listener != null) {
			listener.onScollChanged(l, t, oldl, oldt);
		}
	}

	public interface ScrollChangedListener {
		void onScollChanged(int l, int t, int oldl, int oldt);
	}
}
