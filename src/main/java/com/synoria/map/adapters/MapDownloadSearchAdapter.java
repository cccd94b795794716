/*
 * Lists map packages found by a search, one row per MapPackageInfoBean, showing name, city list,
 * size, country icon and a buy or download button. setData swaps the list and redraws. Rows are
 * recycled through a ViewHolder whose fillView writes one bean into the row's views. The context
 * must be an Activity, because fillView casts it to read themed drawables.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.bean.MapPackageInfoBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.download.DownloadUtils;

import java.util.List;

public class MapDownloadSearchAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context  mContext;
	private List<MapPackageInfoBean> beans;
	public MapDownloadSearchAdapter(Context context, List<MapPackageInfoBean> beans){
		mContext = context;
		this.beans = beans;
        mInflater = LayoutInflater.from(context);
	}
	public void setData(List<MapPackageInfoBean> beans){
		this.beans  = beans;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows; setData may pass null.
		return beans == null?0:beans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_download_normal_layout, null);
			viewHolder.cityIcon = (ImageView)convertView.findViewById(R.id.city_icon);
			viewHolder.cityName = (TextView)convertView.findViewById(R.id.city_name);
			viewHolder.cityListInfo = (TextView)convertView.findViewById(R.id.city_list_info);
			viewHolder.downloadingMapSize = (TextView)convertView.findViewById(R.id.map_size_text);
			viewHolder.buyBtn = convertView.findViewById(R.id.buy_map_btn);
			viewHolder.downloadBtn = (ImageView) convertView.findViewById(R.id.download_map_btn);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Skips filling the row when the position is past the list's end, leaving the recycled
		// row's old content.
		if(position < beans.size()){
			viewHolder.fillView(beans.get(position));
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView cityName;
		private ImageView cityIcon;
		private TextView cityListInfo;
		private ImageView downloadBtn;
		private View buyBtn;
		private View updateBtn;
		private ImageView downloadingImg;
		private TextView downloadingText;
		private TextView downloadingState;
		private TextView downloadingMapSize;
		/**
		 * Fills the row from one bean. The size text comes from navSize, and the buttons depend on
		 * whether the package is downloaded.
		 */
		private void fillView(MapPackageInfoBean bean){
			cityName.setText(bean.m_packageName);
			cityListInfo.setText(bean.m_cityList);
			try {
				// navSize is parsed as kilobytes and converted to bytes, so "2048" becomes
				// 2,097,152. An unparseable or null navSize clears the size text.
				long size = Long.parseLong(bean.navSize);
				String fileSizeStr = UnitConvert.getFileSizeStr(size * 1024, false);
				downloadingMapSize.setText(fileSizeStr);
			} catch (Exception e) {
				downloadingMapSize.setText("");
			}		
			// Reads the theme's typed array for the current Activity; it is recycled at the end of
			// this method, after the download drawable is read.
			TypedArray typeArrayed = ThemeChangeLogic
					.getViewTyped((Activity)mContext);
			DownloadUtils.addCountryIcon(mContext, cityIcon,DownloadUtils.getCountryIcon(bean.m_nPackageId));
			// A downloaded package shows the buy button and hides the download button. Otherwise
			// the download button shows a drawable from the theme array and the buy button is
			// hidden.
			if(bean.isDownloaded){
				buyBtn.setVisibility(View.VISIBLE);
				downloadBtn.setVisibility(View.GONE);
			}else{
				downloadBtn.setImageDrawable(typeArrayed.getDrawable(300));
				downloadBtn.setVisibility(View.VISIBLE);
				buyBtn.setVisibility(View.GONE);
			}
			typeArrayed.recycle();
		}
	}
}
