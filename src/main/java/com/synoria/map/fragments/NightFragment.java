package com.synoria.map.fragments;

/**
 * Night events tab of the attraction screen.
 */
public class NightFragment extends AttractionListFragment {
	@Override
	protected int getPoiType() {
		return 15243;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sNightEvent);
	}
}
