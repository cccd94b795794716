/*
 * Shows each driver evaluation in the two-line row: the score as the title and the comment text as
 * the subtitle.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.taxi.bean.DriverEvaBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of the evaluations passengers gave a driver.
 */
public class DriverEvaListAdapter extends RowListAdapter<DriverEvaBean> {

	public DriverEvaListAdapter(Context context, List<DriverEvaBean> list) {
		super(context, list, R.layout.map_item_two_line);
	}

	@Override
	protected void bind(View row, DriverEvaBean bean, int position, ViewGroup parent) {
		((TextView) row.findViewById(R.id.map_item_title)).setText(String.valueOf(bean.getScore()));
		((TextView) row.findViewById(R.id.map_item_sub)).setText(bean.getContent());
	}
}
