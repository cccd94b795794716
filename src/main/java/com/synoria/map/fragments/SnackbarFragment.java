package com.synoria.map.fragments;

/**
 * Snack bars tab of the eat screen.
 */
public class SnackbarFragment extends EatListFragment {
	@Override
	protected int getPoiType() {
		return 15241;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sSnackBar);
	}
}
