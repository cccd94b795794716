package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.trip.R;

/**
 * Asks whether the map data should move to the named storage. The cancel and confirm buttons pass
 * their view ids to the callback.
 */
public class ConfirmChangeStorageDialog extends Dialog implements View.OnClickListener {
	private ConfirmDialogCallBack callBack;

	public ConfirmChangeStorageDialog(Context context, String storageName, ConfirmDialogCallBack callBack) {
		super(context, R.style.customDialog);
		this.callBack = callBack;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_storage, null);
		((TextView) view.findViewById(R.id.confirm_storage_name)).setText(storageName);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		getWindow().setGravity(Gravity.CENTER);
		setWindow(context);
		setContentView(view);
	}

	public void setWindow(Context context) {
		Window window = getWindow();
		window.getDecorView().setPadding(50, 0, 50, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = display.getWidth();
			window.setAttributes(lp);
		}
	}

	@Override
	public void onClick(View v) {
		if (callBack != null) {
			callBack.onClick(v.getId());
		}
	}

	public interface ConfirmDialogCallBack {
		void onClick(int id);
	}
}
