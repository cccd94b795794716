/*
 * Passes every broadcast it receives, with its context and intent, to the GpsListener given at
 * construction; which actions arrive depends only on the filter it is registered with.
 */
package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each position the location service broadcasts ("com.synoria.action.service.position")
 * to its listener.
 */
public class GPSBroadcastReceiver extends BroadcastReceiver {

	public interface GpsListener {
		void onGpsReceive(Context context, Intent intent);
	}

	private GpsListener listener;

	/**
	 * Built without a listener, the receiver drops every broadcast.
	 */
	public GPSBroadcastReceiver() {
	}

	public GPSBroadcastReceiver(GpsListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onGpsReceive(context, intent);
		}
	}
}
