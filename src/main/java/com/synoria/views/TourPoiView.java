package com.synoria.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synoria.CTopWnd;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.LoadDataCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads, for the rows of a tour or travel book page, what lies around its place: partners,
 * places nearby, then the recommended hotels, restaurants, attractions and shops. The six arrays
 * are handed to the callback in that order, on the UI thread.
 */
public class TourPoiView {
	/** Recommended types (see Constant.IsRecom_*) and the radius, in metres, searched around. */
	private static final int TYPE_HOTEL = 3002, TYPE_RESTAURANT = 3001, TYPE_ATTRACTION = 3003, TYPE_SHOPPING = 3005;
	private static final float RANGE = 3000f;

	public TourPoiView(Context context, final InfoBarItem item, final LoadDataCallBack callBack) {
		if (SynoriaApplication.zorroHandler == null || item == null) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				float x = (float) item.m_fx, y = (float) item.m_fy;
				final List<RecommendPOIBean[]> result = new ArrayList<RecommendPOIBean[]>();
				result.add(notNull(CTopWnd.GetPOINearbyInfo(item.m_nPoiId, x, y, 12)));
				result.add(notNull(CTopWnd.GetPOINearbyInfo(item.m_nPoiId, x, y, 5)));
				result.add(notNull(CTopWnd.GetRecommendPOIsByType(TYPE_HOTEL, x, y, RANGE)));
				result.add(notNull(CTopWnd.GetRecommendPOIsByType(TYPE_RESTAURANT, x, y, RANGE)));
				result.add(notNull(CTopWnd.GetRecommendPOIsByType(TYPE_ATTRACTION, x, y, RANGE)));
				result.add(notNull(CTopWnd.GetRecommendPOIsByType(TYPE_SHOPPING, x, y, RANGE)));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.loadDataSuccess(result);
						}
					}
				});
			}
		});
	}

	private static RecommendPOIBean[] notNull(RecommendPOIBean[] beans) {
		return beans == null ? new RecommendPOIBean[0] : beans;
	}
}
