package com.synoria.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.common.utils.R;

/**
 * A small dialog made of a layout whose clickable views (clickIds) report their id through the
 * callback; placed by gravity, with margins left/top/right/bottom in dp.
 */
public class DialogUtil extends Dialog {

	public interface DialogCallback {
		void onClickBack(int id);
	}

	private final View contentView;
	private final int[] clickIds;
	private DialogCallback callback;

	public DialogUtil(Context context, int layoutId, int[] clickIds, int gravity, int left, int top, int right, int bottom) {
		super(context, R.style.customDialog);
		this.clickIds = clickIds == null ? new int[0] : clickIds;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(context).inflate(layoutId, null);
		setContentView(contentView);
		initdialog(context, gravity, left, top, right, bottom);
		setCanceledOnTouchOutside(true);
		for (final int id : this.clickIds) {
			View v = contentView.findViewById(id);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (callback != null) {
							callback.onClickBack(id);
						}
					}
				});
			}
		}
	}

	/** Places the dialog (again, e.g. after the screen turned): gravity and margins in dp. */
	public void initdialog(Context context, int gravity, int left, int top, int right, int bottom) {
		float density = context.getResources().getDisplayMetrics().density;
		contentView.setPadding((int) (left * density), (int) (top * density), (int) (right * density), (int) (bottom * density));
		Window window = getWindow();
		if (window != null) {
			window.setGravity(gravity);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
	}

	public void showDialog(DialogCallback callback) {
		this.callback = callback;
		show();
	}

	/** Shows the dialog with the views of visibleIds shown (optional entries of the layout). */
	public void showDialog(int[] visibleIds, DialogCallback callback) {
		if (visibleIds != null) {
			for (int id : visibleIds) {
				View v = contentView.findViewById(id);
				if (v != null) {
					v.setVisibility(View.VISIBLE);
				}
			}
		}
		showDialog(callback);
	}
}
