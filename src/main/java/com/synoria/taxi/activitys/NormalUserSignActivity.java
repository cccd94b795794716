/*
 * A sign screen for normal users that only shows its layout, with no logic of its own.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;

import com.synoria.map.BaseActivity;
import com.synoria.trip.R;

public class NormalUserSignActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taxi_normal_user_sign);
	}
}
