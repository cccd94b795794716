package com.synoria.views;

import android.content.Context;
import android.view.View;

import com.synoria.trip.R;

/**
 * The notification long-press sheet with one more row that bans the sender.
 */
public class BanUserDialog extends LongPressNotifiDialog {

	public BanUserDialog(Context context) {
		super(context, null);
		view.findViewById(R.id.ban_user_view).setVisibility(View.VISIBLE);
	}
}
