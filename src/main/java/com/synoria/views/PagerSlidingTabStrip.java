package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Scrollable row of page tabs over a ViewPager. The tabs are the children of this view's own
 * LinearLayout child (added by the screen); tapping a tab opens its page, and a line under the
 * tabs follows the pager while it moves.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegate;
	private int currentPosition;
	private float currentOffset;
	private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorHeight;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the tab row's LinearLayout fill the strip's width when the tabs are narrower than
		// the strip.
		setFillViewport(true);
		// Needed so onDraw runs and draws the indicator.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		indicatorPaint.setColor(Color.parseColor("#2d8ce6"));
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	/**
	 * Tabs must already be inside the first child when this runs, because click listeners are
	 * attached only to the tabs present then. Calling it again adds another pager listener.
	 */
	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentPosition = position;
				currentOffset = positionOffset;
				View tab = getTab(position);
				if (tab != null) {
					// Centres the moving tab: its left edge, plus the part of its width already
					// scrolled, minus half the space left around it. Example: left 300, width 100,
					// offset 0.5, strip width 500 gives 300 + 50 − 200 = 150.
					scrollTo(tab.getLeft() + (int) (tab.getWidth() * positionOffset) - (getWidth() - tab.getWidth()) / 2, 0);
				}
				invalidate();
				if (delegate != null) {
					delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (delegate != null) {
					delegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegate != null) {
					delegate.onPageScrollStateChanged(state);
				}
			}
		});
		// Seeds the indicator with the pager's current page so it is right before any scroll
		// event.
		currentPosition = pager.getCurrentItem();
		ViewGroup tabs = getTabs();
		// With no ViewGroup child there are no tabs, and no listeners are set.
		for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
			final int position = i;
			tabs.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
		}
		invalidate();
	}

	private ViewGroup getTabs() {
		return getChildCount() > 0 && getChildAt(0) instanceof ViewGroup ? (ViewGroup) getChildAt(0) : null;
	}

	private View getTab(int position) {
		ViewGroup tabs = getTabs();
		return tabs != null && position >= 0 && position < tabs.getChildCount() ? tabs.getChildAt(position) : null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = getTab(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = getTab(currentPosition + 1);
		// Slides both edges toward the next tab by the offset. Example: left 0, next left 100,
		// offset 0.25 gives a left edge of 25.
		if (next != null && currentOffset > 0f) {
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		// The indicator is indicatorHeight pixels (2dp) tall, drawn along the bottom of the strip.
		canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
	}
}
