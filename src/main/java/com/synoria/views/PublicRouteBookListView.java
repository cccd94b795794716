/*
 * Builds a vertical list of route-book rows for one public-transport route, with one inflated row
 * per PublicRoadbookBean. setDatas clears the view, stores the highlight index and traffic type,
 * and calls fillView for each bean in order. fillView fills the row's fields according to the
 * bean's mode type and attaches a click handler that opens or closes a nested station list, which
 * fillChildItemView builds the first time the list is opened. The highlight state lives in
 * currLightPos: the row at that index is highlighted, and when its station list is open, so is the
 * first station not yet passed according to CTopWnd.GetCurrentPathIndex(). notifyHightLight later
 * moves that highlight without rebuilding the rows.
 */
package com.synoria.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.jnibean.PublicRoadbookBean;
import com.synoria.jnibean.PublicStationBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.List;

/**
 * The rows are the direct children of this layout, added in list order, so child index i always
 * matches mList index i; notifyHightLight depends on that.
 */
public class PublicRouteBookListView  extends LinearLayout{
	private LayoutInflater mInflater;
	private List<PublicRoadbookBean> mList;
	private Context mContext;
	/**
	 * Wall-clock milliseconds, reset each time a row is filled; fillChildItemView adds each
	 * station's offset to it, so a station list opened later by a click uses the value from the
	 * last row filled by setDatas, not the click time.
	 */
	private long now;
	/**
	 * Index of the highlighted row as last passed to setDatas or notifyHightLight;
	 * notifyHightLight reads it to un-highlight the previous row before storing the new one.
	 */
	private int currLightPos;
	/**
	 * The value 6 moves the expand toggle onto top_item and runs it once while the row is filled;
	 * any other value puts it on item_view.
	 */
	private int trafficType;
	/**
	 * Both constructors cache the inflater before initView, because fillView and fillChildItemView
	 * inflate every row through it.
	 */
	public PublicRouteBookListView(Context context, AttributeSet attrs) {
		 super(context,attrs);
		 this.mContext = context;
		 mInflater = LayoutInflater.from(this.mContext);
		 initView();
	}
	public PublicRouteBookListView(Context context){
		super(context);
		this.mContext = context;
		mInflater = LayoutInflater.from(this.mContext);
		initView();
	}
	/**
	 * Stacks the rows vertically, filling the parent's width and wrapping their height.
	 */
	private void initView()
	{
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(params);
	}
	/**
	 * Rebuilds the whole list. removeAllViews runs first so rows from an earlier call can't remain
	 * and shift the child indexes away from the list indexes. Example: three beans with
	 * lightPosition 1 give three rows, with row 1 highlighted. A null or empty list leaves only
	 * the background.
	 */
	public void setDatas(List<PublicRoadbookBean> list,int lightPosition,int trafficType)
	{
		this.removeAllViews();
		this.currLightPos = lightPosition;
		this.trafficType = trafficType;
		this.mList = list;
		
		// Themed attributes: index 7 is used for the list background and index 48, inside
		// fillView, for an unhighlighted row. The cast requires the context to be an Activity.
		TypedArray typeArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
		this.setBackgroundDrawable(typeArray.getDrawable(7));
		if(mList != null && mList.size() > 0)
		{
			int size = mList.size();
			for(int i = 0; i < size; i++)
			{
				fillView(mList.get(i),i,lightPosition,typeArray);
			}
		}
		// Recycled only after every row is filled, since fillView reads drawables from this array;
		// it must not be touched after this point.
		typeArray.recycle();
	}

	public void recycleRouteBook()
	{
	}
	
	public void publicDayNight(TypedArray typeArray)
	{
	}
	
	public void setPublicTextLanguage()
	{
	}
	
	/**
	 * Inflated with no parent and then added to this layout, so the row takes this LinearLayout's
	 * default layout params.
	 */
	@SuppressLint("InflateParams")
	private void fillView(final PublicRoadbookBean bean,final int pos,int lightPosition,TypedArray typeArray)
	{
		View view = mInflater.inflate(R.layout.public_route_book_list_item, null);
		this.addView(view);
		final View itemView = view.findViewById(R.id.item_view);
		View top_item = view.findViewById(R.id.top_item);
		final TextView timeTv = (TextView)view.findViewById(R.id.time_tv);
		ImageView routeImg = (ImageView)view.findViewById(R.id.route_img);
		TextView disTv = (TextView)view.findViewById(R.id.dis_tv);
		TextView trafficIconTv = (TextView)view.findViewById(R.id.traffic_icon_tv);
		ImageView nextIcon = (ImageView)view.findViewById(R.id.next_icon);
		TextView nextStaticTv = (TextView)view.findViewById(R.id.next_station_tv);
		TextView stationCountTv = (TextView)view.findViewById(R.id.station_count_tv);
		final View llStartEnd = view.findViewById(R.id.ll_start_end);
		TextView startTv = (TextView)view.findViewById(R.id.start_tv);
		TextView endTv = (TextView)view.findViewById(R.id.end_tv);
		final ImageView openCloseImg = (ImageView)view.findViewById(R.id.open_close_img);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.metro_view);
		final LinearLayout childItemContainer = (LinearLayout)view.findViewById(R.id.child_item_container);
		
