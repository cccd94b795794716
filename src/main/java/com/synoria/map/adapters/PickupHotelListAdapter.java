package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.map.bean.PickupHotelBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of the hotels a tour picks its guests up at.
 */
public class PickupHotelListAdapter extends BaseAdapter {
	private final Context context;
	private final List<PickupHotelBean> list;

	public PickupHotelListAdapter(Context context, List<PickupHotelBean> list) {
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
		((TextView) convertView.findViewById(R.id.map_item_title)).setText(list.get(position).getName());
		convertView.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		return convertView;
	}
}
