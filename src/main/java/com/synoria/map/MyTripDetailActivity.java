/*
 * Loads the trip's stops from the database into a list that the adapter shares, and writes the
 * whole list back after every change. New stops arrive through a listener that onCreate registers
 * with TripLogic and onDestroy removes. Picking a place sets currState to 2 and opens the search
 * screen. The chosen stop is then completed on the shared background handler and added on the UI
 * thread, unless a stop with the same nonzero poi id is already there. onResume re-reads the trip
 * record, so a name edited in the trip screen appears in the title.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.OperDb;
import com.synoria.map.adapters.TripInfoListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.TripLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The stops of a saved trip ("tripRecord"), to fill in: add a place (picked in the search
 * screen), remove one with a long press, and show a stop with the others on the map. A tap on the
 * title edits the trip's name and date.
 */
public class MyTripDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set from readTrip, which is protected so that a subclass can supply the trip in another way.
	 */
	protected TripRecordBean tripRecord;
	private final List<TripDetailBean> stops = new ArrayList<TripDetailBean>();
	private TripInfoListAdapter adapter;
	private TextView emptyTv;

	/** The trip shown. */
	protected TripRecordBean readTrip(Intent intent) {
		return (TripRecordBean) intent.getSerializableExtra("tripRecord");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		tripRecord = readTrip(getIntent());
		// Without a trip the activity finishes; onResume then returns early because tripRecord is
		// still null.
		if (tripRecord == null) {
			finish();
			return;
		}
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.top_bar_title).setOnClickListener(this);
		TextView addBtn = (TextView) findViewById(R.id.map_top_action);
		addBtn.setText(com.common.utils.R.string.sAddToMyTrip);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(this);
		emptyTv = (TextView) findViewById(R.id.map_list_empty);
		ListView listView = (ListView) findViewById(R.id.map_list);
		adapter = new TripInfoListAdapter(this, stops);
		adapter.setOnClickViewListener(new TripInfoListAdapter.ClickViewListener() {
			@Override
			public void onClick(int position, int id) {
				showOnMap(position);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Deletion happens only after confirmation, using the position captured at the
				// long press.
				new AlertDialog.Builder(MyTripDetailActivity.this).setMessage(com.common.utils.R.string.sConfirmToDelete)
						.setPositiveButton(com.common.utils.R.string.sDelete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stop is removed by index, and then the whole stored trip is
								// rewritten.
								stops.remove(position);
								saveStops();
							}
						}).setNegativeButton(com.common.utils.R.string.sCancel, null).show();
				return true;
			}
		});
		TripLogic.getInstance().addListener(placeListener);
		loadStops();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tripRecord == null)
			return;
		// Takes a fresh copy from the database and keeps the old record if the lookup returns
		// null.
		TripRecordBean saved = OperDb.getInstance().getOneTripRecordBean(tripRecord.getId());
		if (saved != null)
			tripRecord = saved;
		SetTitleText(tripRecord.gettPlaceName() == null ? "" : tripRecord.gettPlaceName());
	}

	/**
	 * Stops are read from the database only here, and this runs only from onCreate.
	 */
	private void loadStops() {
		stops.clear();
		List<TripDetailBean> saved = OperDb.getInstance().getTripDetailBeans(tripRecord.getId());
		if (saved != null)
			stops.addAll(saved);
		showStops();
	}

	private void showStops() {
		adapter.setData(stops);
		if (stops.isEmpty()) {
			emptyTv.setText(com.common.utils.R.string.sNoInformation);
			emptyTv.setVisibility(View.VISIBLE);
		} else {
			emptyTv.setVisibility(View.GONE);
		}
	}

	/** The whole trip is written again: its stored stops are replaced by the list. */
	private void saveStops() {
		// Deleting first means an empty list leaves no stored stops at all.
		OperDb.getInstance().delAllTripDetail(tripRecord.getId());
		if (!stops.isEmpty())
			OperDb.getInstance().saveAllTripDetail(new ArrayList<TripDetailBean>(stops));
		showStops();
	}

	/** Opens the place search; the place picked comes back through TripLogic. */
	protected void pickPlace() {
		// Marks the search as picking a trip stop; the save step sets currState back to 0 once a
		// place returns.
		SynoriaApplication.currState = 2;
		startActivity(new Intent(this, SearchActivity.class));
	}

	private final DataChangeListener placeListener = new DataChangeListener() {
		@Override
		public void onChange(Object obj) {
			// Ignores any object passed to the listener that is not a TripDetailBean.
			if (!(obj instanceof TripDetailBean))
				return;
			final TripDetailBean stop = (TripDetailBean) obj;
			final Runnable save = new Runnable() {
				@Override
				public void run() {
					SynoriaApplication.currState = 0;
					for (TripDetailBean bean : stops) {
						// Duplicates are matched by poi id only, so two stops with poi id 0 are
						// both kept.
						if (stop.getM_PoiId() != 0 && bean.getM_PoiId() == stop.getM_PoiId()) {
							Tools.showToast(com.common.utils.R.string.sAddedToTrip);
							return;
						}
					}
					// The parent id ties the stop to this trip before it is saved.
					stop.setParentID(tripRecord.getId());
					stops.add(stop);
					saveStops();
					Tools.showToast(String.format(getString(com.common.utils.R.string.sAddToMyTripOK),
							tripRecord.gettPlaceName()));
				}
			};
			// setStaticInfo runs on the background handler, and save then goes back to the UI
			// thread because it changes stops and the adapter.
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					TripLogic.setStaticInfo(stop);
					runOnUiThread(save);
				}
			});
		}
	};

	/**
	 * Builds one InfoBarItem per stop in list order, so position indexes the same entry in both
	 * stops and items.
	 */
	private void showOnMap(int position) {
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		for (TripDetailBean bean : stops) {
			InfoBarItem item = new InfoBarItem();
			item.m_fx = bean.getPointx();
			item.m_fy = bean.getPointy();
			item.m_nPoiId = bean.getM_PoiId();
			item.m_OrigPoitype = bean.getM_OrigPoitype();
			item.m_strSimpleName = bean.getSimpleName();
			item.m_strResultText = bean.getName();
			item.m_nSmallPicId = bean.getM_nPicId();
			item.m_nPackageId = bean.getM_nPackageId();
			items.add(item);
		}
		Intent intent = new Intent(this, MapActivity.class);
		intent.setAction("search_result");
		intent.putExtra("InfoBarItem", items.get(position));
		intent.putExtra("InfoBarList", (Serializable) items);
		// The map also gets mode 1, poi highlighting, and the trip name as the type label.
		intent.putExtra("mode", 1);
		intent.putExtra("poiHighLight", 1);
		intent.putExtra("poitypeName", tripRecord.gettPlaceName());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Any other click, which comes from the add button, starts picking a place.
		if (v.getId() == R.id.btnBack) {
			finish();
		} else if (v.getId() == R.id.top_bar_title) {
			Intent intent = new Intent(this, CreateMyTripActivity.class);
			// Opens the trip screen with tripFlag 2 and this trip's id; onResume reloads the
			// record when the user returns.
			intent.putExtra("tripFlag", 2);
			intent.putExtra("parentID", tripRecord.getId());
			startActivity(intent);
		} else
			pickPlace();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener added in onCreate, so TripLogic no longer calls this activity
		// once it is gone.
		TripLogic.getInstance().removeListener(placeListener);
		super.onDestroy();
	}
}
