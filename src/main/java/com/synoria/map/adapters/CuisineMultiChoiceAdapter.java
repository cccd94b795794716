/*
 * Shows cuisine rows with a check box and keeps the checked ones in chosen. setDatas rebuilds
 * chosen from the shown list by matching ids against the selected list. bind toggles a row in
 * chosen on tap and passes the new count to the callback. addAll and removeAll check or uncheck
 * every row, and getChosedList returns a copy.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.chat.adapters.RowListAdapter;
import com.synoria.map.bean.CuisineFilterBean;
import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of cuisines with a check mark each. A tap checks or unchecks the row and tells the
 * callback how many are chosen.
 */
public class CuisineMultiChoiceAdapter extends RowListAdapter<CuisineFilterBean> {
	/**
	 * Holds objects taken from the shown list, not from the selected list, so contains and remove
	 * in bind find them.
	 */
	private final List<CuisineFilterBean> chosen = new ArrayList<CuisineFilterBean>();
	private final ClickCallBack callBack;

	public CuisineMultiChoiceAdapter(Context context, List<CuisineFilterBean> list, List<CuisineFilterBean> selected,
			ClickCallBack callBack) {
		// The list is set by setDatas right after, so null is passed here.
		super(context, null, R.layout.map_item_two_line);
		this.callBack = callBack;
		setDatas(list, selected);
	}

	/** Shows the cuisines with the selected ones checked (matched by id). */
	public void setDatas(List<CuisineFilterBean> list, List<CuisineFilterBean> selected) {
		this.list = list == null ? new ArrayList<CuisineFilterBean>() : list;
		chosen.clear();
		if (selected != null) {
			for (CuisineFilterBean bean : this.list) {
				// Matching is by id, not object. For example, a selected bean with id 7 checks the
				// shown bean with id 7 even if they are different objects.
				if (indexOf(selected, bean) >= 0)
					chosen.add(bean);
			}
		}
		notifyDataSetChanged();
	}

	private static int indexOf(List<CuisineFilterBean> in, CuisineFilterBean bean) {
		for (int i = 0; i < in.size(); i++) {
			if (in.get(i).getId() == bean.getId())
				return i;
		}
		return -1;
	}

	public int getChoseCount() {
		return chosen.size();
	}

	public List<CuisineFilterBean> getChosedList() {
		// A copy, so the caller's changes do not change what is checked.
		return new ArrayList<CuisineFilterBean>(chosen);
	}

	/** Checks every row. */
	public void addAll() {
		chosen.clear();
		chosen.addAll(list);
		notifyDataSetChanged();
	}

	/** Unchecks every row. */
	public void removeAll() {
		chosen.clear();
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, final CuisineFilterBean bean, int position, ViewGroup parent) {
		((TextView) row.findViewById(R.id.map_item_title)).setText(bean.getName());
		row.findViewById(R.id.map_item_sub).setVisibility(View.GONE);
		CheckBox check = (CheckBox) row.findViewById(R.id.map_item_check);
		check.setVisibility(View.VISIBLE);
		check.setChecked(chosen.contains(bean));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove returns false when the row was not chosen, and it is then added, so each
				// tap toggles the row.
				if (!chosen.remove(bean))
					chosen.add(bean);
				notifyDataSetChanged();
				// The callback gets the number of chosen rows, not the row's position.
				if (callBack != null)
					callBack.onCallBack(chosen.size());
			}
		});
	}
}
