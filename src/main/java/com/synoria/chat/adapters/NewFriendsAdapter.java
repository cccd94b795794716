package com.synoria.chat.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.util.List;

/**
 * Friend requests received: who asks, their message, and the button that accepts the request.
 */
public class NewFriendsAdapter extends BaseAdapter {
	private Context context;
	private List<ContactBean> list;

	public NewFriendsAdapter(Context context, List<ContactBean> list) {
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
		ContactBean bean = list.get(position);
		final ChatSessionBean request = bean.getChatSessionBean();
		CircleImageView avatar = (CircleImageView) convertView.findViewById(R.id.friend_avatar);
		TextView nameTv = (TextView) convertView.findViewById(R.id.friend_name);
		TextView contentTv = (TextView) convertView.findViewById(R.id.friend_content);
		final TextView actionTv = (TextView) convertView.findViewById(R.id.friend_action);
		avatar.setImageResource(R.drawable.login_nophoto);
		nameTv.setText(request != null && !TextUtils.isEmpty(request.getFromUserNickName()) ? request.getFromUserNickName() : "");
		Tools.fillUserInfo(context, bean.getUserId(), nameTv, avatar, null);
		contentTv.setText(request == null ? "" : request.getContent());
		boolean handled = request == null || "1".equals(request.getIsdispose());
		actionTv.setText(handled ? R.string.sChatFriendAdded : R.string.sChatFriendAccept);
		actionTv.setEnabled(!handled);
		actionTv.setOnClickListener(handled ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactLogic.getInstance().acceptFriend(request);
				actionTv.setText(R.string.sChatFriendAdded);
				actionTv.setEnabled(false);
			}
		});
		return convertView;
	}
}
