/*
 * Binds credit card rows for a RecyclerView: the name as the title and the code as the subtitle. A
 * tap passes the row's position to the listener set with setOnItemClickListener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.bean.CreditCardBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * Rows of the credit card types a payment takes; a tap reports the row's position.
 */
public class CreditCardListAdapter extends RecyclerView.Adapter<CreditCardListAdapter.Holder> {
	private final List<CreditCardBean> list;
	private final Context context;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(int pos);
	}

	public CreditCardListAdapter(List<CreditCardBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but attachToRoot false leaves attaching the row to the
		// RecyclerView.
		return new Holder(LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, final int position) {
		CreditCardBean bean = list.get(position);
		holder.title.setText(bean.getName());
		holder.sub.setText(bean.getCode());
		// The listener is set again on each bind and reports the position the row was bound at.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (listener != null)
					listener.onItemClick(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows.
		return list == null ? 0 : list.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView title;
		final TextView sub;

		Holder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.map_item_title);
			sub = (TextView) view.findViewById(R.id.map_item_sub);
		}
	}
}
