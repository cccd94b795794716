package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.map.bean.BannedBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * Rows of the users the user banned, by their names.
 */
public class BannedAdapter extends BaseAdapter {
	private final Context context;
	private final List<BannedBean> list;

	/** The list is kept by reference and filled by addDatas. */
	public BannedAdapter(Context context, List<BannedBean> list) {
		this.context = context;
		this.list = list;
	}

	/** Appends the users when isMore, else shows only them. */
	public void addDatas(List<BannedBean> datas, boolean isMore) {
		if (!isMore)
			list.clear();
		if (datas != null && datas != list)
			list.addAll(datas);
		notifyDataSetChanged();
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
		BannedBean bean = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.map_item_title);
		name.setText(String.valueOf(bean.getUserId()));
		convertView.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		Tools.fillUserInfo(context, bean.getUserId(), name, null, null);
		return convertView;
	}
}
