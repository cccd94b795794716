package com.synoria.map.fragments;

import android.os.Bundle;

/**
 * The places of one brand POI type (argument "poiType") around the search centre.
 */
public class BrandListFragment extends NearFragment {
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		if (args != null)
			setPoiType(args.getInt("poiType", 0));
	}

	/** Looks the places up again. */
	public void resetData() {
		resetDate();
	}
}
