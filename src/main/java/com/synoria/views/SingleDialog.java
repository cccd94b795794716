/*
 * Builds a bottom dialog as wide as the screen that lists string resources with single choice. The
 * title, rows and checked row are given at each call to show, which builds a new content view
 * every time. A tap passes the tapped position to the callback; the dialog itself does not close
 * on a tap.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.trip.R;

/**
 * Single-choice list with a title; a tap reports the chosen position. The callback decides when to
 * dismiss.
 */
public class SingleDialog extends Dialog {
	/**
	 * Kept so that show can build its views and read strings after construction.
	 */
	private Context mContext;

	public SingleDialog(Context context) {
		super(context, R.style.customDialog);
		mContext = context;
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// With no decor padding and the full display width below, the list reaches both screen
		// edges.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		// Only an Activity gives access to its window manager; with any other context the width
		// set by the dialog style stays.
		if (context instanceof Activity) {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = display.getWidth();
			window.setAttributes(lp);
		}
	}

	/**
	 * itemIds are string resource ids, shown in order, and row positions match their indexes. A
	 * checkedPos outside 0..length-1, such as -1, leaves no row checked.
	 */
	public void show(int titleId, int checkedPos, int[] itemIds, final ClickCallBack callBack) {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		TextView titleTv = new TextView(mContext);
		titleTv.setText(titleId);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(Color.parseColor("#898989"));
		// Adds 12 dp to the existing left padding and uses the result on all four sides; at
		// density 3 with no padding that is 36 px.
		int pad = titleTv.getPaddingLeft() + (int) (12 * mContext.getResources().getDisplayMetrics().density);
		titleTv.setPadding(pad, pad, pad, pad);
		layout.addView(titleTv);
		String[] items = new String[itemIds.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = mContext.getString(itemIds[i]);
		}
		ListView listView = new ListView(mContext);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_single_choice, items));
		if (checkedPos >= 0 && checkedPos < items.length) {
			listView.setItemChecked(checkedPos, true);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null callback turns taps into plain check changes that report nothing.
				if (callBack != null) {
					callBack.onCallBack(position);
				}
			}
		});
		layout.addView(listView);
		setContentView(layout);
		show();
	}
}
