package com.synoria.map.logics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synoria.map.adapters.ClickCallBack;

/**
 * The app's shared dialogs: one waiting dialog at a time (kept in dialog so callers can add a key
 * listener), the exit question and the mobile-data warning.
 */
public class DialogShowLogic {

	public static ProgressDialog dialog;

	/** Shows the waiting dialog with a message; any earlier one is closed first. */
	public static void showDialog(Context context, String message, boolean cancelable) {
		dimissDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dimissDialog() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// the window of the dialog is already gone
			}
		}
	}

	public static boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	/** Asks whether to quit; yes answers the callback with 0. */
	public static void showExitDialog(int messageRes, Activity activity, final ClickCallBack callBack) {
		showQuestion(messageRes, activity, callBack);
	}

	/** Warns that a download would use mobile data; going on answers the callback with 0. */
	public static void showUse4GDialog(int messageRes, Context context, final ClickCallBack callBack) {
		showQuestion(messageRes, context, callBack);
	}

	private static void showQuestion(int messageRes, Context context, final ClickCallBack callBack) {
		new AlertDialog.Builder(context)
				.setMessage(messageRes)
				.setCancelable(true)
				.setPositiveButton(com.common.utils.R.string.sYes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						if (callBack != null) {
							callBack.onCallBack(0);
						}
					}
				})
				.setNegativeButton(com.common.utils.R.string.sNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				})
				.show();
	}
}
