package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the chat database broadcasts (db.chat.action.*, db.notification.action.change, the
 * follower and match changes and action.show.*.chat.notification) on to the screen that
 * registered it with its listener.
 */
public class ChatDbChangeReceiver extends BroadcastReceiver {
	private DbChangeListener listener;

	public ChatDbChangeReceiver() {
	}

	public ChatDbChangeReceiver(DbChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onChange(context, intent);
		}
	}

	public interface DbChangeListener {
		void onChange(Context context, Intent intent);
	}
}
