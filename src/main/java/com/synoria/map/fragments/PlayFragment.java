package com.synoria.map.fragments;

/**
 * Entertainment tab of the attraction screen.
 */
public class PlayFragment extends AttractionListFragment {
	@Override
	protected int getPoiType() {
		return 15246;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sEntertainment);
	}
}
