/*
 * Groups the city's landmarks by type id, in the order each type first appears, and gives the
 * pager one page per type. Each page is a fragment that receives the city id and type id as
 * arguments. A page's title is the picture name of its type's title row, or empty when that type
 * has none.
 */
package com.synoria.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.synoria.map.adapters.MoreLandmarkListAdapter;
import com.synoria.map.bean.HeliVisitBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.MoreLandmarkFragment;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * The landmarks of a city ("cityID") for the helicopter view, one page per kind of landmark; a
 * landmark's picture flies there.
 */
public class MoreLandmarkActivity extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_landmark);
		((android.widget.TextView) findViewById(R.id.top_bar_title)).setText(com.common.utils.R.string.sHelicopterSightseeing);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The city id is 0 when the extra is absent.
		int cityId = getIntent().getIntExtra("cityID", 0);
		final List<Integer> types = new ArrayList<Integer>();
		final List<String> titles = new ArrayList<String>();
		for (HeliVisitBean bean : Tools.initLandMarkPosition(cityId)) {
			// types and titles stay parallel, so index i of one always belongs to index i of the
			// other.
			int index = types.indexOf(bean.getTypeID());
			if (index < 0) {
				types.add(bean.getTypeID());
				// Placeholder title keeps both lists the same length; beans of types 3, 5, 3 give
				// types [3, 5] and titles ["", ""] until title rows fill them.
				titles.add("");
				index = types.size() - 1;
			}
			// Only title rows with a picture name set the title; a later title row of the same
			// type overwrites an earlier one.
			if (bean.getViewID() == MoreLandmarkListAdapter.TITLEVIEW && bean.getPicName() != null)
				titles.set(index, bean.getPicName());
		}
		// All fragments are built up front, and getItem hands back these same instances.
		final List<Fragment> pages = new ArrayList<Fragment>();
		for (int type : types) {
			MoreLandmarkFragment fragment = new MoreLandmarkFragment();
			Bundle args = new Bundle();
			args.putInt("cityID", cityId);
			args.putInt("typeID", type);
			fragment.setArguments(args);
			pages.add(fragment);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.map_landmark_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages.get(position);
			}

			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}
		});
	}
}
