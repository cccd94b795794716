/*
 * Base for attraction tabs on PoiListFragment: rows are TicketAdapter views built with the filter,
 * POI type and type name, wired to the scroll-to-last callback and list view, and each loaded
 * batch goes to the adapter's addDatas with the current point, or a new MPoint when mPoint is
 * null.
 */
package com.synoria.map.fragments;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.TicketAdapter;

import java.util.List;

/**
 * A tab of the attraction screen: sights of one type, in ticket rows.
 */
public abstract class AttractionListFragment extends PoiListFragment {
	@Override
	protected BaseAdapter createAdapter(List<RecommendPOIBean> list, ScrollToLastCallback callback, ListView listView) {
		TicketAdapter adapter = new TicketAdapter(mActivity, list, filterBean, getPoiType(), getTypeName());
		adapter.setCallback(callback);
		adapter.setListView(listView);
		return adapter;
	}

	@Override
	protected void showDatas(List<RecommendPOIBean> list, boolean isMore) {
		((TicketAdapter) mAdapter).addDatas(list, isMore, filterBean, mPoint == null ? new com.synoria.bean.MPoint() : mPoint);
	}
}
