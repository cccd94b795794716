package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.common.utils.R;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.MyTripFragment;
import com.synoria.map.fragments.NearbyBrandFragment;
import com.synoria.map.fragments.NearbyPlaceFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-page host: showType picks both the title and the one fragment, and the tab strip is
 * hidden.
 */
public class PlaceBrandNearbyActivity extends BaseSlideTabFragmentActivity {

	private int showType;
	List<Fragment>  mFragmentList = new ArrayList<Fragment>();
	private boolean isPlaceNearby;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		initView();
		// showType values: 1 place, 2 brand, 3 trip, 4 only sets a title.
		switch (showType) {
		case 1:
			setTitleText(R.string.sSearchPlace);
			break;
		case 2:
			setTitleText(R.string.sSearchBrand);
			break;
			case  3:
				setTitleText(R.string.sMyTrip);
				break;
			case 4:
				setTitleText(R.string.sViatorDIY);
				break;
		default:
			break;
		}
		searchIcon.setVisibility(View.VISIBLE);
		setRightBtnGone();
		fillTab();
		hideSearchIcon();
		// With at most one fragment, the tab strip has nothing to switch between.
		setTabLayoutGone();
	}
	
	private void initView() {
		View backBtn = findViewById(R.id.btnBack);
		backBtn.setOnClickListener(this);
	}

	public void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra, showType is 0, so no title is set and no fragment is added.
			showType = intent.getIntExtra("showType", 0);
			isPlaceNearby=intent.getBooleanExtra("isPlaceNearby", false);
		}
	}

	public void fillTab() {
		switch (showType) {
		case 1:
			NearbyPlaceFragment placeFragment = new NearbyPlaceFragment();
			mFragmentList.add(placeFragment);
			break;
		case 2:
			NearbyBrandFragment brandFragment = new NearbyBrandFragment();
			mFragmentList.add(brandFragment);
			break;
		case 3:
			MyTripFragment myTripFragment=new MyTripFragment();
			mFragmentList.add(myTripFragment);
			break;
		default:
			break;
		}

		// One icon and one label match the single fragment that fillTab adds.
		setFragmentTabs(mFragmentList, new int[] {
				R.drawable.selector_recommended_trip}, new int[] {
				R.string.sRecommended}, null, 0);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

}
