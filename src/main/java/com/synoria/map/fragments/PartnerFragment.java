package com.synoria.map.fragments;

import com.synoria.jnibean.RecommendPOIBean;

/**
 * The recommended trips or travel books that partners (sponsors) offer.
 */
public class PartnerFragment extends RecommendFragment {
	@Override
	protected boolean keep(RecommendPOIBean bean) {
		return bean.m_poiSponsorType != 0;
	}
}
