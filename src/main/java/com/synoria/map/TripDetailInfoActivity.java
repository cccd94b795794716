/*
 * Shows a recommended trip: a header built in code with rating, price, summary and a map button,
 * above a list of its stops. The stops are loaded by posting TripLogic.getStops to
 * SynoriaApplication.zorroHandler; mHandler receives them, fills the adapter and hides the loading
 * view. Without a trip the screen keeps an empty list and no header. The map button prepares the
 * map on the same handler and then opens MapActivity.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.NewTripBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.map.adapters.TripListAdapter;
import com.synoria.map.logics.TripLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * A recommended trip ("newTripBean", named "title", pictures in "zipFullPath"): its summary,
 * rating, price and stops in order. The trip can be shown with its route on the map.
 */
public class TripDetailInfoActivity extends BaseActivity {
	private NewTripBean trip;
	private TripListAdapter adapter;
	/**
	 * Created while the activity is built, so it runs on the main thread, where the list views can
	 * be changed.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<TripPoiInfoBean> stops = (List<TripPoiInfoBean>) msg.obj;
			adapter.setData(stops);
			findViewById(R.id.map_list_loading).setVisibility(View.GONE);
			// An empty stop list replaces the loading view with the "no information" text.
			if (stops.isEmpty()) {
				TextView empty = (TextView) findViewById(R.id.map_list_empty);
				empty.setText(com.common.utils.R.string.sNoInformation);
				empty.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		trip = (NewTripBean) getIntent().getSerializableExtra("newTripBean");
		String title = getIntent().getStringExtra("title");
		// The "title" extra wins, then the trip's own title, then "".
		SetTitleText(title != null ? title : trip != null && trip.m_strTitle != null ? trip.m_strTitle : "");
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String zipFullPath = getIntent().getStringExtra("zipFullPath");
		// Starts empty; stops arrive later through mHandler. The zip path is handed to the adapter
		// together with the stops.
		adapter = new TripListAdapter(this, new ArrayList<TripPoiInfoBean>(), zipFullPath);
		((ListView) findViewById(R.id.map_list)).setAdapter(adapter);
		if (trip == null)
			return;
		LinearLayout header = (LinearLayout) findViewById(R.id.map_page_header);
		int pad = Tools.dp2Px(this, 12);
		header.setPadding(pad, pad, pad, pad);
		// Small-style bar with five stars showing m_fRank.
		RatingBar rating = new RatingBar(this, null, android.R.attr.ratingBarStyleSmall);
		rating.setNumStars(5);
		rating.setRating(trip.m_fRank);
		header.addView(rating, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// A price of zero or less adds no price line.
		if (trip.m_nPrice > 0) {
			TextView price = new TextView(this);
			price.setText(UnitConvert.getPriceWithUnit(trip.m_nPrice, trip.m_nUnit));
			header.addView(price);
		}
		if (trip.m_strSummary != null) {
			TextView summary = new TextView(this);
			summary.setText(trip.m_strSummary.trim());
			header.addView(summary);
		}
		final int[] poiIds = trip.m_nPoiIds;
		// The map button is added only when the trip has stop ids, since showOnMap passes them on
		// to the map.
		if (poiIds != null && poiIds.length > 0) {
			Button mapBtn = new Button(this);
			mapBtn.setText(com.common.utils.R.string.sMap);
			mapBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showOnMap(poiIds);
				}
			});
			header.addView(mapBtn);
		}
		// Shown before the load is posted and hidden in handleMessage.
		findViewById(R.id.map_list_loading).setVisibility(View.VISIBLE);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.sendMessage(mHandler.obtainMessage(0, TripLogic.getStops(poiIds)));
			}
		});
	}

	/** Shows the trip and its route on the map. */
	private void showOnMap(final int[] poiIds) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// The map style, the hidden icons and the trip route are set before MapActivity
				// starts, so the map opens with them already applied.
				CTopWnd.OnMapViewStyleChanged(3);
				PositionLogic.hideAllIconOnMap();
				CTopWnd.ShowTripOnMap(poiIds);
				Intent intent = new Intent(TripDetailInfoActivity.this, MapActivity.class);
				// The "my_trip" action and the showRoute extra tell MapActivity to show the trip
				// route.
				intent.setAction("my_trip");
				intent.putExtra("showRoute", true);
				startActivity(intent);
			}
		});
	}
}
