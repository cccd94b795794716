package com.synoria.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager for lists nested in a scrolling page (photo strips, for example): it never
 * scrolls vertically itself, so vertical drags move the page.
 */
public class CustomLayoutManager extends LinearLayoutManager {

	public CustomLayoutManager(Context context) {
		super(context);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
