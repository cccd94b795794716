package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the GPS state the location service broadcasts ("com.synoria.trip.action.gps.status.change",
 * extra "statue": 1 located, 2 searching, 3 off) to its listener.
 */
public class GpsStatusChangeReceiver extends BroadcastReceiver {

	public interface GpsStatueChangeListener {
		void gpsStatueChange(int statue);
	}

	private GpsStatueChangeListener listener;

	public GpsStatusChangeReceiver() {
	}

	public GpsStatusChangeReceiver(GpsStatueChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.gpsStatueChange(intent.getIntExtra("statue", 0));
		}
	}
}
