package com.synoria.map.fragments;

/**
 * Brunch tab of the eat screen.
 */
public class BrunchFragment extends EatListFragment {
	@Override
	protected int getPoiType() {
		return 15242;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sBrunch);
	}
}
