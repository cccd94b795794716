package com.synoria.map.fragments;

/**
 * Cosmetics tab of the shopping screen.
 */
public class TraditionFragment extends ShopListFragment {
	@Override
	protected int getPoiType() {
		return 15004;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sCosmetics);
	}
}
