/*
 * Lists route-book steps, each row showing the distance, a turn icon looked up by picture name,
 * and the next road and city. The row at index is highlighted in the day or night color. Rows are
 * cached per position instead of being recycled through convertView, so setData clears that cache
 * before redrawing.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.bean.RoadbookInfoBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouteBookAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<RoadbookInfoBean> mList;
	private int index;  //  路书选择到 index 变色
	private Context context;
	
	public RouteBookAdapter(Context context, List<RoadbookInfoBean> list,int index){
		this.context = context;
		this.index = index;
		mList = list;
		mInflater = LayoutInflater.from(context);
		mViewLists = new HashMap<Integer, View>();
	}
	
	/**
	 * Replacing the data drops the cached rows so each position is rebuilt for the new list;
	 * remove keeps them, since getView refills every field on each call.
	 */
	public void setData(List<RoadbookInfoBean> list, int index){
		this.mList = list;
		this.index = index;
		mViewLists.clear();
		notifyDataSetChanged();
	}

	/**
	 * Only redraws; getView reads the theme colors on every call, so a redraw picks up the new
	 * theme.
	 */
	public void themeChangeNoti()
	{
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0 ;
		count = mList==null?0:mList.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void remove(RoadbookInfoBean road) {
		mList.remove(road);
		this.notifyDataSetChanged();
	}

	/**
	 * One inflated row per position, kept until setData clears it; getView ignores convertView and
	 * returns the row from this map.
	 */
	private Map<Integer, View> mViewLists;

	@Override
	public View getView(int position, View convertView,ViewGroup parent){
		View v = mViewLists.get(position);
		RouteBookAdapter.viewHolder vH = null;
		if (v == null) {
			v = mInflater.inflate(R.layout.item_route_book, null);
			vH = new RouteBookAdapter.viewHolder();
			vH.textleft = (TextView) v.findViewById(R.id.headtext);
			vH.imageView = (ImageView) v.findViewById(R.id.imagemindle);
		
			vH.textright = (TextView) v.findViewById(R.id.imageright);
			vH.imageViewdel = (ImageView) v.findViewById(R.id.imagedel);
			vH.rellayout = (RelativeLayout) v.findViewById(R.id.titlerel);
			v.setTag(vH);
			mViewLists.put(position, v);
			
		}
		else {
			vH = (RouteBookAdapter.viewHolder)v.getTag();
		}

		// Text color is entry 23 of the theme's typed array, defaulting to black; the array is
		// recycled right after reading.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
		vH.textleft.setTextColor(typedArray.getColor(23,Color.BLACK));
		vH.textright.setTextColor(typedArray.getColor(23,Color.BLACK));
		typedArray.recycle();
		vH.imageViewdel.setVisibility(View.GONE);
		vH.imageView.setImageBitmap(null);  	
		vH.textleft.setVisibility(View.VISIBLE);
		vH.textleft.setText("");
		vH.textright.setText("");			
			
		RoadbookInfoBean step = mList.get(position);
		// A value of -1 marks a missing distance and leaves the left text empty; traffic flow
		// length uses the same rule below.
		if(step.nDistance!=-1){
			vH.textleft.setText(UnitConvert.ChangeUnit(step.nDistance));
		}
		
		// The turn picture name is trimmed by Tools.cutPicName and looked up as a drawable
		// resource; getIdentifier returns 0 when none matches.
		int id = context.getResources().getIdentifier(Tools.cutPicName(step.sTurnPic), "drawable", context.getPackageName());
		vH.imageView.setImageResource(id);
			
		if(step.nTrafficFlowLength!=-1){
			vH.textright.setText(UnitConvert.ChangeUnit(step.nTrafficFlowLength)+" ");
		}
		// The right text ends up as the flow length and a space when known, then the next road
		// name, " - " and the city name.
		vH.textright.append(step.sNextRoadName+" - "+step.sCityName);
		// An index of -1 means no row is highlighted.
		if(position == index&&(index!=-1))
				vH.rellayout.setBackgroundColor(DateUtils.isDayNight()?context.getResources().getColor(com.common.utils.R.color.item_click_bg):context.getResources().getColor(com.common.utils.R.color.item_click_bg_night));
		else
				vH.rellayout.setBackgroundResource(com.common.utils.R.drawable.list_item_bg);
			
		return v;
	}


    class viewHolder{
	TextView textleft;
	ImageView imageView;
	TextView textright;
	ImageView imageViewdel;
	RelativeLayout rellayout;
		
    }
}
