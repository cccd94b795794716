/*
 * Camping tab on PoiListFragment with a fixed POI type and a localized name, shown in HotelAdapter
 * rows. The adapter gets the filter, type and name plus the scroll-to-last callback and list view,
 * and each loaded batch is passed to its addDatas with the current point, or a new MPoint when
 * mPoint is null.
 */
package com.synoria.map.fragments;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.HotelAdapter;

import java.util.List;

/**
 * Camping tab of the hotel screen, in hotel rows.
 */
public class CampingFragment extends PoiListFragment {
	@Override
	protected int getPoiType() {
		return 15253;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sCamping);
	}

	@Override
	protected BaseAdapter createAdapter(List<RecommendPOIBean> list, ScrollToLastCallback callback, ListView listView) {
		HotelAdapter adapter = new HotelAdapter(mActivity, list, filterBean, getPoiType(), getTypeName());
		adapter.setCallback(callback);
		adapter.setListView(listView);
		return adapter;
	}

	@Override
	protected void showDatas(List<RecommendPOIBean> list, boolean isMore) {
		((HotelAdapter) mAdapter).addDatas(list, isMore, filterBean, mPoint == null ? new com.synoria.bean.MPoint() : mPoint);
	}
}
