/*
 * Base for places-to-eat tabs on PoiListFragment: rows are RestaurantAdapter views built with the
 * filter, POI type and type name, wired to the scroll-to-last callback and list view, and each
 * loaded batch goes to the adapter's addDatas with the current point, or a new MPoint when mPoint
 * is null.
 */
package com.synoria.map.fragments;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.RestaurantAdapter;

import java.util.List;

/**
 * A tab of the eat screen: places to eat of one type, in restaurant rows.
 */
public abstract class EatListFragment extends PoiListFragment {
	@Override
	protected BaseAdapter createAdapter(List<RecommendPOIBean> list, ScrollToLastCallback callback, ListView listView) {
		RestaurantAdapter adapter = new RestaurantAdapter(mActivity, list, filterBean, getPoiType(), getTypeName());
		adapter.setCallback(callback);
		adapter.setListView(listView);
		return adapter;
	}

	@Override
	protected void showDatas(List<RecommendPOIBean> list, boolean isMore) {
		((RestaurantAdapter) mAdapter).addDatas(list, isMore, filterBean, mPoint == null ? new com.synoria.bean.MPoint() : mPoint);
	}
}
