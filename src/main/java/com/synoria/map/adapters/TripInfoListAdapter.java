package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.map.bean.TripDetailBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of a trip's stops, numbered in order. A tap on a row's content is reported with the
 * content's id.
 */
public class TripInfoListAdapter extends BaseAdapter {
	public interface ClickViewListener {
		void onClick(int position, int id);
	}

	private final Context context;
	private List<TripDetailBean> list;
	private ClickViewListener listener;

	public TripInfoListAdapter(Context context, List<TripDetailBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setOnClickViewListener(ClickViewListener listener) {
		this.listener = listener;
	}

	public void setData(List<TripDetailBean> list) {
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false);
		TripDetailBean bean = list.get(position);
		String name = bean.getSimpleName() != null && bean.getSimpleName().length() > 0 ? bean.getSimpleName() : bean.getName();
		((TextView) convertView.findViewById(R.id.map_item_title)).setText((position + 1) + ". " + (name == null ? "" : name));
		TextView sub = (TextView) convertView.findViewById(R.id.map_item_sub);
		sub.setText(bean.getName() == null || bean.getName().equals(name) ? "" : bean.getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(position, R.id.contentLayout);
			}
		});
		return convertView;
	}
}
