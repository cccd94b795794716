package com.synoria.views.SortListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter that sorts its items by name and puts a letter row (made by create) before each
 * group of names with the same first letter. The first topCount items stay on top, unsorted and
 * without a letter row.
 */
public abstract class LetterBaseListAdapter<T> extends BaseAdapter {
	private static final int TYPE_LETTER = 0;
	private static final int TYPE_CONTAINER = 1;
	protected List<T> list = new ArrayList<T>();
	private int topCount;
	private Map<Character, Integer> letterIndex = new LinkedHashMap<Character, Integer>();

	public abstract String getItemString(T t);

	public abstract T create(char letter);

	public abstract boolean isLetter(T t);

	public abstract View getLetterView(int position, View convertView, ViewGroup parent);

	public abstract View getContainerView(int position, View convertView, ViewGroup parent);

	public void setTopCount(int topCount) {
		this.topCount = topCount;
	}

	public void setContainerList(List<T> data) {
		list.clear();
		letterIndex.clear();
		int top = Math.min(topCount, data.size());
		list.addAll(data.subList(0, top));
		List<T> rest = new ArrayList<T>(data.subList(top, data.size()));
		Collections.sort(rest, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				char la = LetterUtil.getHeaderLetter(getItemString(a));
				char lb = LetterUtil.getHeaderLetter(getItemString(b));
				// '#' goes after Z.
				if (la != lb) {
					return (la == '#' ? 'Z' + 1 : la) - (lb == '#' ? 'Z' + 1 : lb);
				}
				return String.valueOf(getItemString(a)).compareToIgnoreCase(String.valueOf(getItemString(b)));
			}
		});
		for (T t : rest) {
			char letter = LetterUtil.getHeaderLetter(getItemString(t));
			if (!letterIndex.containsKey(letter)) {
				letterIndex.put(letter, list.size());
				list.add(create(letter));
			}
			list.add(t);
		}
		notifyDataSetChanged();
	}

	/** The letters that have a letter row, in list order. */
	public char[] getLetters() {
		char[] letters = new char[letterIndex.size()];
		int i = 0;
		for (Character c : letterIndex.keySet()) {
			letters[i++] = c;
		}
		return letters;
	}

	/** Position of the letter row of the given letter, or -1. */
	public int getLetterPosition(char letter) {
		Integer pos = letterIndex.get(letter);
		return pos == null ? -1 : pos;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isLetter(list.get(position)) ? TYPE_LETTER : TYPE_CONTAINER;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isLetter(list.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_LETTER) {
			return getLetterView(position, convertView, parent);
		}
		return getContainerView(position, convertView, parent);
	}
}
