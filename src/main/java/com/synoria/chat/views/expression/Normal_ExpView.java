/*
 * Builds a paged grid of expression images. The names and image resources from Expressions are
 * split into groups, each group becomes one GridView page of a ViewPager, and a row of dots tracks
 * the current page. The grids and dots are built once in initViewPager and kept in lists that the
 * pager adapter, the page listener and onConfigurationChangedView all share. A grid tap looks up
 * the image id and name at that position and hands them to the listener set through
 * setExpItemClickListener.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Normal_ExpView extends LinearLayout {
    private Context context;
	private ExpItemClickListener expItemClickListener;

	private ViewPager normal_VP;
	private LinearLayout page_select_dot;
	private List<GridView> grids;
	private List<ImageView> dots;
	public Normal_ExpView(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public Normal_ExpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	public Normal_ExpView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.normal_viewpager, this);
		normal_VP = (ViewPager) findViewById(R.id.normal_VP);
		page_select_dot = (LinearLayout) findViewById(R.id.page_select_dot);
		initViewPager();
	}
	private void initViewPager() {
		List<String> exp= Arrays.asList(Expressions.ImgNames);
		List<Integer> img= Arrays.asList(Expressions.Imgs);
		// Names and images are grouped with the same quantity, 23. Page i pairs groupimg.get(i)
		// with groupexp.get(i), and the page count comes from groupimg, so groupexp must yield at
		// least as many groups as groupimg.
		final List<List<String>> groupexp= ExpressionUtil.groupListByQuantity(exp,23);
		final List<List<Integer>> groupimg= ExpressionUtil.groupListByQuantity(img,23);
		dots = new ArrayList<>();
		for (int i = 0; i < groupimg.size(); i++) {
			// Inflating with a null parent drops the layout's own size attributes, so the code
			// sets a 20 by 20 pixel size and a 10 pixel right gap.
			ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.select_dot, null);
			dots.add(imageView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
			lp.setMargins(0, 0, 10, 0);
			imageView.setLayoutParams(lp);
			page_select_dot.addView(imageView);
		}
		grids=new ArrayList<>();
		for (int i = 0; i < groupimg.size(); i++) {
			GridView grid = (GridView) LayoutInflater.from(context).inflate(R.layout.expression_grid, null);
			// Landscape starts with 12 columns. In portrait the column count comes from the grid
			// layout until onConfigurationChangedView sets it to 6.
			if (Tools.isLandscape(context)){
				grid.setNumColumns(12);
			}
			final NormalExpAdapter adapter = new NormalExpAdapter(context, groupimg.get(i),groupexp.get(i));
			grid.setAdapter(adapter);
			grids.add(grid);

			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener is called without a check, so it must be set before any tap.
					expItemClickListener.expItemClick(adapter.getItem(position),adapter.getExp(position));
				}
			});
		}

		normal_VP.setAdapter(new NormalPagerAdapter());
		normal_VP.setOnPageChangeListener(new NormalGuidePageChangeListener());
		selectDot(0);
	}
	public void onConfigurationChangedView(boolean isLandscape){
		// The cast requires normal_VP to sit inside a RelativeLayout in normal_viewpager. With 23
		// items, a page holds 4 rows of 6 in portrait and 2 rows of 12 in landscape, which matches
		// halving the height from 136dp to 68dp.
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)normal_VP.getLayoutParams();
		if (isLandscape){
			params.height=Tools.dp2Px(context,68);
		}else {
			params.height=Tools.dp2Px(context,136);
		}
		normal_VP.setLayoutParams(params);
		for(int j = 0; j < grids.size(); j++){
			if (isLandscape){
				grids.get(j).setNumColumns(12);
			}else {
				grids.get(j).setNumColumns(6);
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<GridView> getGrids() {
		return grids;
	}

	/**
	 * Marks only the dot at currentPosition as chosen. A position outside the list leaves every
	 * dot in the normal state.
	 */
	private void selectDot(int currentPosition) {
		for (int i = 0; i < dots.size(); i++) {
			if (i == currentPosition) {

				dots.get(i).setImageResource(com.common.utils.R.drawable.dot_chosed);
			} else {
				dots.get(i).setImageResource(com.common.utils.R.drawable.dot_nor);
			}
		}
	}
	public void setExpItemClickListener(ExpItemClickListener expItemClickListener) {
		this.expItemClickListener = expItemClickListener;
	}

	public interface ExpItemClickListener{
		void expItemClick(int imgResId,String body);
	}
	class NormalGuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			selectDot(arg0);
		}
	}


	class NormalPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			return grids.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		/**
		 * The grid is only detached here and stays in grids, so instantiateItem can add the same
		 * grid back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(grids.get(position));
		}

		/**
		 * Each page key is the grid itself, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(grids.get(position));
			return grids.get(position);
		}


	}

}
