/*
 * Shows one icon tab per drawable id in the array, each an ImageView built in code with fixed size
 * and padding. A click reports the holder's current adapter position to an optional
 * OnItemClickListener.
 */
package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.synoria.utils.Tools;

/**
 * Icon tabs of an expression panel, one per page.
 */
public class ExpressionTabAdapter extends RecyclerView.Adapter<ExpressionTabAdapter.Holder> {
	private Context context;
	private int[] icons;
	private OnItemClickListener listener;

	public ExpressionTabAdapter(Context context, int[] icons) {
		this.context = context;
		this.icons = icons;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return icons == null ? 0 : icons.length;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView view = new ImageView(context);
		int size = Tools.dp2Px(context, 40);
		// The width is one and a half times the height. At a density of 2, 40dp gives 80px, so
		// each tab is 120px wide and 80px tall.
		view.setLayoutParams(new RecyclerView.LayoutParams(size + size / 2, size));
		int pad = Tools.dp2Px(context, 8);
		// An 8dp padding on every side shrinks the icon, and CENTER_INSIDE keeps it whole within
		// the padded area.
		view.setPadding(pad, pad, pad, pad);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		((ImageView) holder.itemView).setImageResource(icons[position]);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View view) {
			super(view);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
