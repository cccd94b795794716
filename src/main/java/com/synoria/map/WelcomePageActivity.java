/*
 * Shows a ViewPager with one centred text page per entry of PAGE_TEXTS, and a Start button. Start
 * stores false for the welcome-page setting through SettingUtil and then closes the screen. Only
 * Start stores the setting; leaving by Back closes the screen without storing it.
 */
package com.synoria.map;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;

/**
 * The pages shown over the home screen on a first start (GuideActivity), one per main job of the
 * app. Start stores that they were seen and closes them, back to the home screen.
 */
public class WelcomePageActivity extends BaseActivity {
	/**
	 * The page count is the length of this array, so adding a string resource adds a page.
	 */
	private static final int[] PAGE_TEXTS = { com.common.utils.R.string.sMap,
			com.common.utils.R.string.sHelicopterSightseeing, com.common.utils.R.string.sTravelBook,
			com.common.utils.R.string.sMyTrip };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_page);
		ViewPager pager = (ViewPager) findViewById(R.id.welcome_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGE_TEXTS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(WelcomePageActivity.this);
				page.setGravity(Gravity.CENTER);
				// setTextSize with a plain number uses sp units.
				page.setTextSize(26);
				page.setText(PAGE_TEXTS[position]);
				container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		TextView startBtn = (TextView) findViewById(R.id.welcome_start);
		startBtn.setText(R.string.map_welcome_start);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The setting is stored before finish(), so it is already saved when the screen
				// closes.
				SettingUtil.getInstance().setIsShowWelcomePage(false);
				finish();
			}
		});
	}
}
