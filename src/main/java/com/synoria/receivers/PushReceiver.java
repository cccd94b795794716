package com.synoria.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the taxi pushes ("push.action.order.canceled", ".passenger.success.pay.trip",
 * ".driver.has.cash.receipts", ".driver.input.trip.price", ".driver.check.no.passed") to the open
 * screen's listener.
 */
public class PushReceiver extends BroadcastReceiver {

	/** A signature permission: below API 33 it keeps other apps' broadcasts out. */
	public static final String PERMISSION = "com.synoria.trip.permission.PUSH";

	public interface PushListener {
		void onReceive(Context context, Intent intent);
	}

	private PushListener listener;

	public PushReceiver() {
	}

	public PushReceiver(PushListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (listener != null) {
			listener.onReceive(context, intent);
		}
	}
}
