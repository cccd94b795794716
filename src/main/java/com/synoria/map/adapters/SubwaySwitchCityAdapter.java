/*
 * Lists subway cities from an array with one checkbox per row; at most the row at selectedPos is
 * checked. setData swaps the array and setSelectedPos moves the mark. Both notify the list, so
 * every visible row rebinds and fillView compares its own position with selectedPos.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.bean.SubwayCityItemBean;
import com.synoria.trip.R;

public class SubwaySwitchCityAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private SubwayCityItemBean[] citysArrs;
	/**
	 * -1 matches no row, so nothing is checked until setSelectedPos is called.
	 */
	private int selectedPos = -1;

	public SubwaySwitchCityAdapter(Context c){
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	public void setData(SubwayCityItemBean[] datas){
		citysArrs = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return citysArrs == null ? 0 : citysArrs.length;
	}

	@Override
	public Object getItem(int position) {
		return citysArrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if(convertView != null && convertView.getTag() != null){
			holderView = (HolderView) convertView.getTag();
		}else{
			holderView = new HolderView();
			convertView =  mInflater.inflate(R.layout.subway_switch_city_list_item, null);
			holderView.cityNameTv = (TextView) convertView.findViewById(R.id.city_name_tv);
			holderView.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			convertView.setTag(holderView);
		}
		holderView.fillView(citysArrs[position], position);
		return convertView;
	}

	class HolderView{
		TextView cityNameTv;
		CheckBox checkBox;

		public void fillView(SubwayCityItemBean subwayCityItem, int position) {
			cityNameTv.setText(subwayCityItem.strCityName);
			// Both states are set explicitly because a recycled row may still show the check from
			// another position.
			if(selectedPos ==position){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
		}
	}

	public void setSelectedPos(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}
}
