package com.synoria.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.db.InvitedFriendsBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

/**
 * Users the signed-in user asked to be friends who have not answered yet.
 */
public class InvitedFriendsAdapter extends BaseAdapter {
	private Context context;
	private List<InvitedFriendsBean> list;

	public InvitedFriendsAdapter(Context context, List<InvitedFriendsBean> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_friend_item, parent, false);
		}
		InvitedFriendsBean bean = list.get(position);
		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.friend_avatar);
		TextView nameTv = (TextView) convertView.findViewById(R.id.friend_name);
		avatar.setImageResource(R.drawable.login_nophoto);
		nameTv.setText(String.valueOf(bean.getUserId()));
		Tools.fillUserInfo(context, bean.getUserId(), nameTv, avatar, null);
		((TextView) convertView.findViewById(R.id.friend_content)).setText(R.string.sChatFriendWaiting);
		((TextView) convertView.findViewById(R.id.friend_action)).setText("");
		return convertView;
	}
}
