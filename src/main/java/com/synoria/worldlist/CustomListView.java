package com.synoria.worldlist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list of a country's maps inside a row of the world list: as tall as all its rows, so the
 * outer list scrolls it as a whole.
 */
public class CustomListView extends com.synoria.views.CustomListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
