/*
 * Shows the user's orders as swipeable tabs for cart, all orders, taxi, hotel and attraction, each
 * a fragment in fragmentList. onCreate sets up the title bar, builds the fragments and tabs, then
 * sets the floating button for the first page. The page-change listener repeats that choice on
 * every page change. Hotel pages call showFloatButton(true), attraction pages call
 * showFloatButton(false), and other pages hide alertWinImg.
 */
package com.synoria.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoria.map.fragments.AllOrderFragment;
import com.synoria.map.fragments.AttractionOrderFragment;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.CartFragment;
import com.synoria.map.fragments.HotelOrderFragment;
import com.synoria.taxi.fragments.ECabOrderFragment;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderFragmentActivity extends BaseSlideTabFragmentActivity implements View.OnClickListener{
	/**
	 * The order of adds in initData fixes each tab's index in the pager and in the icon and text
	 * arrays.
	 */
	private List<Fragment> fragmentList;
	private AllOrderFragment allFragment;
	private CartFragment cartFragment;
	private HotelOrderFragment hotelFragment;
	private AttractionOrderFragment attractionFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// initData must run before the fragmentList lookup below.
		initData();
		Fragment currenItem = fragmentList.get(0);
		if(currenItem instanceof HotelOrderFragment){
			showFloatButton(true);
		}else if(currenItem instanceof AttractionOrderFragment){
			showFloatButton(false);
		}else {
			// For a first page without a float button, only the view is looked up, so that the
			// listener can hide it later.
			alertWinImg = (ImageButton)findViewById(R.id.alert_window_imagebtn);
		}
	}
	private void initView(){
		// Replaces the shared header with the plain title bar showing sOrder; the search icon is
		// made INVISIBLE, so it keeps its space.
		findViewById(com.common.utils.R.id.common_top_title_layout).setVisibility(View.GONE);
		findViewById(com.common.utils.R.id.common_top_title).setVisibility(View.VISIBLE);
		((TextView)findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sOrder);
		llNearbyTitle.setVisibility(View.GONE);
		findViewById(com.common.utils.R.id.search_icon).setVisibility(View.INVISIBLE);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		// Keeps up to six pages on each side alive, so the order lists are not recreated while
		// swiping.
		setOffscreenPageLimit(6);
	}
	private void initData(){
		fragmentList = new ArrayList<Fragment>();
		cartFragment = new CartFragment();
		fragmentList.add(cartFragment);
		allFragment = new AllOrderFragment();
		fragmentList.add(allFragment);
		ECabOrderFragment taxiFragment = new ECabOrderFragment();
		fragmentList.add(taxiFragment);
		hotelFragment = new HotelOrderFragment();
		fragmentList.add(hotelFragment);
		attractionFragment = new AttractionOrderFragment();
		fragmentList.add(attractionFragment);
		// Picks day or night selector icons by DateUtils.isDayNight(); the text ids are the same
		// in both branches.
		if (DateUtils.isDayNight()) {
			setFragmentTabs(fragmentList, 
					new int[]{com.common.utils.R.drawable.selector_order_shopping_cart, R.drawable.viator_selector_all, com.common.utils.R.drawable.selector_order_taxi, com.common.utils.R.drawable.selector_order_sleep, 
							R.drawable.selector_ticket_visit, com.common.utils.R.drawable.selector_order_shopping}, 
							new int[]{com.common.utils.R.string.sOrderShoppingCart, com.common.utils.R.string.sViatorAll, com.common.utils.R.string.sTaxiAndCarDriver, com.common.utils.R.string.s3002, com.common.utils.R.string.s3001, com.common.utils.R.string.s3005}, null, 0);
		}else {
			setFragmentTabs(fragmentList, new int[]{com.common.utils.R.drawable.selector_order_shopping_cart_night, R.drawable.viator_selector_all_night, com.common.utils.R.drawable.selector_order_taxi_night, com.common.utils.R.drawable.selector_order_sleep_night, 
				R.drawable.selector_ticket_visit_night, R.drawable.selector_order_shopping_night}, 
				new int[]{com.common.utils.R.string.sOrderShoppingCart, com.common.utils.R.string.sViatorAll, com.common.utils.R.string.sTaxiAndCarDriver, com.common.utils.R.string.s3002, com.common.utils.R.string.s3001, com.common.utils.R.string.s3005}, null, 0);
		}
		setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// alertWinImg is looked up in onCreate when the first page has no float button;
				// the last branch relies on that.
				Fragment fragment = fragmentList.get(arg0);
				if (fragment instanceof HotelOrderFragment) {
					showFloatButton(true);
				}else if(fragment instanceof AttractionOrderFragment){
					showFloatButton(false);
				}else {
					alertWinImg.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Back in the title bar closes the activity; other ids are left to the super call above.
		case com.common.utils.R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}
}
