package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.synoria.utils.Tools;

/**
 * Panel over the map that holds the POI cards. Folded, only the top strip of the current card shows
 * at the bottom edge and touches above it reach the map; unfolded (isShow), the cards fill the
 * panel. Tapping a card's top strip switches between the two.
 */
public class UpAndDownRelativeLayout extends RelativeLayout {
	private boolean isShow;

	public UpAndDownRelativeLayout(Context context) {
		super(context);
	}

	public UpAndDownRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isShow() {
		return isShow;
	}

	/** Height of an unfolded card: the panel's height, or the screen's before the first layout. */
	public int getShowMaxH() {
		if (getHeight() > 0) {
			return getHeight();
		}
		View parent = getParent() instanceof View ? (View) getParent() : null;
		return parent != null && parent.getHeight() > 0 ? parent.getHeight() : Tools.getScreenHeight(getContext());
	}

	/** Unfolds or folds the panel and lays every card out for the new state. */
	public void setShow(boolean show) {
		isShow = show;
		applyToCards(this);
	}

	private void applyToCards(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof PoiCardView) {
				((PoiCardView) child).applyPanelState(this);
			} else if (child instanceof ViewGroup) {
				applyToCards((ViewGroup) child);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyToCards(this);
	}

	/** Folded, a touch above the cards' top strips is left to the map below. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!isShow && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getY() < getHeight() - Tools.dp2Px(getContext(), PoiCardView.TOP_STRIP_DP)) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
}
