/*
 * Page indicator that holds one dot view per page and marks the current page's dot as selected.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;

public class PageSelectView extends LinearLayout {
	private LayoutInflater mInflater;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Index of the dot currently selected, so setSelectIndex can clear it.
	 */
	private int prePosition = 0;

	public PageSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater = LayoutInflater.from(context);

	}

	public PageSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
	}

	public PageSelectView(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 设置页数，在底部添加对应个数的圆点
	 * 
	 * @param pageCount
	 */
	public void setPageCount(int pageCount) {
		// Dots are appended after any from earlier calls, and the first dot made by this call
		// starts selected.
		for (int i = 0; i < pageCount; i++) {
			View view = mInflater.inflate(R.layout.item_page_select_view, null);
			if (i == 0) {// 默认第0个圆点高亮
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
			addView(view);
			viewList.add(view);
		}
	}

	/**
	 * 设置高亮的圆点位置
	 * 
	 * @param position
	 */
	public void setSelectIndex(int position) {
		// An out-of-range index throws and is swallowed: with 3 dots, prePosition 0 and position
		// 5, dot 0 is cleared, no dot is selected and prePosition stays 0.
		try {
			viewList.get(prePosition).setSelected(false);
			viewList.get(position).setSelected(true);
			prePosition = position;
		} catch (Exception e) {
		}
		
	}
}
