/*
 * Binds a list of DownloadInfo entries to ListView rows for downloaded maps. Each row shows one of
 * three layouts: a reduced one for entries that DownloadUtils.isTTSId reports, an in-progress one
 * while the city is in the download queue, or an idle one with a buy or update button. getView
 * inflates or reuses a row, keeps its views in a ViewHolder and calls fillMapView, which asks
 * DownloadUtils for the queue state and reads drawables from the current theme. The update button
 * leads to updateMapPackage, and the buy button leads to the listener set through
 * setOnMapPurchaseClick. updateMapPackage and downloadMap both check the network, mobile data and
 * app version before posting a MapUpdateEvent to MapUpdateLogic.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.map.SplashActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.MapUpdateEvent;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.download.DownloadUtils;
import com.synoria.worldlist.download.MapUpdateLogic;

import java.io.File;
import java.util.List;

/**
 * The list is kept by reference and not copied, so changes the caller makes to it appear after
 * notifyDataSetChanged; getCount and getView both read it directly.
 */
public class MapDownloadedListViewAdapter extends BaseAdapter{
	private List<DownloadInfo> downloadInfoList;
	private Context context;
	private ListView mListView;
 	public MapDownloadedListViewAdapter(Context context,List<DownloadInfo> downloadInfoList,ListView listView){
		this.downloadInfoList=downloadInfoList;
		this.context=context;
		this.mListView=listView;
	}
	@Override
	public int getCount() {
		// A null list would throw here, so the constructor needs a non-null list.
		return downloadInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads rows straight from downloadInfoList by position, so this method and
		// getItemId are not used for binding.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and each child view is looked up once and stored in the tag; a
		// reused row takes its holder from that tag, so every row view must come from this method.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =LayoutInflater.from(context).inflate(R.layout.item_download_downloaded_layout, null);
			holder.cityIcon = (ImageView)convertView.findViewById(R.id.city_icon);
			holder.cityName = (TextView)convertView.findViewById(R.id.city_name);
			holder.countryName = (TextView)convertView.findViewById(R.id.country_name);
			holder.downloadUpdateText = (TextView)convertView.findViewById(R.id.update_download_text);
			holder.dateText = (TextView)convertView.findViewById(R.id.date);
			holder.cityListInfo = (TextView)convertView.findViewById(R.id.city_list_info_1);
			holder.downloadingMapSize = (TextView)convertView.findViewById(R.id.downloading_size_text);
			holder.downloadingState = (TextView)convertView.findViewById(R.id.downloading_state_text);
			holder.downloadProgressBar = (ProgressBar)convertView.findViewById(R.id.downloading_progressbar);
			holder.buyBtn = convertView.findViewById(R.id.buy_map_btn);
			holder.downloadBtn = (ImageView)convertView.findViewById(R.id.download_map_btn);
			holder.updateBtn = (ImageView)convertView.findViewById(R.id.update_map_btn);
			holder.mapSizeText = (TextView)convertView.findViewById(R.id.map_size_text);
			holder.cityListInfo2 = (TextView)convertView.findViewById(R.id.city_list_info_2);
			holder.downloadingLayout = convertView.findViewById(R.id.downloading_layout);
			holder.updatingText = (TextView)convertView.findViewById(R.id.updating);
			holder.ttsIcon = (ImageView)convertView.findViewById(R.id.tts_icon);
			holder.remainTime = (TextView)convertView.findViewById(R.id.downloading_remain_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the listeners below capture the entry for this position; they are set again on
		// every bind, so a recycled row acts on its current entry and not on an earlier one.
		final DownloadInfo downloadInfo=downloadInfoList.get(position);
        holder.fillMapView(downloadInfo);
		// A country id that is not numeric makes parseInt throw; the empty catch means nothing
		// happens, and nothing happens either when no listener is set.
		holder.buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int countryId=Integer.parseInt(downloadInfo.getCountryId());
					if(click!=null)
					{
						click.click(countryId,downloadInfo.getCountryName());
					}
				}catch (Exception e){}
			}
		});
        holder.updateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				updateMapPackage(downloadInfo,mListView);
            }
        });
        // Giving the row the city id as its view id lets code find the row for a city through the
        // list's view tree.
        convertView.setId(downloadInfo.getCityId());

		return convertView;
	}
	
	/**
	 * Shows download state codes 1 to 12 in the given views; any other code changes nothing. Sizes
	 * are converted from bytes to whole kilobytes before formatting, so a completeSize of
	 * 5,242,880 becomes 5120. Only code 2 sets the progress bar's max and progress. Codes 6, 7 and
	 * 8 give the same result. Views that a case does not touch keep whatever state an earlier bind
	 * left on them.
	 */
	public void showDownloadState(int state,CityItemInfo info,ProgressBar progressBar_Download,TextView downloadingText,TextView downloadingState,TextView remainTime){
		String completeStr = UnitConvert.getFileSizeStr((int)(info.getCompleteSize()/1024), true);
		String totalStr = UnitConvert.getFileSizeStr((int)(info.getTotalSize()/1024), true);
		String downloadMsg = " " + completeStr + " / " + totalStr;
		switch(state){
		case 1:
			progressBar_Download.setVisibility(View.VISIBLE);
			downloadingText.setVisibility(View.VISIBLE);
			downloadingText.setText(downloadMsg);
			downloadingState.setText(context.getString(com.common.utils.R.string.downloading));
			break;
		case 2: 
			downloadingState.setText(context.getString(com.common.utils.R.string.paused));
			downloadingText.setText(downloadMsg);
			downloadingText.setVisibility(View.VISIBLE);
			progressBar_Download.setVisibility(View.VISIBLE);
			// Max and progress are both in kilobytes: a total of 104,857,600 bytes gives a max of
			// 102400, and a complete size of 52,428,800 gives 51200, so the bar is half full.
			progressBar_Download.setMax((int)(info.getTotalSize()/1024));
			progressBar_Download.setProgress((int)(info.getCompleteSize()/1024));
			break;
		case 3: 
			progressBar_Download.setVisibility(View.VISIBLE);
			downloadingState.setText(context.getString(com.common.utils.R.string.waiting));
			downloadingText.setVisibility(View.GONE);
			break;
		case 4: 
			downloadingState.setVisibility(View.VISIBLE);
			downloadingState.setText(context.getString(com.common.utils.R.string.sCompleted));
			downloadingText.setVisibility(View.GONE);
			break;
		case 5:
			remainTime.setVisibility(View.GONE);
			progressBar_Download.setVisibility(View.VISIBLE);
			downloadingText.setVisibility(View.GONE);
			downloadingState.setText(context.getString(com.common.utils.R.string.download_failed_try_again));
			break;
		case 6: 
			remainTime.setVisibility(View.GONE);
			downloadingState.setText(context.getString(com.common.utils.R.string.network_error_paused));
			downloadingText.setVisibility(View.GONE);
			break;
		case 7: 
			remainTime.setVisibility(View.GONE);
			downloadingState.setText(context.getString(com.common.utils.R.string.network_error_paused));
			downloadingText.setVisibility(View.GONE);
			break;
		case 8: 
			remainTime.setVisibility(View.GONE);
			downloadingState.setText(context.getString(com.common.utils.R.string.network_error_paused));
			downloadingText.setVisibility(View.GONE);
			break;
		case 9: 
			remainTime.setVisibility(View.GONE);
			downloadingText.setVisibility(View.GONE);
			downloadingState.setText(context.getString(com.common.utils.R.string.sClickToUnzip));
			break;
		case 10: 
			remainTime.setVisibility(View.GONE);
			downloadingState.setText(context.getString(com.common.utils.R.string.decompressing_wait));
			downloadingText.setVisibility(View.GONE);
            // Code 10 is the only state that hides the progress bar.
            progressBar_Download.setVisibility(View.GONE);;
			break;
		case 11: 
			remainTime.setVisibility(View.GONE);
			downloadingText.setVisibility(View.GONE);
			downloadingState.setText(context.getString(com.common.utils.R.string.decompress_completed));
			break;
		case 12: 
			remainTime.setVisibility(View.GONE);
			downloadingState.setText(context.getString(com.common.utils.R.string.decompress_error));
			downloadingText.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * This is an inner, non-static class, so fillMapView uses the adapter's context and calls
	 * showDownloadState on the enclosing adapter.
	 */
	public class ViewHolder{
		private ImageView cityIcon;
		private TextView cityName;
		private TextView countryName;
		private TextView downloadUpdateText;
		private TextView dateText;
		private TextView cityListInfo;
		private TextView downloadingMapSize;
		private TextView downloadingState;
		private ProgressBar downloadProgressBar;
		private View buyBtn;
		private ImageView downloadBtn;
		private ImageView updateBtn;
		private TextView mapSizeText;
		private TextView cityListInfo2;
		private View downloadingLayout;
		private ImageView downloadingImg;
        private TextView updatingText;
        private TextView downloadingText;
		private TextView remainTime;
        private ImageView ttsIcon;
        public void fillMapView(DownloadInfo downloadInfo) {
			// The context must be an Activity or this cast throws. The TypedArray is recycled at
			// the end of the method, so any new early return must recycle it first.
			TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) context);
			int cityId = downloadInfo.getCityId();
			// The queue check decides between the in-progress layout and the idle layout below.
			boolean isDownloading = DownloadUtils.isDownloadQueueExist(downloadInfo.getCityId());
			boolean isTTS = DownloadUtils.isTTSId(cityId);
			// In this branch only the country name, filled with the item title, and ttsIcon stay
			// visible; every other view is hidden.
			if(isTTS)
			{
				mapSizeText.setVisibility(View.GONE);
                countryName.setText(downloadInfo.getCityItemInfo().getmTitle());
                cityIcon.setVisibility(View.GONE);
                cityListInfo.setVisibility(View.GONE);
                cityListInfo2.setVisibility(View.GONE);
                ttsIcon.setVisibility(View.VISIBLE);
                downloadUpdateText.setVisibility(View.GONE);
                downloadingMapSize.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
                buyBtn.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                updateBtn.setVisibility(View.GONE);
                cityName.setVisibility(View.GONE);
                updatingText.setVisibility(View.GONE);
                downloadingLayout.setVisibility(View.GONE);
			}
			else
			{
				mapSizeText.setVisibility(View.VISIBLE);
				ttsIcon.setVisibility(View.GONE);
				// INVISIBLE rather than GONE keeps the icon's space, so the text stays aligned
				// with rows that show an icon.
				if(downloadInfo.isShowIcon()){
	                cityIcon.setVisibility(View.VISIBLE);
	                DownloadUtils.addCountryIcon(context, cityIcon, DownloadUtils.getCountryIcon(downloadInfo.getCityId()));
	                }else{
	                cityIcon.setVisibility(View.INVISIBLE);
	            }
	
	            // When the title equals the country name, only the country line is shown. A null
	            // country name would throw here.
	            if (downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getmTitle())) {
	                countryName.setText(downloadInfo.getCountryName());
	                cityName.setVisibility(View.GONE);
	            }else {
	            	countryName.setText(downloadInfo.getCountryName());
	                cityName.setText(downloadInfo.getCityItemInfo().getmTitle());
	                cityName.setVisibility(View.VISIBLE);
	            }
				try {
					// The nav size string is multiplied by 1024 before formatting, so "2048" gives
					// 2,097,152. A missing or non-numeric size leaves the text empty.
					long totalSize = Long.parseLong(downloadInfo.getCityItemInfo().getNavSize());
		            String cityNavSize = UnitConvert.getFileSizeStr(totalSize*1024,false);
		            mapSizeText.setText(cityNavSize);
				} catch (Exception e) {
					mapSizeText.setText("");
				}
	            // Both list views get the same text; the branches below decide which one is
	            // visible.
	            cityListInfo.setText(downloadInfo.getCityItemInfo().getCityList());
	            cityListInfo2.setText(downloadInfo.getCityItemInfo().getCityList());
	            if (!TextUtils.isEmpty(downloadInfo.getCityItemInfo().getNativeMapDate())) {
	                String nativeDate = downloadInfo.getCityItemInfo().getNativeMapDate();
	                String datStr = Tools.getDate(nativeDate);
	                dateText.setText(datStr);
	            }else{
	            	dateText.setText("");
	            	// In the idle branch below, dateText is made visible again and shows this
	            	// empty text.
	            	dateText.setVisibility(View.GONE);
	            }
	            // The in-progress layout hides the date, city lists, size and buy and update
	            // buttons, and shows the download button and the state views.
	            if (isDownloading) {
	                downloadingLayout.setVisibility(View.VISIBLE);
	                updatingText.setVisibility(View.VISIBLE);
	                cityListInfo.setVisibility(View.GONE);
	                cityListInfo2.setVisibility(View.GONE);
	                dateText.setVisibility(View.GONE);
	                downloadUpdateText.setVisibility(View.GONE);
	                updatingText.setVisibility(View.VISIBLE);
	                downloadBtn.setVisibility(View.VISIBLE);
	                updateBtn.setVisibility(View.GONE);
	                buyBtn.setVisibility(View.GONE);
	                mapSizeText.setVisibility(View.GONE);
	
	                DownloadInfo queuedInfo =  DownloadUtils.getDownloadInfo(downloadInfo.getCityId());
                    // Index 301 of the theme array is the default icon; a queued state of 2
                    // switches it to index 300. If no queued info is found, the icon is set but
                    // the state views keep their previous content.
                    downloadBtn.setImageDrawable(typeArrayed.getDrawable(301));
	                if (queuedInfo != null) {
	                    if (queuedInfo.getDownloadState() == 2) {
	                        downloadBtn.setImageDrawable(typeArrayed.getDrawable(300));
	                    }
	                    showDownloadState(queuedInfo.getDownloadState(), queuedInfo.getCityItemInfo(),
	                    		downloadProgressBar, downloadingMapSize, downloadingState,remainTime);
	                }
	            }else {
	                downloadingLayout.setVisibility(View.GONE);
	                updatingText.setVisibility(View.GONE);
	                dateText.setVisibility(View.VISIBLE);
	                mapSizeText.setVisibility(View.VISIBLE);
	                // An entry marked as a new version gets the buy button and the second city
	                // list. Otherwise the entry gets the update button, the first city list and an
	                // update label.
	                if (downloadInfo.isNewVersion()) {
	                    downloadUpdateText.setVisibility(View.GONE);
	                    cityListInfo.setVisibility(View.GONE);
	                    cityListInfo2.setVisibility(View.VISIBLE);
	                    downloadBtn.setVisibility(View.GONE);
	                    buyBtn.setVisibility(View.VISIBLE);
	                    updateBtn.setVisibility(View.GONE);
	                }else{
	                    cityListInfo.setVisibility(View.VISIBLE);
	                    cityListInfo2.setVisibility(View.GONE);
	                    downloadUpdateText.setVisibility(View.VISIBLE);
	                    dateText.setVisibility(View.VISIBLE);
	                    downloadBtn.setVisibility(View.GONE);
	                    buyBtn.setVisibility(View.GONE);
	                    updateBtn.setVisibility(View.VISIBLE);
	                    downloadUpdateText.setVisibility(View.VISIBLE);
	                    // The online date is formatted by Tools.getDate and appended after the
	                    // label; when it is empty, the generic "update available" text is used.
	                    if (!TextUtils.isEmpty(downloadInfo.getCityItemInfo().getOnLineDate())) {
	                        String onLineDate = downloadInfo.getCityItemInfo().getOnLineDate();
	                        String updateDate = Tools.getDate(onLineDate);
	                        downloadUpdateText.setText(context.getString(com.common.utils.R.string.sMapUpdateWithColon) + " " + updateDate);
	                    }else{
	                        downloadUpdateText.setText(context.getString(com.common.utils.R.string.sMapUpdateAvailable));
	                    }
	                }
	            }
			}
			// The only exit of the method, so the array is recycled on every path that does not
			// throw.
			typeArrayed.recycle();
        }
	}
	
	/**
	 * A download event is sent only with a connection and a current app version. On a mobile-data
	 * connection that passes Utils.isMobileOk, the event for a current app is sent only from the
	 * confirmation dialog's callback.
	 */
	public void downloadMap(final int cityId, final boolean isTourData){
        // With no network, only a toast is shown and no event is sent.
        if (Tools.isNetworkConnected()) {
            // An outdated app goes to the version check below instead of the mobile-data dialog.
            if(Utils.isMobileOk() && SynoriaApplication.apkVersionInfo != null && Tools.isNewVersion())
            {
            	DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G,context,new ClickCallBack() {
					
					@Override
					public void onCallBack(int checkType) {
						 MapUpdateEvent mapUpdateEvent = new MapUpdateEvent();
				            mapUpdateEvent.setCityId(cityId);
				            mapUpdateEvent.setTourData(isTourData);
				            MapUpdateLogic.getInstance().notification(mapUpdateEvent);
					}
				});
                return;
            }
            
            // If no app version info has been loaded, setVersionCode(null) is called and no event
            // is sent for this click.
            if(SynoriaApplication.apkVersionInfo != null)
            {
                if(Tools.isNewVersion())
                {
                    MapUpdateEvent mapUpdateEvent = new MapUpdateEvent();
                    mapUpdateEvent.setCityId(cityId);
                    mapUpdateEvent.setTourData(isTourData);
                    MapUpdateLogic.getInstance().notification(mapUpdateEvent);
                }
                else
                {
                    // An outdated app gets the update dialog instead of a download. Success does
                    // nothing here; cancel deletes an Update.apk file if one exists at the path
                    // built below.
                    DownloadUtils.showUpdateApkDialog(context,new SplashActivity.updateDialogCallBack(){

						@Override
						public void success() {
						}

						@Override
						public void cancel() {
							String mypath = context.getExternalFilesDir(null).getAbsolutePath();
							String filepath = mypath + "Update.apk";
							File file = new File(filepath);
							if (file.exists()) {
								file.delete();
							}
						}
                    });
                }
            }
            else
            {
                Tools.setVersionCode(null);
            }
        } else {
            // Network Not Available
            Tools.showToast(com.common.utils.R.string.sAlertNetError);
        }
    }

    /**
     * Follows the same network, mobile-data and version checks as downloadMap, but builds the
     * event from the DownloadInfo and marks it as an update.
     */
    public void updateMapPackage(final DownloadInfo downloadInfo, ListView mainListView ) {
        if (Tools.isNetworkConnected()) {
            // An outdated app goes to the version check below instead of the mobile-data dialog.
            if(Utils.isMobileOk() && SynoriaApplication.apkVersionInfo != null && Tools.isNewVersion())
            {
            	// The event is built and sent only when the user confirms the mobile-data dialog;
            	// the return below stops the direct path from also sending one.
            	DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G,context,new ClickCallBack() {
					
					@Override
					public void onCallBack(int checkType) {
						 // The tour flag follows the downloaded data type, as on the other path.
						 MapUpdateEvent mapUpdateEvent = new MapUpdateEvent();
			                mapUpdateEvent.setCityId(downloadInfo.getCityId());
			                if (downloadInfo.isTravelDownloaded()) {
			                    mapUpdateEvent.setTourData(true);
			                }else if (downloadInfo.isNavDownloaded()) {
			                    mapUpdateEvent.setTourData(false);
			                }
			                mapUpdateEvent.setUpdate(true);
			                MapUpdateLogic.getInstance().notification(mapUpdateEvent);
					}
				});
                return;
            }
            if(SynoriaApplication.apkVersionInfo != null)
            {
                if(Tools.isNewVersion())
                {
                    MapUpdateEvent mapUpdateEvent = new MapUpdateEvent();
                    mapUpdateEvent.setCityId(downloadInfo.getCityId());
                    // Travel data takes priority: an entry with both travel and nav data
                    // downloaded gets true. An entry with neither leaves the tour flag at the
                    // event's default.
                    if (downloadInfo.isTravelDownloaded()) {
                        mapUpdateEvent.setTourData(true);
                    }else if (downloadInfo.isNavDownloaded()) {
                        mapUpdateEvent.setTourData(false);
                    }
                    // The update flag is set on both paths, so MapUpdateLogic receives the same
                    // kind of event whether or not the dialog was shown.
                    mapUpdateEvent.setUpdate(true);
                    MapUpdateLogic.getInstance().notification(mapUpdateEvent);
                }
                else
                {
                	// The cancel handler is the same as in downloadMap and removes an existing
                	// Update.apk file.
                	DownloadUtils.showUpdateApkDialog(context,new SplashActivity.updateDialogCallBack(){

						@Override
						public void success() {
						}

						@Override
						public void cancel() {
							String mypath = context.getExternalFilesDir(null).getAbsolutePath();
							String filepath = mypath + "Update.apk";
							File file = new File(filepath);
							if (file.exists()) {
								file.delete();
							}
						}
                    });
                }
            }
            else
            {
                Tools.setVersionCode(null);
            }
        } else {
            // Network Not Available
            Tools.showToast(com.common.utils.R.string.sAlertNetError);
        }
    }
	/**
	 * Passing null clears the listener, and buy clicks then do nothing.
	 */
	public void setOnMapPurchaseClick(OnMapPurchaseClick click) {
		this.click=click;
	}
	private OnMapPurchaseClick click;
	/**
	 * Receives the country id, already parsed to an int, and the country name of the row whose buy
	 * button was tapped.
	 */
	public static interface OnMapPurchaseClick {
		public void click(int countryId,String country);
	}

}
