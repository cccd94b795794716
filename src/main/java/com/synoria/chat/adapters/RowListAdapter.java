package com.synoria.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

/**
 * Beans shown in rows of one layout; each adapter binds its row. The list is the caller's, so its
 * later changes show on the next notify.
 */
public abstract class RowListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> list;
	private final int layout;

	protected RowListAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	/** Fills a new or reused row with the bean at position. */
	protected abstract void bind(View row, T bean, int position, ViewGroup parent);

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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		bind(convertView, list.get(position), position, parent);
		return convertView;
	}

	/** The user of a chat_friend_item row: the default avatar and name, then the user's stored ones. */
	public static void bindUser(Context context, View row, long userId, String name) {
		CircleImageView avatar = (CircleImageView) row.findViewById(R.id.friend_avatar);
		TextView nameTv = (TextView) row.findViewById(R.id.friend_name);
		avatar.setImageResource(R.drawable.login_nophoto);
		nameTv.setText(name);
		Tools.fillUserInfo(context, userId, nameTv, avatar, null);
	}
}
