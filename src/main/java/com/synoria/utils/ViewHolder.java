package com.synoria.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child view of a row once and keeps it in the row's tag for the next bind.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder = (SparseArray<View>) view.getTag(com.synoria.trip.R.id.view_holder_tag);
		if (holder == null) {
			holder = new SparseArray<View>();
			view.setTag(com.synoria.trip.R.id.view_holder_tag, holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
