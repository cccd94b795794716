/*
 * Inflates the menu layout, hides the title when it is empty, routes the six rows to onClick,
 * hides the ban-user row and pins the window to the bottom. showDelDialog stores the callback and
 * shows the dialog. Each click then passes only the view id onward, and this class never dismisses
 * itself.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.trip.R;

/**
 * Bottom sheet shown on a long press on a notification: mark as read, mark all as read, delete,
 * delete all and cancel. Each row passes its view id to the callback, which also decides when to
 * dismiss.
 */
public class LongPressNotifiDialog extends Dialog implements View.OnClickListener {
	protected View view;
	private NotificationDialogCallback callback;

	public LongPressNotifiDialog(Context context, String title) {
		super(context, R.style.customDialog);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_notification_menu, null);
		TextView titleTv = (TextView) view.findViewById(R.id.notifi_dialog_title);
		if (TextUtils.isEmpty(title)) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setText(title);
		}
		// All six rows, including ban user and cancel, report through the same onClick.
		int[] ids = {R.id.ban_user_view, R.id.marked_as_read_view, R.id.mark_all_as_read_view,
				R.id.del_view, R.id.delete_all_view, R.id.cancel_view};
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		// The ban-user row is wired but hidden here; callers can hide more rows with setGoneView.
		view.findViewById(R.id.ban_user_view).setVisibility(View.GONE);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Zero padding lets the sheet reach the screen edges; the width is set to the display's
		// width only when the context is an Activity.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = display.getWidth();
			window.setAttributes(lp);
		}
		setContentView(view);
	}

	public void setGoneView(int... viewIds) {
		for (int id : viewIds) {
			View v = view.findViewById(id);
			// Ids that are not in this layout are skipped.
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
	}

	public void showDelDialog(NotificationDialogCallback callback) {
		this.callback = callback;
		show();
	}

	@Override
	public void onClick(View v) {
		// Until showDelDialog supplies a callback, clicks do nothing, cancel included.
		if (callback != null) {
			callback.onClickBack(v.getId());
		}
	}

	public interface NotificationDialogCallback {
		void onClickBack(int id);
	}
}
