/*
 * Drives a single-choice list of names with a check box per row, tracking the checked row in
 * currCheckedPos. In currency mode the first four rows add a currency name string to the item.
 * Tapping a row reports its position to an optional callback, moves the check there and redraws
 * every row, which unchecks the old one.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.trip.R;

public class LanguageSingleAdapter extends BaseAdapter {
	private String[] nameArrs;
	private Context mContext;
	private LayoutInflater mInflate;
	private int currCheckedPos;
	private ClickCallBack mCallBack;
	private boolean isCurrency = false;
	/**
	 * Leaves currCheckedPos at 0 and the callback null, so the first row starts checked and taps
	 * are not reported.
	 */
	public LanguageSingleAdapter(Context context,String[] nameArrs){
		this.nameArrs = nameArrs;
		mContext = context;
		mInflate = LayoutInflater.from(mContext);
	}
	public LanguageSingleAdapter(Context context,String[] nameArrs,int currCheckedPos,boolean isCurrency,ClickCallBack callback){
		mContext = context;
		this.nameArrs = nameArrs;
		mCallBack = callback;
		this.currCheckedPos = currCheckedPos;
		mInflate = LayoutInflater.from(mContext);
		this.isCurrency = isCurrency;
	}
	/**
	 * Replaces both the names and the checked position, then redraws.
	 */
	public void setData(String[] nameArrs,int currCheckedPos){
		this.nameArrs = nameArrs;
		this.currCheckedPos = currCheckedPos;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return nameArrs == null?0:nameArrs.length;
	}

	@Override
	public Object getItem(int position) {
		return nameArrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		if(contentView == null){
			contentView = mInflate.inflate(R.layout.language_list_view_item, null);
		}
		View itemLayout = contentView.findViewById(R.id.item_layout);
		TextView nameView=(TextView)contentView.findViewById(R.id.name);
		// In currency mode position 1 holding "X" shows "X - " plus the sCurrencyUSD string.
		// Positions 4 and beyond match no case and show empty text.
		if(isCurrency){
			String name = nameArrs[position];
			String showName = "";
			switch (position) {
			case 0:
				String cnyName  = mContext.getString(com.common.utils.R.string.sCurrencyCNY);
				showName =  name + " - "+ cnyName;
				break;
			case 1:
				String usdName  = mContext.getString(com.common.utils.R.string.sCurrencyUSD);
				showName =  name + " - "+ usdName;
				break;
			case 2:
				String eurName  = mContext.getString(com.common.utils.R.string.sCurrencyEUR);
				showName =  name + " - "+ eurName;
				break;
			case 3:
				String gbpName  = mContext.getString(com.common.utils.R.string.sCurrencyGBP);
				showName =  name + " - "+ gbpName;
				break;
			}
			nameView.setText(showName);
		}else{
			nameView.setText(nameArrs[position]);
		}
		
		final CheckBox checkBox = (CheckBox)contentView.findViewById(R.id.check_box);
		// Sets the check state on every call, because a recycled row may carry an old state.
		if(currCheckedPos == position){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}
		itemLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The callback runs before the checked position changes, so it still sees the
				// previous choice in currCheckedPos.
				if(mCallBack != null){
					mCallBack.onCallBack(position);
				}
				checkBox.setChecked(true);
				currCheckedPos = position;
				// A full redraw is needed to clear the check on the row that was checked before.
				notifyDataSetChanged();
			}
		});
		return contentView;
	}
}
