package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.map.bean.NotificationBean;
import com.synoria.trip.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Rows of notifications: who sent it (the body's nickName) and what it says; unread ones in bold.
 */
public class NotificationAdapter extends BaseAdapter {
	private final Context context;
	private List<NotificationBean> list;

	public NotificationAdapter(Context context, List<NotificationBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setDatas(List<NotificationBean> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false);
		NotificationBean bean = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.map_item_title);
		name.setTypeface(null, bean.getIsReaded() == 0 ? Typeface.BOLD : Typeface.NORMAL);
		JSONObject body;
		try {
			body = new JSONObject(bean.getMsgBody());
		} catch (Exception e) {
			body = new JSONObject();
		}
		name.setText(body.optString("nickName", ""));
		String text = body.optString("content", "");
		((TextView) convertView.findViewById(R.id.map_item_sub)).setText(text.length() > 0 ? text : body.optString("title", ""));
		return convertView;
	}
}
