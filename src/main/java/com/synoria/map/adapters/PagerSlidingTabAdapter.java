package com.synoria.map.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of a tabbed screen, one fragment each, in the order of the list (kept by reference).
 * A fragment taken out of the list leaves the pager on notifyDataSetChanged.
 */
public class PagerSlidingTabAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public PagerSlidingTabAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	/** Pages are told apart by their fragment, so a removed one is not shown again. */
	@Override
	public long getItemId(int position) {
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
