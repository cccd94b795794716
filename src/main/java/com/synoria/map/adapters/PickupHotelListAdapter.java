/*
 * Lists the hotels where a tour picks up its guests, one name per row.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.bean.PickupHotelBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of the hotels a tour picks its guests up at.
 */
public class PickupHotelListAdapter extends RowListAdapter<PickupHotelBean> {

	public PickupHotelListAdapter(Context context, List<PickupHotelBean> list) {
		// The shared two-line layout is used, but only its title is filled.
		super(context, list, R.layout.map_item_two_line);
	}

	@Override
	protected void bind(View row, PickupHotelBean bean, int position, ViewGroup parent) {
		((TextView) row.findViewById(R.id.map_item_title)).setText(bean.getName());
		// Hide the unused second line so the row shows just the name.
		row.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
	}
}
