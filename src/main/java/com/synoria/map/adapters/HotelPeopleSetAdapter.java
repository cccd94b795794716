/*
 * Shows one editable row per entry of a list of people-per-room settings and keeps that list in
 * step with edits made in the rows. The adapter keeps the caller's list itself, so edits and
 * removals change that same list. Each row view receives its bean, and edits made in the view are
 * copied back into that bean. Tapping a row removes its entry and redraws the list.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.trip.R;
import com.synoria.views.HotelPeopleSetView;

import java.util.List;

public class HotelPeopleSetAdapter extends BaseAdapter {

	
	private List<HotelPeopleSetBean> datas;
	private Context mContext;
	
	/**
	 * Keeps the given list reference as is; getCount treats a null list as empty.
	 */
	public HotelPeopleSetAdapter(List<HotelPeopleSetBean> list,Context context) {
		datas = list;
		mContext = context;
	}
	
	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so each row gets
		// its own view and listeners.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hotel_people_set, null);
		final HotelPeopleSetView hotelPeopleSetView = (HotelPeopleSetView) itemView.findViewById(R.id.view);
		final HotelPeopleSetBean hotelPeopleSetBean = datas.get(position);
		hotelPeopleSetView.notifyData(hotelPeopleSetBean);
		hotelPeopleSetView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Removes by the position captured when this row was built; notifyDataSetChanged
				// below rebuilds every row, so each listener gets a new position.
				datas.remove(position);
				// The parent's last child is hidden when exactly 8 entries remain after the
				// removal and shown for any other count.
				if(datas.size()==8){
					((ListView)parent).getChildAt(parent.getChildCount()-1).setVisibility(View.GONE);
				}else {
					((ListView)parent).getChildAt(parent.getChildCount()-1).setVisibility(View.VISIBLE);
				}
				HotelPeopleSetAdapter.this.notifyDataSetChanged();
			}
		});
		hotelPeopleSetView.setOnDataChangedListener(new HotelPeopleSetView.OnDataChangedListener() {
			@Override
			public void dataChanged(HotelPeopleSetBean bean) {
				// Copies child ages and adult and child counts from the view's bean into the
				// list's bean, so the shared list holds the latest values.
				hotelPeopleSetBean.setChildAge(bean.getChildAge());
				hotelPeopleSetBean.setAdultCount(bean.getAdultCount());
				hotelPeopleSetBean.setChildCount(bean.getChildCount());
			}
		});
		// The first row shows no delete icon; every later row shows one.
		if(position == 0){
			hotelPeopleSetView.showDeleteIcon(false);
		}else {			
			hotelPeopleSetView.showDeleteIcon(true);
		}
		hotelPeopleSetView.resetTitle(position);
		return itemView;
	}

}
