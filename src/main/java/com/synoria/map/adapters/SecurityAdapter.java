package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;

import com.synoria.chat.activitys.NewChatActivity;
import com.synoria.map.bean.SearchPlaceNearbyBean;

/**
 * Rows of the safety places nearby (police, security, health, transport ...). The police row
 * offers ways to call for help instead of kinds of place: chat and internet call open the chats,
 * telephone opens the dialer.
 */
public class SecurityAdapter extends PlaceNearbyListAdapter {
	public SecurityAdapter(Context context) {
		super(context);
	}

	@Override
	protected void onKindClick(SearchPlaceNearbyBean bean, int index) {
		if (bean.getTypeNames() == null) {
			super.onKindClick(bean, index);
			return;
		}
		// chat, internet call, telephone
		if (index == 2)
			context.startActivity(new Intent(Intent.ACTION_DIAL));
		else
			context.startActivity(new Intent(context, NewChatActivity.class));
	}
}
