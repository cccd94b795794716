package com.synoria.map.fragments;

/**
 * Night bars tab of the eat screen.
 */
public class NightBarsFragment extends EatListFragment {
	@Override
	protected int getPoiType() {
		return 15247;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sNightBars);
	}
}
