/*
 * One running instance registers itself with LocationManager and turns each accepted fix into
 * several outputs. onCreate subscribes to the GPS and network providers and sets the first GPS
 * state. onLocationChanged drops network fixes while GPS is recent, updates the shared
 * SynoriaApplication fields, and posts the fix to the map engine on zorroHandler. It also keeps
 * only the latest fix in the database and broadcasts it. setStatue broadcasts a GPS state only
 * when it differs from the last one. The static instance, set in onCreate and cleared in
 * onDestroy, is what isRunning and actionStop read.
 */
package com.synoria.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.db.DbUtilDao;
import com.synoria.utils.Debuglog;
import com.synoria.utils.GPSDataDef;
import com.synoria.utils.MathLib;
import com.synoria.utils.SynoriaApplication;

/**
 * The device position: GPS (and network when there is no GPS fix) fixes from Android's
 * LocationManager are handed to the map engine, the last one is stored, and each fix is
 * broadcast ("com.synoria.action.service.position"; the first one also as "location_success").
 * GPS state changes are broadcast as "com.synoria.trip.action.gps.status.change" with "statue":
 * 1 located, 2 searching, 3 GPS switched off.
 */
public class LocationService extends Service implements LocationListener {

	public static final String ACTION_POSITION = "com.synoria.action.service.position";
	public static final String ACTION_GPS_STATUS = "com.synoria.trip.action.gps.status.change";
	public static final int STATUE_LOCATED = 1;
	public static final int STATUE_SEARCHING = 2;
	public static final int STATUE_OFF = 3;

	/**
	 * GPS is asked for a fix every 1000 ms; network every 5000 ms. A distance of 0 means updates
	 * arrive even without movement.
	 */
	private static final long MIN_TIME = 1000;
	private static final float MIN_DISTANCE = 0;

	private static LocationService instance;

	private LocationManager locationManager;
	/**
	 * Starting at 0 makes now minus lastGpsFix huge, so network fixes are taken until the first
	 * GPS fix arrives.
	 */
	private long lastGpsFix = 0;
	private Location lastLocation;
	/**
	 * 0 matches none of the STATUE constants, so the first setStatue call always broadcasts.
	 */
	private int statue = 0;

	public static void actionStart(Context context) {
		context.startService(new Intent(context, LocationService.class));
	}

	public static void actionStop() {
		LocationService s = instance;
		if (s != null) {
			s.stopSelf();
		}
	}

	public static boolean isRunning() {
		return instance != null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		requestUpdates();
	}

	@SuppressLint("MissingPermission")
	private void requestUpdates() {
		if (locationManager == null) {
			return;
		}
		try {
			// Only providers the device lists are requested, since asking for an unknown provider
			// throws.
			if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
			}
			if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME * 5, MIN_DISTANCE, this);
			}
		} catch (SecurityException e) {
			// Without permission nothing is registered, but the GPS state below is still set and
			// broadcast.
			Debuglog.i("LocationService", "no location permission");
		}
		boolean gpsOn = false;
		try {
			gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			gpsOn = false;
		}
		// A GPS that is switched on reports searching until a fix arrives.
		setStatue(gpsOn ? STATUE_SEARCHING : STATUE_OFF);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			// Unregisters this listener so no fix is handled after the service is gone.
			locationManager.removeUpdates(this);
		}
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(final Location location) {
		if (location == null) {
			return;
		}
		boolean isGps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
		// A network fix is taken only while GPS has given none for a while.
		if (isGps) {
			// Example: a GPS fix at t, then network fixes at t+4 s (dropped) and t+12 s (taken,
			// being 10 s or more past the GPS fix).
			lastGpsFix = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - lastGpsFix < 10000) {
			return;
		}
		// Trip distance grows only during a taxi trip and from the second fix on; each step is
		// truncated to whole metres.
		if (SynoriaApplication.isTaxiDriving && lastLocation != null) {
			SynoriaApplication.taxiDistance += (int) lastLocation.distanceTo(location);
		}
		lastLocation = location;
		// Read before the flag is set, so "location_success" goes out only for the fix that finds
		// isPositionSuccess false.
		final boolean first = !SynoriaApplication.isPositionSuccess;
		SynoriaApplication.isPositionSuccess = true;
		SynoriaApplication.dLati = location.getLatitude();
		SynoriaApplication.dLongi = location.getLongitude();
		final MPoint p = MathLib.LatLon2Mercat(location.getLatitude(), location.getLongitude());
		// Tells the engine the fix source: 0 for GPS, 1 for network.
		final int source = isGps ? 0 : 1;
		Runnable toEngine = new Runnable() {
			@Override
			public void run() {
				CTopWnd.SetSaveGPSData(true, location.getTime(), 0, location.getSpeed(), location.getBearing(),
						(float) location.getAltitude(), p.x, p.y, true, false, source);
			}
		};
		// Engine calls run on zorroHandler's thread when it exists; otherwise the fix is applied
		// on this callback's thread.
		if (SynoriaApplication.zorroHandler != null) {
			SynoriaApplication.zorroHandler.post(toEngine);
		} else {
			toEngine.run();
		}
		saveLast(location);
		setStatue(STATUE_LOCATED);
		Intent intent = new Intent(ACTION_POSITION);
		intent.putExtra("lat", location.getLatitude());
		intent.putExtra("lng", location.getLongitude());
		intent.putExtra("x", p.x);
		intent.putExtra("y", p.y);
		sendBroadcast(intent);
		if (first) {
			sendBroadcast(new Intent("location_success").putExtra("cityId", CTopWnd.GetPackageIdByPt(p.x, p.y)));
		}
	}

	private void saveLast(Location location) {
		GPSDataDef data = new GPSDataDef();
		data.lat = location.getLatitude();
		data.lng = location.getLongitude();
		data.time = location.getTime();
		data.speed = location.getSpeed();
		data.bearing = location.getBearing();
		data.altitude = location.getAltitude();
		data.accuracy = location.getAccuracy();
		try {
			// Deleting before saving keeps exactly one stored row, the latest fix.
			DbUtilDao.getDb().deleteAll(GPSDataDef.class);
			DbUtilDao.getDb().save(data);
		} catch (Exception e) {
			Debuglog.i("LocationService", "fix not stored: " + e);
		}
	}

	private void setStatue(int newStatue) {
		// Every fix calls setStatue(STATUE_LOCATED), but only the first after searching or off is
		// broadcast.
		if (statue == newStatue) {
			return;
		}
		statue = newStatue;
		Intent intent = new Intent(ACTION_GPS_STATUS);
		intent.putExtra("statue", newStatue);
		sendBroadcast(intent);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
		// Enabling GPS only moves off to searching; a located state is left as is.
		if (LocationManager.GPS_PROVIDER.equals(provider) && statue == STATUE_OFF) {
			setStatue(STATUE_SEARCHING);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Disabling GPS reports off; the next GPS fix sets located again.
		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			setStatue(STATUE_OFF);
		}
	}
}
