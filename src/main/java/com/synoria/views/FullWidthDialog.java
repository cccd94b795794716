package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.synoria.trip.R;

/**
 * A dialog of the custom style that slides in and, on an activity, spans the screen's width
 * less the given padding at each side.
 */
public class FullWidthDialog extends Dialog {
	private final int sidePadding;

	public FullWidthDialog(Context context, int sidePadding) {
		super(context, R.style.customDialog);
		this.sidePadding = sidePadding;
	}

	public void setWindow(Context context) {
		Window window = getWindow();
		window.getDecorView().setPadding(sidePadding, 0, sidePadding, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = display.getWidth();
			window.setAttributes(lp);
		}
	}
}