		// The start and end station block is shown by default; the toggle hides it only while the
		// station list is open.
		llStartEnd.setVisibility(View.VISIBLE);
		if(pos != 0 && pos != mList.size() - 1)
		{
			timeTv.setVisibility(View.VISIBLE);
		}else
		{
			timeTv.setVisibility(View.VISIBLE);
		}
		
		// The selected row gets a flat colour, picked by DateUtils.isDayNight(): true gives
		// item_click_bg, false the night variant. Every other row gets the themed drawable.
		if(pos == lightPosition && lightPosition != -1)
		{
			itemView.setBackgroundColor(DateUtils.isDayNight()?mContext.getResources().getColor(com.common.utils.R.color.item_click_bg):mContext.getResources().getColor(com.common.utils.R.color.item_click_bg_night));
		}else
		{
			itemView.setBackgroundDrawable(typeArray.getDrawable(48));
		}
		
		// nTime is treated as seconds from now, so it is multiplied by 1000. Example: nTime 300
		// shows the clock time five minutes after now.
		now = System.currentTimeMillis();
		timeTv.setText(DateUtils.getTimeStr(now + bean.nTime * 1000,DateUtils.TIME_FORMAT_TREE));
		int modeType = bean.nModeType;
		
		// The picture name is trimmed by Tools.cutPicName and then looked up by name among the app
		// package's drawables; getIdentifier returns 0 when no drawable has that name.
		String strModePic = Tools.cutPicName(bean.strModePic);
		int resId = mContext.getResources().getIdentifier(strModePic, "drawable", SynoriaApplication.getInstance().getPackageName());
		routeImg.setImageResource(resId);
		// Modes 1 and 2 show only the line name; case 1 falls through into case 2, which sets the
		// same text. Mode 3 shows a distance and, if stations exist, the first and last station
		// names. Modes 4 to 7 show the line, the direction, a station count and both end stations.
		// Any other mode leaves the layout's default visibility.
		switch (modeType)
		{
		case 1:
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strlinename);
		case 2:
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strlinename);
			break;
		case 3:
			disTv.setVisibility(View.VISIBLE);
			// nDistance is formatted with its unit by UnitConvert.
			disTv.setText(UnitConvert.GetDistanceValue(bean.nDistance).m_strNumberWithUnit);
			if(bean.stations.length > 0)
			{
				startTv.setVisibility(View.VISIBLE);
				startTv.setText(bean.stations[0].stationName);
				endTv.setVisibility(View.VISIBLE);
				endTv.setText(bean.stations[bean.stations.length - 1].stationName);
			}
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 4:
			trafficIconTv.setVisibility(View.VISIBLE);
			trafficIconTv.setText(bean.strlinename);
			nextIcon.setVisibility(View.VISIBLE);
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strDirection);
			stationCountTv.setVisibility(View.VISIBLE);
			// The count is stations.length - 1, the number of stops travelled after boarding.
			// Example: 5 stations show "4" with sStations, while 2 stations show "1" with the
			// singular sStation. These cases read stations[0] without a length check, so they need
			// at least one station.
			if((bean.stations.length - 1) == 1)
			{
				stationCountTv.setText((bean.stations.length - 1) + " " + mContext.getString(com.common.utils.R.string.sStation));
			}else
			{
				stationCountTv.setText((bean.stations.length - 1) + " " + mContext.getString(com.common.utils.R.string.sStations));
			}
			startTv.setVisibility(View.VISIBLE);
			startTv.setText(bean.stations[0].stationName);
			endTv.setVisibility(View.VISIBLE);
			endTv.setText(bean.stations[bean.stations.length - 1].stationName);
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 5:
			trafficIconTv.setVisibility(View.VISIBLE);
			trafficIconTv.setText(bean.strlinename);
			nextIcon.setVisibility(View.VISIBLE);
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strDirection);
			stationCountTv.setVisibility(View.VISIBLE);
			if((bean.stations.length - 1) == 1)
			{
				stationCountTv.setText((bean.stations.length - 1) + " " + mContext.getString(com.common.utils.R.string.sStation));
			}else
			{
				stationCountTv.setText((bean.stations.length - 1) + " " + mContext.getString(com.common.utils.R.string.sStations));
			}
			startTv.setVisibility(View.VISIBLE);
			startTv.setText(bean.stations[0].stationName);
			endTv.setVisibility(View.VISIBLE);
			endTv.setText(bean.stations[bean.stations.length - 1].stationName);
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 6:
			trafficIconTv.setVisibility(View.VISIBLE);
			trafficIconTv.setText(bean.strlinename);
			nextIcon.setVisibility(View.VISIBLE);
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strDirection);
			stationCountTv.setVisibility(View.VISIBLE);
			if((bean.stations.length - 1) == 1)
			{
				stationCountTv.setText((bean.stations.length - 1) + " " + mContext.getString(com.common.utils.R.string.sStation));
			}else
			{
				stationCountTv.setText((bean.stations.length - 1) + " " + mContext.getString(com.common.utils.R.string.sStations));
			}
			startTv.setVisibility(View.VISIBLE);
			startTv.setText(bean.stations[0].stationName);
			endTv.setVisibility(View.VISIBLE);
			endTv.setText(bean.stations[bean.stations.length - 1].stationName);
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		case 7:
			trafficIconTv.setVisibility(View.VISIBLE);
			trafficIconTv.setText(bean.strlinename);
			nextIcon.setVisibility(View.VISIBLE);
			nextStaticTv.setVisibility(View.VISIBLE);
			nextStaticTv.setText(bean.strDirection);
			stationCountTv.setVisibility(View.VISIBLE);
			if((bean.stations.length - 1) == 1)
			{
				stationCountTv.setText((bean.stations.length - 1) + " " + mContext.getString(com.common.utils.R.string.sStation));
			}else
			{
				stationCountTv.setText((bean.stations.length - 1) + " " + mContext.getString(com.common.utils.R.string.sStations));
			}
			startTv.setVisibility(View.VISIBLE);
			startTv.setText(bean.stations[0].stationName);
			endTv.setVisibility(View.VISIBLE);
			endTv.setText(bean.stations[bean.stations.length - 1].stationName);
			openCloseImg.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		// For traffic type 6, the toggle runs once while the row is filled. It flips whatever
		// visibility the layout gave the container, so the row starts in the opposite state from
		// the inflated layout.
		if(trafficType == 6)
		{
			if(childItemContainer.getVisibility() == View.VISIBLE)
			{
				llStartEnd.setVisibility(View.VISIBLE);
				timeTv.setVisibility(View.VISIBLE);
				childItemContainer.setVisibility(View.GONE);
				openCloseImg.setImageResource(com.common.utils.R.drawable.download_showlist);
			}else
			{
				llStartEnd.setVisibility(View.GONE);
				timeTv.setVisibility(View.INVISIBLE);
				childItemContainer.setVisibility(View.VISIBLE);
				openCloseImg.setImageResource(com.common.utils.R.drawable.download_hidelist);
			}
			// Station rows are built only while the container is empty, so later toggles reuse
			// them instead of adding duplicates.
			int childCount = childItemContainer.getChildCount();
			if(childCount == 0)
			{
				fillChildItemView(bean.stations,childItemContainer,pos);
			}
			
			// Read again because fillChildItemView may have just added rows.
			childCount = childItemContainer.getChildCount();
			// Station highlighting applies only to the highlighted route row and only while its
			// list is open. The station picked is the first whose nPathIndex is at least the
			// current path index. Every other station goes back to the list background, and if no
			// station matches, nothing is repainted.
			if(currLightPos == pos &&  childItemContainer.getVisibility() == View.VISIBLE)
			{
			  int[] ids = getIds(bean.stations);
			  int childLightPos = getPosition(ids, CTopWnd.GetCurrentPathIndex());
			  if(childLightPos != -1)
			  {
				  for(int i = 0; i < childCount; i++)
				   {
				    View currLightItem = childItemContainer.getChildAt(i);
				    if(currLightItem != null)
				    {
					     if(childLightPos == i)
					     {
					      if(DateUtils.isDayNight())
					      {
					        	currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg));
					      }else
					      {
					        	currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg_night));
					      }
					     }else
					     {
					      if(DateUtils.isDayNight())
					      {
					    	  currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg);
					      }else
					      {
					    	  currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg_night);
					      }
					     }
					    }
				  }
			 }
			}
			
		}
		
		// Swallow clicks on the station list so they don't reach the parent item
		childItemContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		// Traffic type 6 puts the handler on top_item; otherwise it goes on item_view, and only
		// for modes other than 1 and 2.
		if(trafficType == 6)
		{
			top_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click flips the state: the list opens with the time hidden (INVISIBLE,
					// so it keeps its space) and the endpoints gone, or closes and shows them
					// again.
					if(childItemContainer.getVisibility() == View.VISIBLE)
					{
						llStartEnd.setVisibility(View.VISIBLE);
						timeTv.setVisibility(View.VISIBLE);
						childItemContainer.setVisibility(View.GONE);
						openCloseImg.setImageResource(com.common.utils.R.drawable.download_showlist);
					}else
					{
						llStartEnd.setVisibility(View.GONE);
						timeTv.setVisibility(View.INVISIBLE);
						childItemContainer.setVisibility(View.VISIBLE);
						openCloseImg.setImageResource(com.common.utils.R.drawable.download_hidelist);
					}
					
					int childCount = childItemContainer.getChildCount();
					if(childCount == 0)
					{
						fillChildItemView(bean.stations,childItemContainer,pos);
					}
					
					childCount = childItemContainer.getChildCount();
					if(currLightPos == pos && childItemContainer.getVisibility() == View.VISIBLE)
					{
					  int[] ids = getIds(bean.stations);
					  int childLightPos = getPosition(ids, CTopWnd.GetCurrentPathIndex());
					  if(childLightPos != -1)
					  {
						  for(int i = 0; i < childCount; i++)
						   {
						    View currLightItem = childItemContainer.getChildAt(i);
						    if(currLightItem != null)
						    {
							     if(childLightPos == i)
							     {
							      if(DateUtils.isDayNight())
							      {
							        	currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg));
							      }else
							      {
							        	currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg_night));
							      }
							     }else
							     {
							      if(DateUtils.isDayNight())
							      {
							    	  currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg);
							      }else
							      {
							    	  currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg_night);
							      }
							     }
							    }
						  }
					 }
					}
				}
			});
		}else
		{
			// Modes 1 and 2 get no handler, so these rows can't be expanded.
			if(modeType != 1 && modeType != 2)
			{
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(childItemContainer.getVisibility() == View.VISIBLE)
						{
							llStartEnd.setVisibility(View.VISIBLE);
							timeTv.setVisibility(View.VISIBLE);
							childItemContainer.setVisibility(View.GONE);
							openCloseImg.setImageResource(com.common.utils.R.drawable.download_showlist);
						}else
						{
							llStartEnd.setVisibility(View.GONE);
							timeTv.setVisibility(View.INVISIBLE);
							childItemContainer.setVisibility(View.VISIBLE);
							openCloseImg.setImageResource(com.common.utils.R.drawable.download_hidelist);
						}
						
						int childCount = childItemContainer.getChildCount();
						if(childCount == 0)
						{
							fillChildItemView(bean.stations,childItemContainer,pos);
						}
						
						childCount = childItemContainer.getChildCount();
						if(currLightPos == pos && childItemContainer.getVisibility() == View.VISIBLE )
						{
						  int[] ids = getIds(bean.stations);
						  int childLightPos = getPosition(ids, CTopWnd.GetCurrentPathIndex());
						  if(childLightPos != -1)
						  {
							  for(int i = 0; i < childCount; i++)
							   {
							    View currLightItem = childItemContainer.getChildAt(i);
							    if(currLightItem != null)
							    {
								     if(childLightPos == i)
								     {
								      if(DateUtils.isDayNight())
								      {
								        	currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg));
								      }else
								      {
								        	currLightItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg_night));
								      }
								     }else
								     {
								      if(DateUtils.isDayNight())
								      {
								    	  currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg);
								      }else
								      {
								    	  currLightItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg_night);
								      }
								     }
								    }
						  }
						 }
						}
					}
				});
			}
		}
	}
	
	/**
	 * Adds one row per station with its time (an offset from now), its turn picture resolved by
	 * name and its name. A null or empty array adds nothing, so the container stays empty and the
	 * next toggle tries again.
	 */
	@SuppressLint("InflateParams")
	public void fillChildItemView(PublicStationBean[] stations,LinearLayout childConterView,int partentPos)
	{
		if(stations != null && stations.length > 0)
		{
			int len = stations.length;
			for(int i = 0; i < len; i++)
			{
				PublicStationBean stationBean = stations[i];
				View view = mInflater.inflate(R.layout.public_route_station_list_item, null);
				childConterView.addView(view);
				TextView timeTv = (TextView)view.findViewById(hei.permission.R.id.time);
				ImageView img = (ImageView)view.findViewById(R.id.img);
				TextView stationNameTv = (TextView)view.findViewById(R.id.stationName);
				timeTv.setText(DateUtils.getTimeStr(now + stationBean.nTime * 1000,DateUtils.TIME_FORMAT_TREE));
				String strTurnPic = Tools.cutPicName(stations[i].strTurnPic);
				int resId = mContext.getResources().getIdentifier(strTurnPic, "drawable", SynoriaApplication.getInstance().getPackageName());
				img.setImageResource(resId);
				stationNameTv.setText(stationBean.stationName);
			}
		}
	}
	
	/**
	 * Copies each station's nPathIndex in array order, so position i in the result matches station
	 * row i. A null array gives null, which getPosition turns into -1.
	 */
	private int[] getIds(PublicStationBean[] beans)
	{
		int [] ids = null;
		if(beans != null)
		{
		 ids = new int[beans.length];
		 for(int i = 0; i < beans.length; i++)
		 {
		  ids[i] = beans[i].nPathIndex;
		 }
		}else
			ids = null;
		return ids;
	}
	
	// Index of the first station whose path index has not been passed yet, -1 if none
	private int getPosition(int[] ids,int index)
	{
		// Example: ids {3, 7, 12} and index 8 give 2. Index 20 gives -1, and so does a null or
		// empty array.
		if(ids != null && ids.length > 0)
		{
			int len = ids.length;
			for(int i = 0;i < len; i++)
			{
				if(ids[i] >= index)
				{
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Moves the highlight from currLightPos to lightPos without rebuilding. A value of -1 is
	 * ignored, so the current highlight stays. getChildAt returns null for an index out of range,
	 * so a stale old position is simply skipped.
	 */
	public void notifyHightLight(int lightPos)
	{
		if(lightPos != -1)
		{
			// The old row is reset to the list_item_bg drawables chosen by day or night mode, not
			// to the themed drawable at index 48 that setDatas used.
			View view = getChildAt(currLightPos);
			if(view != null)
			{
				if(DateUtils.isDayNight())
				{
					view.findViewById(R.id.item_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg);
				}else
				{
					view.findViewById(R.id.item_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg_night);
				}
				// When the old row's station list is open, all of its station rows are cleared.
				LinearLayout currChildItemContainer = (LinearLayout)view.findViewById(R.id.child_item_container);
				if(currChildItemContainer.getVisibility() == View.VISIBLE)
				{
					int childCount = currChildItemContainer.getChildCount();
					if(childCount > 0)
					{
						for(int i = 0; i < childCount; i++)
						{
							View childItem = currChildItemContainer.getChildAt(i);
							if(DateUtils.isDayNight())
							{
								 childItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg);
							}else
							{
								childItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg_night);
							}
							
						}
					}
				}
			}
			
			// Stored before the lookup so that currLightPos already names the new row for the next
			// call and for the row click handlers.
			currLightPos = lightPos;
			view = getChildAt(currLightPos);
			if(view != null)
			{
				if(DateUtils.isDayNight())
				{
					view.findViewById(R.id.item_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg));
				}else
				{
					view.findViewById(R.id.item_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg_night));
				}
				LinearLayout currChildItemContainer = (LinearLayout)view.findViewById(R.id.child_item_container);
				if(currChildItemContainer.getVisibility() == View.VISIBLE)
				{
					int childCount = currChildItemContainer.getChildCount();
					if(childCount > 0)
					{
						// lightPos must be a valid index into mList. When no station matches,
						// childLightPos is -1, so the loop gives every station row the plain
						// background.
						int[] ids = getIds(mList.get(lightPos).stations);
						int childLightPos = getPosition(ids, CTopWnd.GetCurrentPathIndex());
						for(int i = 0; i < childCount; i++)
						{
							View childItem = currChildItemContainer.getChildAt(i);
							if(childLightPos == i)
							{
							   if(DateUtils.isDayNight())
						       {
							        childItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg));
							   }else
							   {
							        childItem.findViewById(R.id.public_item_child_view).setBackgroundColor(getResources().getColor(com.common.utils.R.color.item_click_bg_night));
							   }
						   }else
						   {
						      if(DateUtils.isDayNight())
						      {
						    	  childItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg);
						      }else
						      {
						    	  childItem.findViewById(R.id.public_item_child_view).setBackgroundResource(com.common.utils.R.drawable.list_item_bg_night);
						      }
						   }
						}
					}
				}
			}
		}
	}
}
