/*
 * Lists pending friend invitations in the shared friend-row layout. There is no action button text
 * and a fixed waiting label.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.db.InvitedFriendsBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Users the signed-in user asked to be friends who have not answered yet.
 */
public class InvitedFriendsAdapter extends RowListAdapter<InvitedFriendsBean> {

	public InvitedFriendsAdapter(Context context, List<InvitedFriendsBean> list) {
		super(context, list, R.layout.chat_friend_item);
	}

	@Override
	protected void bind(View row, InvitedFriendsBean bean, int position, ViewGroup parent) {
		// The numeric user id is shown until fillUserInfo supplies the stored name. The action
		// text is cleared because the layout is shared with other friend lists.
		bindUser(context, row, bean.getUserId(), String.valueOf(bean.getUserId()));
		((TextView) row.findViewById(R.id.friend_content)).setText(R.string.sChatFriendWaiting);
		((TextView) row.findViewById(R.id.friend_action)).setText("");
	}
}
