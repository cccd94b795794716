/*
 * Sets a horizontal LinearLayoutManager and binds an adapter and a ViewPager in
 * setUpWithAdapterAndViewPager. A page listener then scrolls the tab list to the selected page and
 * moves the underline. After the children are drawn, draw paints the underline under the tab at
 * currentPosition, but only if that tab is laid out. In auto-selection mode an item touch listener
 * feeds taps to a gesture detector. The detector turns a tapped tab into its adapter position and
 * sets the pager to it, and the page listener then updates the tabs.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal list of tabs over a ViewPager. The tabs come from the given adapter; the current tab
 * is kept in view and underlined. In auto-selection mode a tap on a tab opens its page; otherwise
 * the adapter's own click handling does.
 */
public class RecyclerTabLayout extends RecyclerView {
	private ViewPager viewPager;
	private LinearLayoutManager layoutManager;
	private boolean autoSelection = true;
	/**
	 * Position of the underlined tab, which draw reads.
	 */
	private int currentPosition;
	private Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorHeight;
	private GestureDetector tapDetector;

	public RecyclerTabLayout(Context context) {
		this(context, null);
	}

	public RecyclerTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(layoutManager);
		indicatorPaint.setColor(Color.parseColor("#2d8ce6"));
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				View child = findChildViewUnder(e.getX(), e.getY());
				if (child != null && viewPager != null) {
					// Changing the page fires onPageSelected, which calls showCurrent, so the tab
					// list follows without an extra call here.
					viewPager.setCurrentItem(getChildAdapterPosition(child));
				}
				// Returning false leaves the tap unconsumed, so the tab views still receive it.
				return false;
			}
		});
		addOnItemTouchListener(new SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				if (autoSelection) {
					tapDetector.onTouchEvent(e);
				}
				// Never intercepts, so the list's own scrolling and the tabs' click handling keep
				// working.
				return false;
			}
		});
	}

	public void setUpWithAdapterAndViewPager(Adapter<?> adapter, ViewPager viewPager) {
		this.viewPager = viewPager;
		setAdapter(adapter);
		// The first underline position comes from the pager; the listener only covers later
		// changes.
		currentPosition = viewPager.getCurrentItem();
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCurrent(position, true);
			}
		});
	}

	public void setAutoSelectionMode(boolean autoSelection) {
		this.autoSelection = autoSelection;
	}

	public void setCurrentItem(int position, boolean smoothScroll) {
		if (viewPager != null) {
			viewPager.setCurrentItem(position, smoothScroll);
		}
		// Called directly as well, so the tabs update even without a pager or when the page does
		// not change.
		showCurrent(position, smoothScroll);
	}

	private void showCurrent(int position, boolean smooth) {
		currentPosition = position;
		if (smooth) {
			smoothScrollToPosition(position);
		} else {
			scrollToPosition(position);
		}
		// Forces a redraw so that draw paints the underline at its new position.
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// When the current tab is scrolled off-screen it has no view, and no underline is drawn
		// until it comes back.
		View tab = layoutManager.findViewByPosition(currentPosition);
		if (tab != null) {
			// The underline spans the tab's width along the bottom indicatorHeight pixels of this
			// view.
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
