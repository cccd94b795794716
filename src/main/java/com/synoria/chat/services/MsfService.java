package com.synoria.chat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.synoria.chat.utils.ChatLoginUtil;
import com.synoria.utils.SettingUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat service. "action.start.chat.service" logs the current user in to the chat server (the
 * XMPP user is the user id, the password the login password); "action.stop.chat.service" and the
 * service's end close the connection. Both run in order on one worker thread, off the main thread.
 */
public class MsfService extends Service {
	public static final String ACTION_START = "action.start.chat.service";
	public static final String ACTION_STOP = "action.stop.chat.service";
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_STOP.equals(action) || SettingUtil.getInstance().getUserId() <= 0) {
			close();
			stopSelf();
			return START_NOT_STICKY;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				ChatLoginUtil.getInstance().startChat();
			}
		});
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	private void close() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				ChatLoginUtil.getInstance().closeXmpp();
			}
		});
	}
}
