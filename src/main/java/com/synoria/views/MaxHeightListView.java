package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

/**
 * ListView that grows with its rows up to a maximum height (the cart list, 300dp unless set),
 * then scrolls.
 */
public class MaxHeightListView extends ListView {
	private static final int MAX_HEIGHT_DP = 300;
	private int maxHeight;

	public MaxHeightListView(Context context) {
		this(context, null);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAX_HEIGHT_DP, getResources().getDisplayMetrics());
	}

	/** Height in pixels the list may grow to. */
	public void setListViewHeight(int height) {
		maxHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(heightMeasureSpec);
		int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST));
	}
}
