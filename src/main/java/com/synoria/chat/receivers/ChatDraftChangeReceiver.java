package com.synoria.chat.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the draft change broadcast (db.chat.draft.action.session) on to the session list that
 * registered it.
 */
public class ChatDraftChangeReceiver extends BroadcastReceiver {
	private DbDraftChangeListener listener;

	public ChatDraftChangeReceiver() {
	}

	public ChatDraftChangeReceiver(DbDraftChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onChange(context, intent);
		}
	}

	public interface DbDraftChangeListener {
		void onChange(Context context, Intent intent);
	}
}
