/*
 * Shows received friend requests in the shared friend-row layout, built from each contact's
 * ChatSessionBean. A request that is absent or has isdispose "1" counts as handled. Such rows show
 * the added label and a disabled action. Otherwise a click accepts through ContactLogic and
 * switches the row to the added state at once.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Friend requests received: who asks, their message, and the button that accepts the request.
 */
public class NewFriendsAdapter extends RowListAdapter<ContactBean> {

	public NewFriendsAdapter(Context context, List<ContactBean> list) {
		super(context, list, R.layout.chat_friend_item);
	}

	@Override
	protected void bind(View row, ContactBean bean, int position, ViewGroup parent) {
		final ChatSessionBean request = bean.getChatSessionBean();
		TextView contentTv = (TextView) row.findViewById(R.id.friend_content);
		final TextView actionTv = (TextView) row.findViewById(R.id.friend_action);
		bindUser(context, row, bean.getUserId(),
				request != null && !TextUtils.isEmpty(request.getFromUserNickName()) ? request.getFromUserNickName() : "");
		contentTv.setText(request == null ? "" : request.getContent());
		// A missing request is treated as handled, so no click can pass null to acceptFriend.
		boolean handled = request == null || "1".equals(request.getIsdispose());
		actionTv.setText(handled ? R.string.sChatFriendAdded : R.string.sChatFriendAccept);
		actionTv.setEnabled(!handled);
		// A null listener also clears the one left on a recycled row.
		actionTv.setOnClickListener(handled ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactLogic.getInstance().acceptFriend(request);
				actionTv.setText(R.string.sChatFriendAdded);
				actionTv.setEnabled(false);
			}
		});
	}
}
