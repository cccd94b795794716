/*
 * Shows the static taxi pay info layout and has no other logic.
 */
package com.synoria.taxi.activitys;

import android.os.Bundle;

import com.synoria.map.BaseActivity;
import com.synoria.trip.R;

public class PayInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_pay_info);
    }
}
