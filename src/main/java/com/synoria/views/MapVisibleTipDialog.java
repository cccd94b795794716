package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.synoria.trip.R;

/**
 * Tells a user who has just made himself public that others now see him on their map. The check
 * box ("do not show again") and the agree button are reported to the listeners.
 */
public class MapVisibleTipDialog extends Dialog implements View.OnClickListener {
	private OnDialogCheckedChangeListener checkedListener;
	private OnDialogClickListener clickListener;

	public MapVisibleTipDialog(Context context) {
		super(context, R.style.customDialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_map_visible_tip, null);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.map_visible_tip_check);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (checkedListener != null) {
					checkedListener.onChecked(isChecked);
				}
			}
		});
		view.findViewById(R.id.agree).setOnClickListener(this);
		setCanceledOnTouchOutside(false);
		setContentView(view);
	}

	public void setOnDialogCheckedChangeListener(OnDialogCheckedChangeListener listener) {
		checkedListener = listener;
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (clickListener != null) {
			clickListener.onClick(v.getId());
		} else {
			dismiss();
		}
	}

	public interface OnDialogCheckedChangeListener {
		void onChecked(boolean b);
	}

	public interface OnDialogClickListener {
		void onClick(int id);
	}
}
