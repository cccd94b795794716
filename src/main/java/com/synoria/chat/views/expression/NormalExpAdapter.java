/*
 * Backs a grid page with two parallel lists: imgs gives what each cell shows and exps the code a
 * tap yields, so index i must mean the same expression in both. The cell after the last picture is
 * the delete key, shown with the system delete icon.
 */
package com.synoria.chat.views.expression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.utils.Tools;

import java.util.List;

/**
 * One page of picture expressions, followed by the delete key (picture 0, code "delete").
 */
public class NormalExpAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> imgs;
	private List<String> exps;

	public NormalExpAdapter(Context context, List<Integer> imgs, List<String> exps) {
		this.context = context;
		this.imgs = imgs;
		this.exps = exps;
	}

	@Override
	public int getCount() {
		// Neither list may be null; the position equal to imgs.size() is the delete cell.
		return imgs.size() + 1;
	}

	/** The picture's drawable id; 0 for the delete key. */
	@Override
	public Integer getItem(int position) {
		return position < imgs.size() ? imgs.get(position) : 0;
	}

	/** The code of the picture; "delete" for the delete key. */
	public String getExp(int position) {
		return position < exps.size() ? exps.get(position) : "delete";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every view this adapter makes is an ImageView, so a recycled one can be cast directly.
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			int size = Tools.dp2Px(context, 40);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int pad = Tools.dp2Px(context, 6);
			view.setPadding(pad, pad, pad, pad);
		}
		// Recycled views are shared by picture cells and the delete cell, so the image is always
		// set again here.
		if (position < imgs.size()) {
			view.setImageResource(imgs.get(position));
		} else {
			view.setImageResource(android.R.drawable.ic_input_delete);
		}
		return view;
	}
}
