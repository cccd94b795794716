package com.synoria.map.fragments;

/**
 * Parks tab of the attraction screen.
 */
public class ParkFragment extends AttractionListFragment {
	@Override
	protected int getPoiType() {
		return 15245;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sPark);
	}
}
