/*
 * Shows one list that mixes two kinds of subway rows: history entries (SubwayHistoryBean) and
 * station rows, which are cast to SubwayStationItemBean. getItemViewType picks the row kind from
 * each item's runtime class. getView then sends the row to createHistoryItem or createSubwayItem.
 * Each of those reuses the holder kept in the row's tag, or inflates a new layout, then calls the
 * holder's fillView. A station row shows its highlighted name and rebuilds a strip of round line
 * badges. setData and remove change the backing list and then notify the list.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.bean.SubwayStationItemBean;
import com.synoria.map.bean.SubwayBean;
import com.synoria.map.bean.SubwayHistoryBean;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CircleView;

import java.util.List;

public class SubwayAdapter extends BaseAdapter {
	/**
	 * getViewTypeCount returns 2, and getItemViewType only returns 0 or 1, so every type stays
	 * below the count as BaseAdapter requires.
	 */
	private final int TYPE_COUNT = 2;
	private final int TYPE_HISTORY = 0;
	private final int TYPE_SUBWAY_LIST = 1;
	private LayoutInflater mInflater;
	private List<SubwayBean> mList;
	private Context context;
	/**
	 * Badge size and spacing in dp, converted with Tools.dip2px. Each badge is r * 2 = 26 dp
	 * square, bigDis = 4 dp comes before each badge group, and smallDis = 2 dp sits between a T
	 * badge and its number.
	 */
	private int r = 13;
	private int bigDis = 4;
	private int smallDis = 2;
	/**
	 * Passed to CircleView only for the T badge; every number badge gets null here instead.
	 */
	private int[] colorT = new int[]{0x0f, 0x44, 0x94};

	public SubwayAdapter(Context context,List<SubwayBean> data) {
		this.context = context;
		mList = data;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<SubwayBean> data) {
		mList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// A SubwayHistoryBean gets the history layout and anything else gets the station layout,
		// which later casts it to SubwayStationItemBean, so other item classes fail there.
		SubwayBean item = (SubwayBean) getItem(position);
		if (item instanceof SubwayHistoryBean) {
			return TYPE_HISTORY;
		} else {
			return TYPE_SUBWAY_LIST;
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		int type = getItemViewType(i);
		switch (type) {
		case TYPE_HISTORY:
			convertView = createHistoryItem(convertView, i);
			break;
		case TYPE_SUBWAY_LIST:
			convertView = createSubwayItem(convertView, i);
			break;
		default:
			break;
		}
		return convertView;
	}

	private View createSubwayItem(View convertView, int i) {
		HolderView holder = null;
		// ListView hands back a convertView only of the same view type, so the tag is the matching
		// holder; otherwise a new row is inflated and its holder is stored as the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.subway_station_item, null);
			holder.stationNameView = (TextView) convertView.findViewById(R.id.station_name);
			holder.lineContainer = (LinearLayout) convertView.findViewById(R.id.line_container);
			convertView.setTag(holder);
		}
		holder.fillView((SubwayStationItemBean)mList.get(i));
		return convertView;
	}

	private View createHistoryItem(View convertView, int i) {
		HistoryHolderView hisHolderView;
		if (convertView != null && convertView.getTag() != null) {
			hisHolderView = (HistoryHolderView) convertView.getTag();
		} else {
			hisHolderView = new HistoryHolderView();
			convertView = mInflater.inflate(R.layout.subway_history_item, null);
			hisHolderView.historyItem = convertView.findViewById(R.id.item_view);
			hisHolderView.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(hisHolderView);
		}
		hisHolderView.fillView((SubwayHistoryBean)mList.get(i));
		return convertView;
	}

	class HolderView {
		LinearLayout lineContainer;
		TextView stationNameView;

		public void fillView(SubwayStationItemBean bean) {
			// The adapter's context must be an Activity for this theme lookup; the TypedArray is
			// recycled at the end of this method.
			TypedArray typed = ThemeChangeLogic.getViewTyped((Activity) context);
			stationNameView.setText(SearchLogic.getInstance().highLight(bean.strName, bean.m_arrHighLightPos,
					typed.getColor(181, Color.BLUE)));

			// A recycled row still holds the badges of the station it showed before, so they are
			// removed first.
			lineContainer.removeAllViews();
			String[] arrLineName = bean.vLineName;
			int[] arrLineColor = bean.vLineColor;
			for (int i = 0; i < arrLineName.length; i++) {
				String lineName = arrLineName[i];
				int color = 0;
				// When there are fewer colours than names, the colour of the extra names stays 0.
				if (arrLineColor.length > i)
					color = arrLineColor[i];
				// A name like "T3" draws a T badge in colorT followed by a "3" badge. A bare "T"
				// fails the length test and gets one plain badge. replace removes every T in the
				// name, not only the first one.
				if (lineName.startsWith("T") && lineName.length() > "T".length()) {
					CircleView circleView = new CircleView(context, "T", color, true, colorT);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tools.dip2px(context, r * 2),
							Tools.dip2px(context, r * 2));
					lp.leftMargin = Tools.dip2px(context, bigDis);
					circleView.setLayoutParams(lp);
					lineContainer.addView(circleView);
					lineName = lineName.replace("T", "");
					//draw line
					CircleView circle = new CircleView(context,lineName, color, true, null);
					LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(Tools.dip2px(context, r * 2),
							Tools.dip2px(context, r * 2));
					clp.leftMargin = Tools.dip2px(context, smallDis);
					circle.setLayoutParams(clp);
					lineContainer.addView(circle);
				}else {
					CircleView circleView = new CircleView(context, lineName, color, false, null);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Tools.dip2px(context, r * 2),
							Tools.dip2px(context, r * 2));
					lp.leftMargin = Tools.dip2px(context, bigDis);
					circleView.setLayoutParams(lp);
					lineContainer.addView(circleView);
				}

			}
			typed.recycle();
		}
	}

	class HistoryHolderView {
		View historyItem;
		TextView nameView;

		public void fillView(SubwayHistoryBean bean) {
			nameView.setText(bean.getSubwayName());
		}
	}

	/**
	 * Removes the first element equal to bean, then redraws the list.
	 */
	public void remove(SubwayBean bean) {
		mList.remove(bean);
		notifyDataSetChanged();
	}
}
