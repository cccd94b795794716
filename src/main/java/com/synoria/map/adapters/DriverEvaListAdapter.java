package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.taxi.bean.DriverEvaBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of the evaluations passengers gave a driver.
 */
public class DriverEvaListAdapter extends BaseAdapter {
	private final Context context;
	private final List<DriverEvaBean> list;

	public DriverEvaListAdapter(Context context, List<DriverEvaBean> list) {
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
		DriverEvaBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.map_item_title)).setText(String.valueOf(bean.getScore()));
		((TextView) convertView.findViewById(R.id.map_item_sub)).setText(bean.getContent());
		return convertView;
	}
}
