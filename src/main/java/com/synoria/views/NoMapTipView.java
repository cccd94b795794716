/*
 * Fills a tip for a map that is not yet downloaded: setData looks up the map id through
 * DownloadUtils, shows the country flag, country and city names, city list and size, and then
 * wires the download button. Each constructor inflates the layout and caches its views, so setData
 * can run at any time after construction. A click shows a toast when the map is already in the
 * download queue, and otherwise opens NewMapDownloadActivity with the map id.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.download.DownloadUtils;

public class NoMapTipView extends LinearLayout{

	private Context mContext;

	private ImageView countryFlag;
	private TextView countryName;
	private TextView cityName;

	private TextView cityList;
	private TextView mapSize;
	private View downloadView;

	public NoMapTipView(Context context, AttributeSet attrs){
		super(context, attrs);
		mContext = context;
		initView();
	}

	public NoMapTipView(Context context){
		super(context);
		mContext = context;
		initView();
	}
	private void initView(){
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.map_no_map_tip_dialog, null, false);
		countryFlag = (ImageView) rootView.findViewById(R.id.country_flag);
		countryName = (TextView) rootView.findViewById(R.id.country_name);
		cityName = (TextView) rootView.findViewById(R.id.city_name);
		cityList = (TextView) rootView.findViewById(R.id.city_list);
		mapSize = (TextView) rootView.findViewById(R.id.map_size);
		downloadView = rootView.findViewById(R.id.download_btn);
		addView(rootView);
	}
	/**
	 * Id last shown, -1 until the first valid setData. It is stored before the lookup, so a repeat
	 * call with the same id returns early even when the lookup found nothing.
	 */
	private int lastId = -1;
	public void setData(final int currentMapId){
		if(currentMapId == -1 || lastId == currentMapId){
			return;
		}
		lastId = currentMapId;
		final DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(currentMapId);
		// The flag is set whenever the map is found, even if its city info is missing.
		if(downloadInfo != null){
			DownloadUtils.addCountryIcon(mContext,
					countryFlag , DownloadUtils.getCountryIcon(downloadInfo.getCityId()));
		}
		if(downloadInfo == null || downloadInfo.getCityItemInfo() == null){
			return;
		}
		try {
			// navSize is parsed as a whole number and multiplied by 1024 before formatting; for
			// example, "2048" becomes 2097152. Any parse failure clears the size text.
			long size = Long.parseLong(downloadInfo.getCityItemInfo().getNavSize());
			mapSize.setText(UnitConvert.getFileSizeStr(size * 1024, false));
		} catch (Exception e) {
			mapSize.setText("");
		}
		// When the country name equals the city title, the country label is hidden and the name is
		// shown once, as the city.
		if(downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getmTitle())){
			countryName.setVisibility(View.GONE);
			cityName.setText(downloadInfo.getCountryName());
			cityList.setText(downloadInfo.getCityItemInfo().getCityList());
		}else{
			countryName.setVisibility(View.VISIBLE);
			countryName.setText(downloadInfo.getCountryName());
			cityName.setText(downloadInfo.getCityItemInfo().getmTitle());
			cityList.setText(downloadInfo.getCityItemInfo().getCityList());
		}
		downloadView.findViewById(R.id.download_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads lastId at click time, which is the id most recently passed to setData.
				boolean exist = DownloadUtils.isDownloadQueueExist(lastId);
				if(exist){
					Tools.showToast(
							String.format(mContext.getString(com.common.utils.R.string.sAddToDownloadList), downloadInfo.getCityItemInfo().getmTitle())
					);
				}else{
					Intent mapIntent = new Intent(mContext,NewMapDownloadActivity.class);
					mapIntent.putExtra("mapId", lastId);
					mapIntent.putExtra("isSearchDownload", true);
					mContext.startActivity(mapIntent);
				}
			}
		});
	}

}
