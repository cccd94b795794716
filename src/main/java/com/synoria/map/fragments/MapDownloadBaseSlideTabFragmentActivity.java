/*
 * Base activity for screens that show a row of icon-and-label tabs over a swipeable ViewPager of
 * fragments, with a title bar whose main title, nearby title and right button are adjusted through
 * small setters. onCreate looks up every view the other methods use, so the setters and
 * setFragmentTabs work only after super.onCreate has run. setFragmentTabs builds one tab view per
 * fragment, attaches the pager adapter and links the sliding strip to the pager; changeTabIcon
 * later swaps icons inside those tab views. On a configuration change the window is stretched to
 * the display width and each tab's width is recomputed from the tab count and orientation.
 */
package com.synoria.map.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.List;

public class MapDownloadBaseSlideTabFragmentActivity extends BaseFragmentActivity implements View.OnClickListener {

	private LinearLayout tabLayout;
	private LayoutInflater mInflater;
	private ImageView nearLeftImg;
	private PagerSlidingTabStrip pagerTabStrip;
	private PagerSlidingTabAdapter slidTabAdapter;
	private ViewPager viewPager;
	private ImageView rightBtn;
	private TextView titleTv;
	private View llNearbyTitle;
	
	private TextView nearbyTitleTv;
	private final int SET_NEARBY_TITLE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_new_nearby_fragment_view);

		mInflater = LayoutInflater.from(this);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);
		viewPager = (ViewPager) findViewById(R.id.download_viewpager);
		// Keeps up to three pages on each side of the current one alive, so the fragments of a
		// small tab set are not torn down and rebuilt while swiping.
		viewPager.setOffscreenPageLimit(3);

		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		titleTv = (TextView) findViewById(hei.permission.R.id.title);
		rightBtn = (ImageView) findViewById(R.id.map_btn);
		nearLeftImg = (ImageView) findViewById(com.common.utils.R.id.near_left_img);
		llNearbyTitle = findViewById(com.common.utils.R.id.ll_nearby_title);
		nearbyTitleTv = (TextView) findViewById(com.common.utils.R.id.nearby_title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Stretches the window to the current display width, which changes when the device
		// rotates.
		lp.width = display.getWidth();

		this.getWindow().setAttributes(lp);

		int size = tabLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			// The branches are tested in order: in portrait, five or more tabs each get a fifth of
			// the screen, e.g. 1080 px / 5 = 216 px, so only five fit across at once; in
			// landscape, eight or more get an eighth; smaller counts fall to MATCH_PARENT. A
			// portrait row of eight tabs still uses the fifth, and a landscape row of five to
			// seven uses MATCH_PARENT.
			if (size >= 5 && !isLandspace()) {
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(this) / 5, LinearLayout.LayoutParams.MATCH_PARENT));
			} else if (size >= 8 && isLandspace()) {
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(this) / 8, LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Any orientation other than landscape, including an undefined one, counts as not landscape.
	 */
	public boolean isLandspace() {
		Configuration mConfiguration = this.getResources().getConfiguration();
		int ori = mConfiguration.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	public void setPagerSlidingPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pagerTabStrip.setOnPageChangeListener(listener);
	}

	/**
	 * set the title
	 * 
	 * @param resId
	 */
	public void setTitleText(int resId) {
		titleTv.setText(resId);
	}

	/**
	 * set the title
	 * 
	 * @param titleStr
	 */
	public void setTitleText(String titleStr) {
		titleTv.setText(titleStr);
	}

	/**
	 * set the nearby title
	 * 
	 * @param resId
	 */
	public void setNearTitleText(int resId) {
		nearbyTitleTv.setText(resId);
	}

	/**
	 * set nearby title
	 * 
	 * @param text
	 */
	public void setNearTitleText(String text) {
		nearbyTitleTv.setText(text);
	}

	/**
	 * set nearby title gone
	 */
	public void setNearTitleGone() {
		nearbyTitleTv.setVisibility(View.GONE);
		nearLeftImg.setVisibility(View.GONE);
	}

	public void setRightBtnShow() {
		rightBtn.setVisibility(View.VISIBLE);
	}

	public void setRightBtnGone() {
		rightBtn.setVisibility(View.GONE);
	}

	public void setRightBtnImg(int resId) {
		rightBtn.setImageResource(resId);
	}

	/**
	 * The icon and label arrays are indexed by fragment position and must hold at least as many
	 * entries as listFragments, or an ArrayIndexOutOfBoundsException is thrown. Each call appends
	 * its new tab views to tabLayout, then installs a fresh adapter and moves to showPos with a
	 * smooth scroll.
	 */
	public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds, int[] strIds, int showPos) {
		int size = listFragments.size();
		for (int i = 0; i < size; i++) {
			View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);

			TextView tabName = (TextView) view.findViewById(R.id.tab_name);
			// The cast requires the label's parent in nearby_tab_title_item to be a LinearLayout;
			// the width is forced to WRAP_CONTENT so the label sizes to its text.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabName.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			tabName.setLayoutParams(params);

			ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);

			tabName.setText(strIds[i]);
			tabImg.setImageResource(imgIds[i]);
			tabLayout.addView(view);
		}
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos, true);
	}

	/**
	 * Works exactly like the resource-id overload except that the labels are given as strings.
	 */
	public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds, String[] strs, int showPos) {
		int size = listFragments.size();
		for (int i = 0; i < size; i++) {
			View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);

			TextView tabName = (TextView) view.findViewById(R.id.tab_name);
			ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabName.getLayoutParams();
			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			tabName.setLayoutParams(params);

			tabName.setText(strs[i]);
			tabImg.setImageResource(imgIds[i]);
			tabLayout.addView(view);
		}
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos, true);
	}

	public void setSelectedItem(int pos) {
		viewPager.setCurrentItem(pos);
	}

	public int getCurrItem() {
		return viewPager.getCurrentItem();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Expects each tab to be a LinearLayout whose first child is the icon. newImgIds is indexed by
	 * position, so the caller passes an array whose lastPos entry holds the normal icon and whose
	 * targetPos entry holds the highlighted one; when lastPos equals targetPos the second write
	 * wins.
	 */
	public void changeTabIcon(int[] newImgIds, int lastPos, int targetPos) {
		LinearLayout tmpLL = (LinearLayout) tabLayout.getChildAt(lastPos);
		ImageView lastImgView = (ImageView) tmpLL.getChildAt(0);
		// change last tab image to normal
		lastImgView.setImageResource(newImgIds[lastPos]);
		// change the current tab to highlighted
		tmpLL = (LinearLayout) tabLayout.getChildAt(targetPos);
		ImageView targetImgView = (ImageView) tmpLL.getChildAt(0);
		targetImgView.setImageResource(newImgIds[targetPos]);
	}
}
