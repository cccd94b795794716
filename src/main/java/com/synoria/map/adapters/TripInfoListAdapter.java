/*
 * Binds a trip's stops into two-line rows numbered from 1 and forwards row taps to a
 * ClickViewListener; setData swaps the inherited list and redraws.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of a trip's stops, numbered in order. A tap on a row's content is reported with the
 * content's id.
 */
public class TripInfoListAdapter extends RowListAdapter<TripDetailBean> {
	public interface ClickViewListener {
		void onClick(int position, int id);
	}

	private ClickViewListener listener;

	public TripInfoListAdapter(Context context, List<TripDetailBean> list) {
		super(context, list, R.layout.map_item_two_line);
	}

	public void setOnClickViewListener(ClickViewListener listener) {
		this.listener = listener;
	}

	public void setData(List<TripDetailBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, TripDetailBean bean, final int position, ViewGroup parent) {
		// A non-empty simpleName is preferred for the title, with the full name shown below only
		// when it differs. For example, simpleName "Louvre" and name "Louvre Museum" at position 0
		// give "1. Louvre" over "Louvre Museum", while an empty simpleName puts the name in the
		// title and leaves the subtitle blank.
		String name = bean.getSimpleName() != null && bean.getSimpleName().length() > 0 ? bean.getSimpleName() : bean.getName();
		((TextView) row.findViewById(R.id.map_item_title)).setText((position + 1) + ". " + (name == null ? "" : name));
		TextView sub = (TextView) row.findViewById(R.id.map_item_sub);
		sub.setText(bean.getName() == null || bean.getName().equals(name) ? "" : bean.getName());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after binding still receives taps,
				// and the id sent is always contentLayout.
				if (listener != null)
					listener.onClick(position, R.id.contentLayout);
			}
		});
	}
}
