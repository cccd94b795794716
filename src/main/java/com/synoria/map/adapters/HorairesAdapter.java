/*
 * Shows a list of opening-hour entries, one row per HorairesBean, each with a weekday label, an
 * opening time, a closing time and a delete icon. getView fills a row from the bean at its
 * position, and getWeekValue turns the bean's day index into a weekday name that is shortened for
 * some languages. Deleting edits the same List instance given to the constructor, so the caller
 * sees the removal.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.db.HorairesBean;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;

import java.util.List;

public class HorairesAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Held by reference. A null list gives zero rows, but getItem and getView assume it is
	 * non-null.
	 */
	private List<HorairesBean> datas;
	private LayoutInflater mInflater;
	public HorairesAdapter(Context context,List<HorairesBean> datas)
	{
		this.mContext = context;
		this.datas = datas;
		mInflater = LayoutInflater.from(context);
	}
	public int getCount()
	{
		return datas == null? 0:datas.size();
	}

	public Object getItem(int position)
	{
		return datas.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated and its child views are cached in a ViewHolder stored as the
		// view's tag. A recycled row reads that holder back instead of searching its views again.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_horaires, null);
			holder.weekTv = (TextView)convertView.findViewById(R.id.textview_week);
			holder.openTv = (TextView)convertView.findViewById(com.common.utils.R.id.textview_open);
			holder.closeTv = (TextView)convertView.findViewById(com.common.utils.R.id.textview_close);
			holder.delete = (ImageView)convertView.findViewById(R.id.textview_delete);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		HorairesBean bean = datas.get(position);

		holder.weekTv.setText(getWeekValue(bean.getWeek()));
		holder.openTv.setText(DateUtils.getHourStr(bean.getOpenTime()));

		// A closing time of 1440 is written as the literal "24:00" rather than formatted by
		// getHourStr.
		if(bean.getCloseTime() == 1440) {
			holder.closeTv.setText("24:00");
		}else {
			holder.closeTv.setText(DateUtils.getHourStr(bean.getCloseTime()));
		}

		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Removes the entry at the position bound when this row was filled.
				// notifyDataSetChanged then rebuilds the rows, so later entries shift up by one.
				datas.remove(position);

				notifyDataSetChanged();

			}
		});
		return convertView;
	}

	class ViewHolder
	{
		public TextView weekTv;
		public TextView openTv;
		public TextView closeTv;
		public ImageView delete;
		
	}

	/**
	 * Index 0 maps to Monday and so on up to 6 for Sunday. Any other index leaves the value null.
	 */
	private String getWeekValue(int index) {
		String weekValue = null;
		switch (index) {
		case 0:
			weekValue = mContext.getString(com.common.utils.R.string.sMonday);
			break;
		case 1:
			weekValue = mContext.getString(com.common.utils.R.string.sTuesday);
			break;
		case 2:
			weekValue = mContext.getString(com.common.utils.R.string.sWednesday);
			break;
		case 3:
			weekValue = mContext.getString(com.common.utils.R.string.sThursday);
			break;
		case 4:
			weekValue = mContext.getString(com.common.utils.R.string.sFriday);
			break;
		case 5:
			weekValue = mContext.getString(com.common.utils.R.string.sSaturday);
			break;	
		case 6:
			weekValue = mContext.getString(com.common.utils.R.string.sSunday);
			break;	
		}
		
		// The saved setting is an option position that LANGUAGE_LIST turns into a language code.
		// For codes 10 and 8 the name is cut to three characters plus a dot, so "Monday" becomes
		// "Mon.".
		int nLanOptionPos = SettingUtil.getInstance().getLanguage();
		int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
		if(nLan == 10 || nLan == 8)
			weekValue = weekValue.substring(0,3) + ".";
		return weekValue;
	}

}
