/*
 * Shows each saved trip record as a two-line row. The title is the place name and the subtitle is
 * the trip time, formatted by DateUtils with one of its two given patterns.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;

import java.util.List;

/**
 * Rows of the user's saved trips: name and date.
 */
public class MyTripListAdapter extends RowListAdapter<TripRecordBean> {

	public MyTripListAdapter(Context context, List<TripRecordBean> list) {
		// The base adapter holds the list and the two-line row layout; this class only fills a row
		// in bind.
		super(context, list, R.layout.map_item_two_line);
	}

	/**
	 * Neither field is checked for null, so the values must be set on each record.
	 */
	@Override
	protected void bind(View row, TripRecordBean bean, int position, ViewGroup parent) {
		((TextView) row.findViewById(R.id.map_item_title)).setText(bean.gettPlaceName());
		((TextView) row.findViewById(R.id.map_item_sub)).setText(
				DateUtils.longToStr(bean.getTripTime(), DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
	}
}
