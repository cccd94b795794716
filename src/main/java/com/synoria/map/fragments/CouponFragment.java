package com.synoria.map.fragments;

/**
 * Outlet stores tab of the shopping screen.
 */
public class CouponFragment extends ShopListFragment {
	@Override
	protected int getPoiType() {
		return 15009;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sOutletStores);
	}
}
