/*
 * Shows the given text as a white, padded, scrolling panel. A tap on the text or outside it closes
 * the dialog.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.synoria.trip.R;

/**
 * Shows a translated text; a tap anywhere on it closes the dialog.
 */
public class TranslateDialog extends Dialog {

	public TranslateDialog(Context context, String text) {
		super(context, R.style.customDialog);
		TextView textView = new TextView(context);
		// 16 dp converted to pixels for the current density.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
		textView.setPadding(pad, pad, pad, pad);
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(Color.parseColor("#464646"));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Selection stays off, so a tap reaches the click listener that closes the dialog.
		textView.setTextIsSelectable(false);
		// Caps the panel at two thirds of the screen height, e.g. 1280 px on a 1920 px screen;
		// longer text scrolls within it through the movement method below.
		textView.setMaxHeight(context.getResources().getDisplayMetrics().heightPixels * 2 / 3);
		textView.setMovementMethod(new ScrollingMovementMethod());
		textView.setText(text);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setCanceledOnTouchOutside(true);
		setContentView(textView);
	}
}
