/*
 * Narrows the favourites list to entries whose original POI type is the Boobuz constant.
 */
package com.synoria.map.fragments;

import com.synoria.map.bean.FavoriteBean;
import com.synoria.utils.Constant;

/**
 * The favourite Boobuz users.
 */
public class BoobuzFavoriteFragment extends FavoriteFragment {
	@Override
	protected boolean keep(FavoriteBean bean) {
		return bean.getM_OrigPoitype() == Constant.POI_TYPE_BOOBUZ;
	}
}
