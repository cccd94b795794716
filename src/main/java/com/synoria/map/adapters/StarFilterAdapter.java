package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.map.bean.StarBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of hotel star levels, each shown as its stars with a check mark when chosen.
 */
public class StarFilterAdapter extends BaseAdapter {
	private final List<StarBean> list;
	private final Context context;

	public StarFilterAdapter(List<StarBean> list, Context context) {
		this.list = list;
		this.context = context;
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
		StarBean bean = list.get(position);
		StringBuilder stars = new StringBuilder();
		for (int i = 0; i < bean.getStarNum(); i++)
			stars.append('\u2605');
		((TextView) convertView.findViewById(R.id.map_item_title)).setText(stars.toString());
		convertView.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.map_item_check);
		check.setVisibility(View.VISIBLE);
		check.setChecked(bean.isChecked());
		return convertView;
	}
}
