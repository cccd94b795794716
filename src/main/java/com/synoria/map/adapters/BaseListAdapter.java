/*
 * Keeps a list of rows for a BaseAdapter subclass and answers count, item and id from it;
 * subclasses only supply getView.
 */
package com.synoria.map.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T; subclasses draw the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private List<T> datas = new ArrayList<T>();

	public void setDatas(List<T> datas) {
		// A null list becomes an empty one, so getCount never fails; the list is kept by
		// reference, not copied.
		this.datas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	public List<T> getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change when rows shift.
		return position;
	}
}
