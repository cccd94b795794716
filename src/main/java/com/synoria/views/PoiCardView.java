/*
 * Builds a vertical card from a fixed-height top strip (title, a subtitle with distance and
 * address, an optional price, and previous/next arrows), a content frame that takes the remaining
 * height, and a 48 dp navigation bar. The subclass fills the content in loadData. loadData runs
 * through the posted lazyRunn, which is scheduled either by applyPanelState when the panel is
 * unfolded or by the page listener when the pager selects the page equal to the card's Integer
 * tag. applyPanelState switches the card between the unfolded look (no shift, transparent strip,
 * bar shown) and the folded look (shifted down, opaque strip, bar hidden). recycleView clears the
 * content and the loaded flag so that a later load runs again.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

/**
 * Common frame of the POI cards shown in the map's card pager: a top strip (title, address,
 * arrows to the neighbour cards), the card's content and a bottom bar with the navigation button.
 * Folded, the card is moved down so that only the top strip shows; the content is loaded lazily,
 * when the card is the current page.
 */
public abstract class PoiCardView extends LinearLayout {
	/**
	 * Folding shifts the card so that exactly this height, converted to pixels, stays visible.
	 */
	public static final int TOP_STRIP_DP = 60;
	protected Context mContext;
	protected InfoBarItem mInfoItem;
	protected DetailViewCallBack detailCallBack;
	protected int transToolType;
	protected FrameLayout contentLayout;
	/**
	 * Set just before loadData and cleared only by recycleView; both lazy paths check it so the
	 * content loads once per cycle.
	 */
	protected boolean loaded;
	private LinearLayout topInfo;
	/**
	 * Kept as a field so that setTopInfoAlpha can change the strip's opacity without replacing its
	 * background.
	 */
	private ColorDrawable topBackground = new ColorDrawable(Color.WHITE);
	private TextView titleTv, subTitleTv;
	protected TextView priceTv;
	private View bottomBar;
	/**
	 * Set by applyPanelState; onTopInfoClick prefers it over walking up the parents.
	 */
	private UpAndDownRelativeLayout innerScrollParent;
	private ViewPager pager;
	/**
	 * Remembers the wish to listen, so onAttachedToWindow can add the listener again after
	 * onDetachedFromWindow removed it.
	 */
	private boolean listenPages;
	private Runnable lazyRunn = new Runnable() {
		@Override
		public void run() {
			// Set before loadData, so the checks in the page listener and in applyPanelState see
			// the card as loaded from here on.
			loaded = true;
			loadData();
		}
	};
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// The card's pager position is read from its tag, and a card without an Integer tag
			// never loads from here. For example, with tag 3, onPageSelected(3) schedules a load
			// and onPageSelected(2) does nothing.
			if (!loaded && getTag() instanceof Integer && (Integer) getTag() == position) {
				// lazyData cancels any pending run, so quick repeated selections still lead to a
				// single load after 300 ms.
				lazyData(300);
			}
		}
	};

	protected PoiCardView(Context context, InfoBarItem item, DetailViewCallBack callBack, boolean showLeftBtn,
			boolean showRightBtn, int transToolType) {
		super(context);
		mContext = context;
		mInfoItem = item;
		detailCallBack = callBack;
		this.transToolType = transToolType;
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		topInfo = new LinearLayout(context);
		topInfo.setGravity(Gravity.CENTER_VERTICAL);
		topInfo.setBackgroundDrawable(topBackground);
		// A hidden arrow is INVISIBLE, not GONE, so it keeps its space and the title stays in the
		// same place on every card.
		topInfo.addView(arrow(android.R.drawable.ic_media_rew, showLeftBtn, -1));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		titleTv = text(context, 16, "#464646");
		titleTv.setSingleLine(true);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		subTitleTv = text(context, 13, "#898989");
		subTitleTv.setSingleLine(true);
		subTitleTv.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(titleTv);
		texts.addView(subTitleTv);
		// Width 0 with weight 1 gives the texts whatever the arrows and the price leave;
		// single-line ellipsizing then cuts long text at its end.
		topInfo.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		priceTv = text(context, 15, "#f08300");
		// Hidden until a subclass shows it through the protected priceTv.
		priceTv.setVisibility(GONE);
		topInfo.addView(priceTv);
		topInfo.addView(arrow(android.R.drawable.ic_media_ff, showRightBtn, 1));
		topInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTopInfoClick();
			}
		});
		addView(topInfo, new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dp2Px(context, TOP_STRIP_DP)));

		contentLayout = new FrameLayout(context);
		// Height 0 with weight 1 makes the content fill the space between the strip and the bottom
		// bar.
		addView(contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		TextView navigation = text(context, 16, "#2d8ce6");
		navigation.setId(R.id.layout_navigation);
		navigation.setGravity(Gravity.CENTER);
		navigation.setText(com.common.utils.R.string.sTryNavigation);
		navigation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (detailCallBack != null) {
					// The callback receives the navigation view's id and the item, which lets it
					// tell this click apart from others.
					detailCallBack.onClick(v.getId(), mInfoItem);
				}
			}
		});
		bottomBar = navigation;
		addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, Tools.dp2Px(context, 48)));

		// Must follow the assignment of mInfoItem, because setSubTitle reads the distance from it.
		setTitle(item);
	}

	private TextView text(Context context, int sp, String color) {
		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.parseColor(color));
		int pad = Tools.dp2Px(context, 4);
		// 4 dp of padding at the sides and half of that above and below.
		tv.setPadding(pad, pad / 2, pad, pad / 2);
		return tv;
	}

	/** Arrow to the previous (step -1) or next (step 1) card. */
	private View arrow(int icon, boolean show, final int step) {
		ImageView arrow = new ImageView(mContext);
		arrow.setImageResource(icon);
		arrow.setVisibility(show ? VISIBLE : INVISIBLE);
		arrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPager viewPager = findPager();
				if (viewPager != null) {
					// ViewPager clamps the index to its page range, so a step past the first or
					// last page leaves the page unchanged.
					viewPager.setCurrentItem(viewPager.getCurrentItem() + step);
				}
			}
		});
		return arrow;
	}

	private void setTitle(InfoBarItem item) {
		// Fallback order is remark, then simple name, then result text; a null result is shown as
		// empty text.
		String title = !TextUtils.isEmpty(item.remark) ? item.remark
				: !TextUtils.isEmpty(item.m_strSimpleName) ? item.m_strSimpleName : item.m_strResultText;
		titleTv.setText(title == null ? "" : title);
		String address = !TextUtils.isEmpty(item.poiAddress) ? item.poiAddress : item.address;
		setSubTitle(address);
	}

	/** Second line of the top strip: the address, followed by the distance when known. */
	protected void setSubTitle(String address) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(mInfoItem.poiDistance)) {
			sb.append(mInfoItem.poiDistance);
		}
		if (!TextUtils.isEmpty(address)) {
			// Two spaces separate the parts: distance "800m" and address "Station Road" give "800m
			// Station Road". With only one part, that part is shown alone; with neither, the text
			// is empty.
			sb.append(sb.length() > 0 ? "  " : "").append(address);
		}
		subTitleTv.setText(sb.toString());
	}

	/** Loads the card's content; runs on the UI thread, once per card until recycleView. */
	protected abstract void loadData();

	/** Unfolds a folded panel and folds an unfolded one. */
	protected void onTopInfoClick() {
		// With no recorded panel and no UpAndDownRelativeLayout among the ancestors, the click is
		// ignored.
		UpAndDownRelativeLayout panel = innerScrollParent != null ? innerScrollParent : findPanel();
		if (panel != null) {
			panel.setShow(!panel.isShow());
		}
	}

	/** Opacity (0-255) of the top strip's background. */
	public void setTopInfoAlpha(int alpha) {
		topBackground.setAlpha(alpha);
		topInfo.invalidate();
	}

	protected void showBottomBar(boolean show) {
		bottomBar.setVisibility(show ? VISIBLE : GONE);
	}

	public void setInnerScrollParent(UpAndDownRelativeLayout parent) {
		innerScrollParent = parent;
	}

	/** Folded layout: the card is moved down so that only its top value pixels remain in view. */
	public void setViewPagerMargTop(int value, int showMaxHeight) {
		// Worked example: showMaxHeight 900 px and value 180 px shift the card down by 720 px, so
		// its top 180 px stay in view. A value above showMaxHeight clamps the shift to 0.
		setTranslationY(Math.max(0, showMaxHeight - value));
	}

	/** Width of a card and height of an unfolded one. */
	public void initViewP(int width, int showMaxHeight) {
		// These are only minimums, so the parent may still size the card larger.
		setMinimumWidth(width);
		setMinimumHeight(showMaxHeight);
	}

	/**
	 * When unfolded, the strip becomes fully transparent, the bar is shown, the panel is recorded
	 * and the content loads at once if it has not loaded yet. When folded, the content is not
	 * loaded.
	 */
	void applyPanelState(UpAndDownRelativeLayout panel) {
		if (panel.isShow()) {
			setTranslationY(0);
			setTopInfoAlpha(0);
			showBottomBar(true);
			setInnerScrollParent(panel);
			if (!loaded) {
				lazyData(0);
			}
		} else {
			// Leaves exactly the top strip visible: TOP_STRIP_DP converted to pixels.
			setViewPagerMargTop(Tools.dp2Px(mContext, TOP_STRIP_DP), panel.getShowMaxH());
			setTopInfoAlpha(255);
			showBottomBar(false);
		}
	}

	public void lazyData(int delay) {
		// Removing first keeps at most one pending load, and the latest delay wins.
		removeCallbacks(lazyRunn);
		postDelayed(lazyRunn, delay);
	}

	public void removeLazyRunn() {
		removeCallbacks(lazyRunn);
	}

	/** Loads the content when this card becomes the current page. */
	protected void listenToPages(boolean listen) {
		listenPages = listen;
		ViewPager viewPager = findPager();
		if (viewPager != null) {
			// Removing before adding keeps repeated calls with true from registering the listener
			// twice.
			viewPager.removeOnPageChangeListener(pageListener);
			if (listen) {
				viewPager.addOnPageChangeListener(pageListener);
			}
		}
	}

	protected void setPager(ViewPager viewPager) {
		pager = viewPager;
	}

	public void recycleView() {
		removeLazyRunn();
		listenToPages(false);
		// Dropping the content and clearing loaded lets the next lazyData or page selection run
		// loadData again.
		contentLayout.removeAllViews();
		loaded = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (listenPages) {
			listenToPages(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The listener is removed here while listenPages keeps its value, so a later attach
		// restores it.
		ViewPager viewPager = findPager();
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
		}
		super.onDetachedFromWindow();
	}

	private ViewPager findPager() {
		if (pager != null) {
			return pager;
		}
		// Only the direct parent is checked when no pager was set.
		return getParent() instanceof ViewPager ? (ViewPager) getParent() : null;
	}

	private UpAndDownRelativeLayout findPanel() {
		ViewParent parent = getParent();
		// Walks up to the nearest UpAndDownRelativeLayout and returns null when there is none.
		while (parent != null && !(parent instanceof UpAndDownRelativeLayout)) {
			parent = parent.getParent();
		}
		return (UpAndDownRelativeLayout) parent;
	}
}
