package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.PlaceNearbyAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.trip.R;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.views.MarqueeTextView;
import com.synoria.views.SwipeBackActivity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Lists results near one POI, taken from CTopWnd.GetPOINearbyInfo. The same call passes 6 for
 * places and 13 for partners, chosen by isPlaceNearby.
 */
public class PlaceNearbyActivity extends SwipeBackActivity implements View.OnClickListener {
	private ListView listView;
	private PlaceNearbyAdapter mAdapter;
	private Context mContext;
	private List<RecommendPOIBean> mList;
	private InfoBarItem mInfoItem;
	private MPoint mPoint;

	private RecommendPOIBean[] partnerNearby;
	
	private RecommendPOIBean[] placeNearby;

	private String titleStr;
	
	private boolean isPlaceNearby = false;
		
	private View 		noResultView;
	private final int GET_DATA_SUCCESS = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_nearby);
		mContext = this;
		// The current position is read up front as the fallback search centre for initData.
		mPoint = CTopWnd.GetPosition();
		getIntentData();
		// mList must exist before initView, because the adapter is built around it.
		mList = new LinkedList<RecommendPOIBean>();
		initView();
		initData();
		// The dialog is dismissed in mHandler once GET_DATA_SUCCESS arrives.
		DialogShowLogic.showDialog(mContext, mContext.getString(R.string.sProcessing), false);

	}

	private void getIntentData() {
		Intent intent = getIntent();
		mInfoItem = (InfoBarItem) intent.getSerializableExtra("infoItem");
		isPlaceNearby = intent.getBooleanExtra("isPlaceNearby", false);

		if (mInfoItem != null) {
			titleStr = mInfoItem.m_strSimpleName;
		}
	}

	private void initView() {
		MarqueeTextView titleText = (MarqueeTextView) findViewById(R.id.top_bar_title);
		noResultView = findViewById(R.id.no_result_view);
		listView = (ListView) findViewById(R.id.listView);
		View backBtn = findViewById(R.id.btnBack);
		backBtn.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.txt_title);
		if (isPlaceNearby) {
			titleText.setText(R.string.sPlaceNearby);
			titleView.setText(mContext.getString(R.string.sPlaceNearby));
		} else {
			titleText.setText(R.string.sPartnerNearby);
			titleView.setText(mContext.getString(R.string.sPartnerNearby));
		}
		mAdapter = new PlaceNearbyAdapter(this, mList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onItemclick);
	}

	private void initData() {
		// The query runs on zorroHandler's thread and stores its results in placeNearby or
		// partnerNearby. mHandler then moves the update back to the UI thread. mInfoItem is read
		// without a null check, so the "infoItem" extra is required.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Search around the POI if it has coordinates, otherwise around the current position
				if (mInfoItem.m_fx != 0 && mInfoItem.m_fy != 0) {
					if (isPlaceNearby)
						placeNearby = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 6);
					else
						partnerNearby = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, (float)mInfoItem.m_fx, (float)mInfoItem.m_fy, 13);
						
				}else{
					if (isPlaceNearby)
						placeNearby = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, mPoint.x, mPoint.y, 6);
					else
						partnerNearby = CTopWnd.GetPOINearbyInfo(mInfoItem.m_nPoiId, mPoint.x, mPoint.y, 13);
				}
				mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
			}
		});

	}

	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread and can
	 * touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				if (isPlaceNearby) {
					if (placeNearby != null && placeNearby.length > 0) {
						// addAll appends to mList; GET_DATA_SUCCESS is sent once per initData
						// call.
						mList.addAll(Arrays.asList(placeNearby));
					}
				} else {
					if (partnerNearby != null && partnerNearby.length > 0) {
						mList.addAll(Arrays.asList(partnerNearby));
					}
				}
				// A null or empty result leaves mList empty and shows the no-result view.
				if (mList == null || mList.size() == 0) {
					noResultView.setVisibility(View.VISIBLE);
				} else {
					noResultView.setVisibility(View.GONE);
				}
				DialogShowLogic.dimissDialog();
				
				if (mList != null && mList.size() > 0) {
					mAdapter.setData(mList);
				} else {
					mAdapter.setData(mList);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}

	private android.widget.AdapterView.OnItemClickListener onItemclick = new android.widget.AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (ActivityUtils.isExist2Map()) {
				ActivityUtils.clearMap2Map();
			}
			
			// Position is used as-is here, because this plain ListView has no leading row.
			RecommendPOIBean placeNearbyBean = mList.get(position);
			Intent intent = new Intent(PlaceNearbyActivity.this, MapActivity.class);
			intent.setAction("search_result");
			// The whole result list goes to MapActivity together with the tapped item.
			List<InfoBarItem> tempList = PoiLogic.getInstance().recommendPOI2InfoBarList(mList, null, "", false);
			intent.putExtra("InfoBarItem",
					PoiLogic.getInstance().recommendPOI2InfoBar(placeNearbyBean, null, "", false));
			intent.putExtra("InfoBarList", (Serializable)tempList);
			intent.putExtra("mode", 1);
			intent.putExtra("poiHighLight", 2);
			startActivity(intent);
		}
	};
}
