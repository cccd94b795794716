/*
 * Shows a row offering the map package at the current map centre for download, when that map is
 * not yet downloaded. initView inflates the row and posts a lookup of the centre's package id to
 * SynoriaApplication.zorroHandler. The id comes back as a CURRENT_MAP_CENTER message on mHandler,
 * which fetches the DownloadInfo and calls fillData. fillData adds and fills the row only when the
 * map is missing, and in either case sets a message on the optional tip TextView.
 */
package com.synoria.views;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.download.DownloadUtils;

public class CurrentMapView extends LinearLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private View view;
	private ImageView countryIcon;
	private TextView cityName;
	private TextView mapSize;
	private TextView countryname;
	private TextView cityInfo;
	private TextView tipTextView;

	public CurrentMapView(Context context, TextView tipTextView) {
		super(context);
		mContext = context;
		this.tipTextView = tipTextView;
		initView();
	}

	public CurrentMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public CurrentMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// The row is inflated without a parent, so it may have no layout params yet; its width is
		// forced to match the parent either way.
		view = mInflater.inflate(R.layout.item_download_downloading_layout, null, false);
		LinearLayout root_layout = (LinearLayout) view.findViewById(R.id.root_layout);
		ViewGroup.LayoutParams params = root_layout.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			params.width = LayoutParams.MATCH_PARENT;
		}
		root_layout.setLayoutParams(params);
		countryIcon = (ImageView) view.findViewById(R.id.city_icon);
		cityName = (TextView) view.findViewById(R.id.city_name);
		mapSize = (TextView) view.findViewById(R.id.map_size_text);
		cityInfo = (TextView) view.findViewById(R.id.city_list_info);
		countryname = (TextView) view.findViewById(R.id.country_name);
		view.findViewById(R.id.divider_line).setVisibility(View.GONE);
		// The package id is read on zorroHandler's thread and handed back by message, so the views
		// are filled on mHandler's thread.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				int packageId = CTopWnd.GetMapCenterPackageId();
				Message message = mHandler.obtainMessage();
				message.what = CURRENT_MAP_CENTER;
				message.arg1 = packageId;
				mHandler.sendMessage(message);
			}
		});
	}

	private static final int CURRENT_MAP_CENTER = 1;

	/**
	 * As a field initializer, mHandler exists before the constructor body calls initView, and the
	 * no-argument Handler binds to the looper of the thread building the view.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CURRENT_MAP_CENTER:
				int packageId = msg.arg1;
				// An id of zero or below, or one without city info, leaves the layout empty and
				// the tip text unchanged.
				if (packageId > 0) {
					DownloadInfo downloadInfo = DownloadUtils
							.getDownloadInfoById(packageId);
					if (downloadInfo != null && downloadInfo.getCityItemInfo() != null) {
						fillData(downloadInfo);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public void fillData(final DownloadInfo downloadInfo) {
		boolean isDownloaded = DownloadUtils.isMapDownloaded(downloadInfo
				.getCityId());

		if (!isDownloaded) {
			addView(view);
			if (tipTextView != null){
				tipTextView.setText(mContext
						.getString(com.common.utils.R.string.sNoMoreData));
			}
			
			DownloadUtils.addCountryIcon(mContext, countryIcon, DownloadUtils.getCountryIcon(downloadInfo.getCityId()));
			// The country name is hidden when it is empty or equals the city title, so the same
			// name is not shown twice.
			if (TextUtils.isEmpty(downloadInfo.getCountryName())
					|| downloadInfo.getCountryName().equals(downloadInfo.getCityItemInfo().getmTitle())) {
					countryname.setVisibility(View.GONE);
			} else {
				countryname.setText(downloadInfo.getCountryName());
			}
			cityName.setText(downloadInfo.getCityItemInfo().getmTitle());
			cityInfo.setText(downloadInfo.getCityItemInfo().getCityList());
			try {
				// The stored size is multiplied by 1024 before formatting, so "2048" is passed on
				// as 2097152. A missing or non-numeric size is ignored and the size text stays as
				// laid out.
				long mapSizes = Long.parseLong(downloadInfo.getNavMapSize());
				mapSize.setText(UnitConvert.getFileSizeStr(mapSizes * 1024, false));
			} catch (Exception e) {
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isExist = DownloadUtils
							.isDownloadQueueExist(downloadInfo.getCityId());

					// A map already in the download queue only gets a toast naming it; otherwise
					// the download screen opens for this map id with isSearchDownload set.
					if (isExist) {
						Tools.showToast(String.format(
								mContext.getString(com.common.utils.R.string.sAddToDownloadList), 
								downloadInfo.getCityItemInfo().getmTitle()));
					} else {
						Intent intent = new Intent(mContext,
								NewMapDownloadActivity.class);
						intent.putExtra("mapId", downloadInfo.getCityId());
						intent.putExtra("isSearchDownload", true);
						mContext.startActivity(intent);
					}
				}
			});

		} else {
			if (tipTextView != null){
				tipTextView.setText(mContext
						.getString(com.common.utils.R.string.sNoInformation));
			}
		}
	}
}
