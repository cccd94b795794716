package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;

import com.synoria.db.OperDb;
import com.synoria.map.bean.TripRecordBean;

/**
 * Adds places to an existing trip ("parentID"): the place search opens at once, and the trip's
 * stops are listed to go on adding or removing.
 */
public class AddNewTripActivity extends MyTripDetailActivity {
	@Override
	protected TripRecordBean readTrip(Intent intent) {
		return OperDb.getInstance().getOneTripRecordBean(intent.getIntExtra("parentID", -1));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null && tripRecord != null)
			pickPlace();
	}
}
