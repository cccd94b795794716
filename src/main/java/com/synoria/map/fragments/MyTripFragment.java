/*
 * Lists the trip records read from OperDb under one header row that starts a new trip. onAttach
 * keeps the activity that builds the views and intents; onCreateView adds the header and the click
 * listener. onResume reads the records again each time the fragment resumes, so a trip made in
 * CreateMyTripActivity shows when the user returns. onItemClick maps a tapped row back to the
 * record list by taking off the header rows.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.OperDb;
import com.synoria.map.CreateMyTripActivity;
import com.synoria.map.TripInfoActivity;
import com.synoria.map.adapters.MyTripListAdapter;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's saved trips; a tap opens the trip's stops. The first row creates a new trip.
 */
public class MyTripFragment extends Fragment implements AdapterView.OnItemClickListener {
	private Activity mActivity;
	private ListView listView;
	/**
	 * Never null: onResume swaps a null database result for an empty list.
	 */
	private List<TripRecordBean> tripList = new ArrayList<TripRecordBean>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment_list, container, false);
		listView = (ListView) view.findViewById(R.id.map_list);
		TextView createRow = new TextView(mActivity);
		// 16 dp turned into pixels, so the padding keeps its size on any screen density.
		int pad = com.synoria.utils.Tools.dp2Px(mActivity, 16);
		createRow.setPadding(pad, pad, pad, pad);
		createRow.setText(com.common.utils.R.string.sCreateTrip);
		// The header takes the first ListView position, which is why onItemClick shifts every
		// position.
		listView.addHeaderView(createRow);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		List<TripRecordBean> list = OperDb.getInstance().geTripRecordBeans();
		tripList = list == null ? new ArrayList<TripRecordBean>() : list;
		listView.setAdapter(new MyTripListAdapter(mActivity, tripList));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with one header, a tap on position 3 is the trip at index 2, and the header
		// itself gives -1.
		position -= listView.getHeaderViewsCount();
		if (position < 0) {
			Intent intent = new Intent(mActivity, CreateMyTripActivity.class);
			intent.putExtra("tripFlag", 1);
			startActivity(intent);
			return;
		}
		// Taps past the last record are ignored.
		if (position >= tripList.size())
			return;
		Intent intent = new Intent(mActivity, TripInfoActivity.class);
		intent.putExtra("tripRecord", tripList.get(position));
		startActivity(intent);
	}
}
