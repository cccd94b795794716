/*
 * Shows notifications as two-line rows. The sender name and text are read from the JSON message
 * body, and unread rows use a bold title.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.bean.NotificationBean;
import com.synoria.trip.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Rows of notifications: who sent it (the body's nickName) and what it says; unread ones in bold.
 */
public class NotificationAdapter extends RowListAdapter<NotificationBean> {

	public NotificationAdapter(Context context, List<NotificationBean> list) {
		super(context, list, R.layout.map_item_two_line);
	}

	public void setDatas(List<NotificationBean> list) {
		// Replaces the base adapter's list reference and redraws; the list passed in is not
		// copied.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, NotificationBean bean, int position, ViewGroup parent) {
		TextView name = (TextView) row.findViewById(R.id.map_item_title);
		// Set the typeface on every bind, because a recycled row may still be bold from an unread
		// notification.
		name.setTypeface(null, bean.getIsReaded() == 0 ? Typeface.BOLD : Typeface.NORMAL);
		JSONObject body;
		try {
			// A body that is missing or not valid JSON falls back to an empty object, so the row
			// shows blank text instead of failing.
			body = new JSONObject(bean.getMsgBody());
		} catch (Exception e) {
			body = new JSONObject();
		}
		name.setText(body.optString("nickName", ""));
		// The subtitle is the content field, or the title field when the content is empty or
		// absent.
		String text = body.optString("content", "");
		((TextView) row.findViewById(R.id.map_item_sub)).setText(text.length() > 0 ? text : body.optString("title", ""));
	}
}
