/*
 * Binds each StarBean into the shared two-line row: the title repeats a star once per star, the
 * subtitle is hidden, and the row's check box shows the bean's checked flag.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.bean.StarBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of hotel star levels, each shown as its stars with a check mark when chosen.
 */
public class StarFilterAdapter extends RowListAdapter<StarBean> {

	public StarFilterAdapter(List<StarBean> list, Context context) {
		super(context, list, R.layout.map_item_two_line);
	}

	@Override
	protected void bind(View row, StarBean bean, int position, ViewGroup parent) {
		StringBuilder stars = new StringBuilder();
		// For example, starNum 3 gives three stars, and 0 or less leaves the title empty.
		for (int i = 0; i < bean.getStarNum(); i++)
			stars.append('\u2605');
		((TextView) row.findViewById(R.id.map_item_title)).setText(stars.toString());
		row.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		CheckBox check = (CheckBox) row.findViewById(R.id.map_item_check);
		check.setVisibility(View.VISIBLE);
		// The box only reflects isChecked, and nothing here updates the bean when the box is
		// tapped.
		check.setChecked(bean.isChecked());
	}
}
