package com.synoria.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.synoria.trip.R;

/**
 * Asks whether the map data should move to the named storage. The cancel and confirm buttons pass
 * their view ids to the callback.
 */
public class ConfirmChangeStorageDialog extends FullWidthDialog implements View.OnClickListener {
	private ConfirmDialogCallBack callBack;

	public ConfirmChangeStorageDialog(Context context, String storageName, ConfirmDialogCallBack callBack) {
		super(context, 50);
		this.callBack = callBack;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_storage, null);
		((TextView) view.findViewById(R.id.confirm_storage_name)).setText(storageName);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		getWindow().setGravity(Gravity.CENTER);
		setWindow(context);
		setContentView(view);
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
