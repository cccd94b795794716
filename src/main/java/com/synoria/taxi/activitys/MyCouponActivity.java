/*
 * Shows the promo code screen: it loads its layout and writes the promo code title into the top
 * bar.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.trip.R;

public class MyCouponActivity extends BaseActivity {
	private TextView topTitle;
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_my_coupon);
		topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sPromoCode);
	}

}
