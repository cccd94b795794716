package com.synoria.map.fragments;

/**
 * Bookable tours and activities (things to do).
 */
public class ViatorAttractionFragment extends AttractionListFragment {
	@Override
	protected int getPoiType() {
		return 3004;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sViatorTodo);
	}
}
