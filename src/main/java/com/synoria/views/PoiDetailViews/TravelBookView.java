/*
 * Shows a summary title and up to MAX_PARTS chapter lines, each with a dash before it, built from
 * the bean given to setTravelBookBean. The whole view is clickable. A tap opens
 * TravelBookDetailActivity with the item's simple name, the bean and the item as extras, but only
 * once a non-null bean has been set.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.MPoint;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.jnibean.TravelSummaryPartBean;
import com.synoria.map.TravelBookDetailActivity;
import com.synoria.map.bean.InfoBarItem;

/**
 * Summary section of a travel book page: the names of its chapters. A tap opens the full summary.
 */
public class TravelBookView extends LinearLayout {
	/**
	 * Cap on the number of chapter slots; a book with 8 parts shows lines for its first 5 only.
	 */
	private static final int MAX_PARTS = 5;
	private InfoBarItem mInfoItem;
	private LinearLayout partsLayout;
	private TravelBookDetailBean travelBookBean;

	public TravelBookView(Context context, InfoBarItem infoBarItem, MPoint point) {
		super(context);
		mInfoItem = infoBarItem;
		setOrientation(VERTICAL);
		int pad = dp(12);
		setPadding(pad, pad, pad, pad);
		TextView titleTv = text(com.common.utils.R.string.sSummary, 16, "#464646");
		addView(titleTv);
		partsLayout = new LinearLayout(context);
		partsLayout.setOrientation(VERTICAL);
		addView(partsLayout);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before setTravelBookBean, or after it was given null, does nothing.
				if (travelBookBean == null) {
					return;
				}
				Intent intent = new Intent(getContext(), TravelBookDetailActivity.class);
				intent.putExtra("title", mInfoItem.m_strSimpleName);
				// putExtra accepts these objects only through its Serializable or Parcelable
				// overloads, so the bean and item types implement one of them.
				intent.putExtra("travelBookBean", travelBookBean);
				intent.putExtra("infoBarItem", mInfoItem);
				getContext().startActivity(intent);
			}
		});
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private TextView text(int resId, int sp, String color) {
		TextView tv = new TextView(getContext());
		// A resId of 0 means no text; the chapter lines set their text after creation.
		if (resId != 0) {
			tv.setText(resId);
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		tv.setTextColor(Color.parseColor(color));
		tv.setSingleLine(true);
		return tv;
	}

	public void setTravelBookBean(TravelBookDetailBean bean) {
		travelBookBean = bean;
		// Cleared first so that each call replaces the lines instead of adding to them.
		partsLayout.removeAllViews();
		if (bean == null || bean.m_Summary == null) {
			return;
		}
		// The loop stops at whichever ends first, the array or MAX_PARTS. Skipped entries still
		// use up a slot: with 5 entries of which 2 are null, only 3 lines appear.
		for (int i = 0; i < bean.m_Summary.length && i < MAX_PARTS; i++) {
			TravelSummaryPartBean part = bean.m_Summary[i];
			if (part != null && part.m_1stSummary != null) {
				TextView partTv = text(0, 14, "#898989");
				partTv.setText("- " + part.m_1stSummary.m_strName);
				partTv.setPadding(0, dp(4), 0, 0);
				partsLayout.addView(partTv);
			}
		}
	}
}
