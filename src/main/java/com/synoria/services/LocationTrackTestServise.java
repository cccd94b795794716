package com.synoria.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.synoria.map.Utils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.VersionDef;

/**
 * Field test: while track recording is on (VersionDef.OPENTRACK, or asked for), every
 * position the location service broadcasts is appended to a track file ("track_<date>.txt" as
 * time;lat;lng lines) in the app's log folder.
 */
public class LocationTrackTestServise {

	private static BroadcastReceiver receiver;
	private final Context context;

	public LocationTrackTestServise(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void startTrackTest(boolean force) {
		if (!(VersionDef.OPENTRACK || force) || receiver != null) {
			return;
		}
		final String fileName = "track_" + DateUtils.getTimeStr(System.currentTimeMillis(), "yyyyMMdd") + ".txt";
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				Utils.writeLog(System.currentTimeMillis() + ";" + intent.getDoubleExtra("lat", 0) + ";"
						+ intent.getDoubleExtra("lng", 0), fileName);
			}
		};
		context.registerReceiver(receiver, new IntentFilter(LocationService.ACTION_POSITION));
	}

	public void stopTrackTest() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
