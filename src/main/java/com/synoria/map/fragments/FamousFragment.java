package com.synoria.map.fragments;

/**
 * Shopping malls tab of the shopping screen.
 */
public class FamousFragment extends ShopListFragment {
	@Override
	protected int getPoiType() {
		return 3005;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sShoppingMall);
	}
}
