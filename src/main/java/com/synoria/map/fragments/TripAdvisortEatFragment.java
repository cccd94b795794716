package com.synoria.map.fragments;

/**
 * Places to eat ranked by their reviews (rank sort).
 */
public class TripAdvisortEatFragment extends EatListFragment {
	public TripAdvisortEatFragment() {
		sortType = 5;
	}

	@Override
	protected int getPoiType() {
		return 3001;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sRestaurant);
	}
}
