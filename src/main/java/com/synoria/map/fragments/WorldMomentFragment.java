package com.synoria.map.fragments;

/**
 * The newest public moments of all users.
 */
public class WorldMomentFragment extends MomentListFragment {
	@Override
	protected String getUsersJson() {
		return null;
	}
}
