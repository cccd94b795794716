/*
 * Keeps the left and right arrow views in step with the strip's scroll position. Each setter, size
 * change and scroll recomputes their visibility from the item count, item width and view width,
 * and the arrow methods scroll by exactly one item width.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontal strip of equally wide items with left/right arrow buttons. Each arrow moves the strip
 * by one item; an arrow is hidden when the strip cannot move further that way.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	private int itemNum;
	private int itemWidth;
	private View leftView, rightView;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * This setter does not refresh the arrows itself, so call it before setItemWidth or the view
	 * setters.
	 */
	public void setItemNum(int itemNum) {
		this.itemNum = itemNum;
	}

	public void setItemWidth(int itemWidth) {
		this.itemWidth = itemWidth;
		updateArrows(getScrollX());
	}

	public void setLeftView(View leftView) {
		this.leftView = leftView;
		updateArrows(getScrollX());
	}

	public void setRightView(View rightView) {
		this.rightView = rightView;
		updateArrows(getScrollX());
	}

	public void scrollLeft() {
		smoothScrollBy(-itemWidth, 0);
	}

	public void scrollRight() {
		smoothScrollBy(itemWidth, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateArrows(getScrollX());
	}

	private void updateArrows(int scrollX) {
		// Example: 5 items of 100 px in a 300 px view give maxScroll 200; at 0 only the right
		// arrow shows, and at 200 only the left.
		int maxScroll = Math.max(0, itemNum * itemWidth - getWidth());
		if (leftView != null) {
			leftView.setVisibility(scrollX > 0 ? VISIBLE : INVISIBLE);
		}
		if (rightView != null) {
			// Before layout the width is 0, so the right arrow stays hidden until onSizeChanged
			// runs; INVISIBLE keeps each arrow's space in the layout.
			rightView.setVisibility(scrollX < maxScroll && getWidth() > 0 ? VISIBLE : INVISIBLE);
		}
	}
}
