package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synoria.chat.utils.XmppTools;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.services.PushService;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

/**
 * Every minute (ACTION_TIME_TICK, registered by the application) the services that should run
 * are started again if the system stopped them: position and app status while screens are open,
 * the push and chat connections while a user is logged in.
 */
public class StartServiceReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
			return;
		}
		if (Tools.isHasActivity()) {
			if (!AppStatusService.isRunning()) {
				AppStatusService.actionStart(context);
			}
		}
		if (SettingUtil.getInstance().getUserId() > 0) {
			if (!PushService.isRunning()) {
				PushService.actionStart();
			}
			if (!isChatConnected()) {
				XmppTools.startChatConnected();
			}
		}
	}

	private static boolean isChatConnected() {
		try {
			return XmppTools.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
