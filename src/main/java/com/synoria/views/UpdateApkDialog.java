/*
 * Shows download progress in a dialog that cannot be cancelled. download starts UpdateApkService
 * and registers a receiver for its "update_apk" broadcasts. Each broadcast ends the dialog on
 * success, shows a message, or updates the bar and the size text. The overridden dismiss
 * unregisters that receiver, so every way out, whether success, cancel or any outside dismiss,
 * also stops listening.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.map.SplashActivity;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.worldlist.download.DownloadUtils;
import com.synoria.worldlist.download.UpdateApkService;

/**
 * Shows the progress of the app update. The apk is fetched and installed by UpdateApkService; this
 * dialog follows its "update_apk" broadcasts. callBack.success runs once the apk is downloaded,
 * callBack.cancel when the user stops the download (only offered when canCancel is true).
 */
public class UpdateApkDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private SplashActivity.updateDialogCallBack callBack;
	private ProgressBar progressBar;
	private TextView sizeText;
	/**
	 * Not null exactly while registered with mContext; dismiss unregisters it and clears it.
	 */
	private BroadcastReceiver receiver;

	public UpdateApkDialog(Context context, SplashActivity.updateDialogCallBack callBack, boolean canCancel) {
		super(context, R.style.customDialog);
		mContext = context;
		this.callBack = callBack;
		// Back and outside taps are ignored; the dialog ends only on success, on the cancel button
		// or on an explicit dismiss.
		setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update_apk_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_apk_progress);
		sizeText = (TextView) view.findViewById(R.id.update_apk_size);
		View cancelBtn = view.findViewById(R.id.update_apk_cancel);
		cancelBtn.setOnClickListener(this);
		cancelBtn.setVisibility(canCancel ? View.VISIBLE : View.GONE);
		Window window = getWindow();
		// Raw pixels, not dp: 100 px kept free on each side of the full-width window.
		window.getDecorView().setPadding(100, 0, 100, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = display.getWidth();
			window.setAttributes(lp);
		}
		setContentView(view);
	}

	/**
	 * Starts the download service and listens to its progress until the dialog is dismissed.
	 */
	public void download() {
		// A second call registers no second receiver, but it still starts the service again.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					long total = intent.getLongExtra("total", 0);
					long current = intent.getLongExtra("current", 0);
					String msg = intent.getStringExtra("msg");
					// Success is checked first, then a message, then progress; a broadcast that
					// matches none of these changes nothing.
					if (intent.getBooleanExtra("isSuccess", false)) {
						dismiss();
						if (callBack != null) {
							callBack.success();
						}
					} else if (!TextUtils.isEmpty(msg)) {
						sizeText.setText(msg);
					} else if (total > 0) {
						progressBar.setIndeterminate(false);
						progressBar.setMax(100);
						// Computed in long, so current * 100 cannot overflow int; current 512 of
						// total 2048 gives 25.
						progressBar.setProgress((int) (current * 100 / total));
						sizeText.setText(DownloadUtils.kb2Mb(current) + "/" + DownloadUtils.kb2Mb(total));
					}
				}
			};
			mContext.registerReceiver(receiver, new IntentFilter("update_apk"));
		}
		// The bar stays indeterminate until the first broadcast with total above 0.
		progressBar.setIndeterminate(true);
		mContext.startService(new Intent(mContext, UpdateApkService.class));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.update_apk_cancel) {
			// The shared handler is cancelled and cleared before the service is stopped, so later
			// code sees no running download.
			if (SynoriaApplication.updateApkHandler != null) {
				SynoriaApplication.updateApkHandler.cancel();
				SynoriaApplication.updateApkHandler = null;
			}
			mContext.stopService(new Intent(mContext, UpdateApkService.class));
			dismiss();
			if (callBack != null) {
				callBack.cancel();
			}
		}
	}

	@Override
	public void dismiss() {
		// Unregisters before the window closes; the null check makes a second dismiss, such as one
		// from the success branch, harmless.
		if (receiver != null) {
			mContext.unregisterReceiver(receiver);
			receiver = null;
		}
		super.dismiss();
	}
}
