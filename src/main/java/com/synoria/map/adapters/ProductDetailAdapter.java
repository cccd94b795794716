/*
 * Pages through a list of product fragments. FragmentStatePagerAdapter saves and destroys
 * fragments that move far off screen.
 */
package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One page per product of a place, to swipe between them.
 */
public class ProductDetailAdapter extends FragmentStatePagerAdapter {
	/**
	 * The list is kept by reference, so changes made to it later are seen on the next getCount or
	 * getItem.
	 */
	private final List<Fragment> fragments;

	public ProductDetailAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as no pages.
		return fragments == null ? 0 : fragments.size();
	}
}
