package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.POIDetailInfoBean;
import com.synoria.map.bean.InfoBarItem;

/**
 * Review section of a place, product or experience page: its title and the reviews known for it.
 * The backend client offers no review list, so the section shows the "no comment" line once the
 * page's data has been set.
 */
public class ReviewsView extends LinearLayout {
	private InfoBarItem mInfoItem;
	private TextView contentTv;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable loadRunnable;

	public ReviewsView(Context context, InfoBarItem infoBarItem) {
		super(context);
		mInfoItem = infoBarItem;
		setOrientation(VERTICAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);
		TextView titleTv = new TextView(context);
		titleTv.setText(com.common.utils.R.string.sReview);
		titleTv.setTextColor(Color.parseColor("#464646"));
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		addView(titleTv);
		contentTv = new TextView(context);
		contentTv.setTextColor(Color.parseColor("#898989"));
		contentTv.setPadding(0, pad / 2, 0, 0);
		addView(contentTv);
	}

	/** bean may be null (products and experiences). */
	public void setPoiInfoBeanData(final POIDetailInfoBean bean) {
		removeLoadRunnable();
		loadRunnable = new Runnable() {
			@Override
			public void run() {
				contentTv.setText(com.common.utils.R.string.sNoComment);
			}
		};
		handler.post(loadRunnable);
	}

	public void removeLoadRunnable() {
		if (loadRunnable != null) {
			handler.removeCallbacks(loadRunnable);
			loadRunnable = null;
		}
	}
}
