package com.synoria.map.fragments;

import android.text.TextUtils;

import com.synoria.jnibean.RecommendPOIBean;

/**
 * The travel books that users wrote and shared online.
 */
public class FriendsFragment extends RecommendFragment {
	public FriendsFragment() {
		setFlagType(FLAG_TRAVEL_BOOK);
	}

	@Override
	protected boolean keep(RecommendPOIBean bean) {
		return !TextUtils.isEmpty(bean.m_sOnlineRelativePath);
	}
}
