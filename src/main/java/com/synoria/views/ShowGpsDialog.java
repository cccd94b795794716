/*
 * Builds an alert that can be cancelled, with an OK button that opens the system location settings
 * and a Cancel button that only closes it.
 */
package com.synoria.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Tells the user that location is switched off and offers to open the system location settings.
 */
public class ShowGpsDialog extends AlertDialog {

	public ShowGpsDialog(final Context context) {
		super(context);
		setCancelable(true);
		setMessage(context.getString(com.common.utils.R.string.sSetLocationTip));
		setButton(BUTTON_POSITIVE, context.getString(com.common.utils.R.string.sOK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// A start from a context that is not an Activity needs a new task, so the flag is
				// set for any caller.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// Closes the alert after starting the settings screen, so it is gone when the user
				// comes back.
				dismiss();
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(com.common.utils.R.string.sCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}
}
