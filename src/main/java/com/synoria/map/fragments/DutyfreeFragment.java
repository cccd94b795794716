package com.synoria.map.fragments;

/**
 * Clothes tab of the shopping screen.
 */
public class DutyfreeFragment extends ShopListFragment {
	@Override
	protected int getPoiType() {
		return 15005;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sClothesAndWear);
	}
}
