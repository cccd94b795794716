package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.bean.BannedBean;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * Rows of the users the user banned, by their names.
 */
public class BannedAdapter extends RowListAdapter<BannedBean> {

	/** The list is kept by reference and filled by addDatas. */
	public BannedAdapter(Context context, List<BannedBean> list) {
		super(context, list, R.layout.map_item_two_line);
	}

	/** Appends the users when isMore, else shows only them. */
	public void addDatas(List<BannedBean> datas, boolean isMore) {
		if (!isMore)
			list.clear();
		if (datas != null && datas != list)
			list.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, BannedBean bean, int position, ViewGroup parent) {
		TextView name = (TextView) row.findViewById(R.id.map_item_title);
		name.setText(String.valueOf(bean.getUserId()));
		row.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		Tools.fillUserInfo(context, bean.getUserId(), name, null, null);
	}
}
