/*
 * Draws each option group as a horizontal radio group and keeps the picked index for each group in
 * chosen. getView restores that index when a row is drawn, and the check listener updates it and
 * reports getOptions to the listener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per option group of a product (colour, size ...), each value a choice. The chosen
 * values, joined by ";" in group order, are reported on every change; the first value of each
 * group is chosen at the start.
 */
public class ProductOptionsAdapter extends BaseAdapter {
	public interface OnOptionsChangedListener {
		void changed(String options);
	}

	private final List<List<String>> options;
	private final Context context;
	/**
	 * Holds one index per group, in the same order as options, and the constructor fills it with
	 * zeros, so options must not grow afterwards or chosen.get throws.
	 */
	private final List<Integer> chosen = new ArrayList<Integer>();
	private OnOptionsChangedListener listener;

	public ProductOptionsAdapter(List<List<String>> options, Context context) {
		this.options = options;
		this.context = context;
		for (int i = 0; i < getCount(); i++)
			chosen.add(0);
	}

	public void setOnOptionsChangedListener(OnOptionsChangedListener listener) {
		this.listener = listener;
	}

	/** The chosen values joined by ";". */
	public String getOptions() {
		StringBuilder sb = new StringBuilder();
		// An empty or null group adds no value but still keeps its separator, and Math.min caps a
		// stale index at the last value; for example, [[red, blue], [], [S, M]] with chosen [1, 0,
		// 5] gives "blue;;M".
		for (int i = 0; i < getCount(); i++) {
			List<String> group = options.get(i);
			if (i > 0)
				sb.append(';');
			if (group != null && !group.isEmpty())
				sb.append(group.get(Math.min(chosen.get(i), group.size() - 1)));
		}
		return sb.toString();
	}

	@Override
	public int getCount() {
		return options == null ? 0 : options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new RadioGroup is built on every call and convertView is ignored, so a row's state
		// lives only in chosen.
		RadioGroup group = new RadioGroup(context);
		group.setOrientation(RadioGroup.HORIZONTAL);
		List<String> values = options.get(position);
		for (int i = 0; values != null && i < values.size(); i++) {
			RadioButton button = new RadioButton(context);
			// Button ids are the value index plus one, and the check call and the listener below
			// undo that offset.
			button.setId(i + 1);
			button.setText(values.get(i));
			group.addView(button);
		}
		// The button is checked before the listener is attached, so restoring the pick does not
		// report a change.
		group.check(chosen.get(position) + 1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				chosen.set(position, checkedId - 1);
				if (listener != null)
					listener.changed(getOptions());
			}
		});
		return group;
	}
}
