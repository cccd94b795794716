package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Horizontal RecyclerView for a swipe-back screen: while it can still scroll sideways, its parents
 * are asked to leave the horizontal drag to it.
 */
public class SlideBackRecyclerView extends RecyclerView {

	public SlideBackRecyclerView(Context context) {
		super(context);
	}

	public SlideBackRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideBackRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(-1) || canScrollHorizontally(1));
		}
		return super.dispatchTouchEvent(ev);
	}
}
