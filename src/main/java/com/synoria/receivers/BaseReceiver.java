package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver registered in code that hands each broadcast to its listener
 * (e.g. "com.action.blacklist_change").
 */
public class BaseReceiver extends BroadcastReceiver {

	public interface BaseReceiverListener {
		void onChange(Context context, Intent intent);
	}

	private BaseReceiverListener listener;

	public BaseReceiver() {
	}

	public BaseReceiver(BaseReceiverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onChange(context, intent);
		}
	}
}
