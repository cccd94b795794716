/*
 * Makes a PoiListFragment tab show coupon rows. createAdapter hands the adapter the tab's POI type
 * and name, plus the scroll-to-last callback and list view that drive paging. filterList puts
 * FilterLogic's coupon filter in place of the default star filter. showDatas centres the adapter
 * on the current point before adding rows.
 */
package com.synoria.map.fragments;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.map.logics.FilterLogic;

import java.util.List;

/**
 * A tab of the shopping screen: shops of one type, in coupon rows, filtered by discount.
 */
public abstract class ShopListFragment extends PoiListFragment {
	@Override
	protected BaseAdapter createAdapter(List<RecommendPOIBean> list, ScrollToLastCallback callback, ListView listView) {
		CouponAdapter adapter = new CouponAdapter(mActivity, list, getPoiType(), getTypeName());
		adapter.setCallback(callback);
		adapter.setListView(listView);
		return adapter;
	}

	@Override
	protected List<RecommendPOIBean> filterList(List<RecommendPOIBean> list) {
		return FilterLogic.filterCoupon(list, filterBean);
	}

	@Override
	protected void showDatas(List<RecommendPOIBean> list, boolean isMore) {
		CouponAdapter adapter = (CouponAdapter) mAdapter;
		// Without a point, the adapter keeps its last centre.
		if (mPoint != null)
			adapter.setCenter(mPoint.x, mPoint.y);
		adapter.addDatas(list, isMore);
	}
}
