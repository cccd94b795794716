package com.synoria.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.synoria.utils.SynoriaApplication;

/**
 * Follows whether the app is in front: while it stays in the background and nothing needs the
 * position (no taxi trip, no shared live position), the location service is stopped to save the
 * battery; once the app is in front again it is started again.
 */
public class AppStatusService extends Service {

	private static final long CHECK_INTERVAL = 30 * 1000;
	private static final int BACKGROUND_CHECKS_BEFORE_STOP = 10;

	private static AppStatusService instance;

	private Handler handler;
	private int backgroundChecks = 0;

	public static void actionStart(Context context) {
		context.startService(new Intent(context, AppStatusService.class));
	}

	public static void actionStop() {
		AppStatusService s = instance;
		if (s != null) {
			s.stopSelf();
		}
	}

	public static boolean isRunning() {
		return instance != null;
	}

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			boolean needPosition = SynoriaApplication.isTaxiDriving || SynoriaApplication.realTimeLocId != 0;
			if (SynoriaApplication.isBackgroud && !needPosition) {
				backgroundChecks++;
				if (backgroundChecks >= BACKGROUND_CHECKS_BEFORE_STOP && LocationService.isRunning()) {
					LocationService.actionStop();
				}
			} else {
				backgroundChecks = 0;
				if (!LocationService.isRunning()) {
					LocationService.actionStart(AppStatusService.this);
				}
			}
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(check, CHECK_INTERVAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
