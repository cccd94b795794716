package com.synoria.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.synoria.map.DialogCallBackInterface;
import com.synoria.trip.R;

/**
 * Bottom sheet with "unbind" and "cancel" for a saved payment account. Both buttons pass their
 * view id to the callback.
 */
public class MenuDialog extends FullWidthDialog implements View.OnClickListener {
	private DialogCallBackInterface callBack;

	public MenuDialog(Context context) {
		super(context, 0);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_menu_unbind, null);
		view.findViewById(R.id.unbind).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		getWindow().setGravity(Gravity.BOTTOM);
		setWindow(context);
		setContentView(view);
	}

	public void show(DialogCallBackInterface callBack) {
		this.callBack = callBack;
		show();
	}

	@Override
	public void onClick(View v) {
		if (callBack != null) {
			callBack.dialogClickId(v.getId());
		} else {
			dismiss();
		}
	}
}
