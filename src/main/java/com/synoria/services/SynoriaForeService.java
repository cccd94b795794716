/*
 * Runs as a foreground service with an ongoing notification and owns the lifetime of the location
 * and app-status services. It starts them in onCreate and stops them in onDestroy, so they follow
 * this service.
 */
package com.synoria.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.synoria.map.Synoria;

/**
 * Keeps the app running in the foreground while it is in use: it shows the ongoing notification
 * (id R.string.sMenuNotification, a tap brings the app back) and starts the location and
 * app-status services. Stopped when the app closes.
 */
public class SynoriaForeService extends Service {

	/**
	 * The notification id is a string resource's integer; the same constant names the ongoing
	 * notification everywhere.
	 */
	public static final int NOTIFICATION_ID = com.common.utils.R.string.sMenuNotification;
	private static final String CHANNEL_ID = "synoria_fore";

	@Override
	public void onCreate() {
		super.onCreate();
		startForeground(NOTIFICATION_ID, buildNotification());
		LocationService.actionStart(this);
		AppStatusService.actionStart(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	private Notification buildNotification() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26 && nm != null) {
			// On API 26 and up a notification needs an existing channel; low importance shows it
			// without sound.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(com.common.utils.R.string.sMenuNotification),
					NotificationManager.IMPORTANCE_LOW));
		}
		// The launcher action and category with NEW_TASK make a tap bring the existing task to the
		// front, as the launcher would.
		Intent open = new Intent(this, Synoria.class);
		open.setAction(Intent.ACTION_MAIN);
		open.addCategory(Intent.CATEGORY_LAUNCHER);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pi = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(com.synoria.trip.R.drawable.icon)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(getString(com.common.utils.R.string.sMenuNotification))
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
	}

	@Override
	public void onDestroy() {
		// true also removes the ongoing notification.
		stopForeground(true);
		// Stops the two services started in onCreate.
		LocationService.actionStop();
		AppStatusService.actionStop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
