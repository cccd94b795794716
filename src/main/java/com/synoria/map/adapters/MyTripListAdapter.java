package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.map.bean.TripRecordBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;

import java.util.List;

/**
 * Rows of the user's saved trips: name and date.
 */
public class MyTripListAdapter extends BaseAdapter {
	private final Context context;
	private final List<TripRecordBean> list;

	public MyTripListAdapter(Context context, List<TripRecordBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false);
		TripRecordBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.map_item_title)).setText(bean.gettPlaceName());
		((TextView) convertView.findViewById(R.id.map_item_sub)).setText(
				DateUtils.longToStr(bean.getTripTime(), DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
		return convertView;
	}
}
