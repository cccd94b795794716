package com.synoria.map.fragments;

/**
 * Restaurants tab of the eat screen.
 */
public class RestaurantFragment extends EatListFragment {
	@Override
	protected int getPoiType() {
		return 3001;
	}

	@Override
	protected String getTypeName() {
		return getString(com.common.utils.R.string.sRestaurant);
	}
}
