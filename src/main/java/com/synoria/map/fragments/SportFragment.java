package com.synoria.map.fragments;

/**
 * Sport tab of the attraction screen.
 */
public class SportFragment extends AttractionListFragment {
	@Override
	protected int getPoiType() {
		return 15250;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sSport);
	}
}
