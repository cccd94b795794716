/*
 * Shows one saved trip: the place name and time come from the "tripRecord" extra, and its stops
 * are loaded from the database in onResume, on SynoriaApplication.zorroHandler. That load hands
 * its results back through mHandler, which sets mList and ids and then gives the list to the
 * adapter. Tapping a stop opens MapActivity focused on that POI. route_plan first checks that
 * every stop supports path calculation and then shows the whole trip on the map. trip_view, or
 * route_plan on a trip with no stops, opens AddNewTripActivity to edit the trip.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.TripInfoListAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TripInfoActivity extends BaseActivity implements View.OnClickListener{

	private View backBtn;
	private TripRecordBean tripRecordBean;
	/**
	 * Stays null until the first load in onResume finishes. It is only replaced on the main
	 * thread, although the route_plan task reads it on zorroHandler.
	 */
	private List<TripDetailBean> mList;
	private TextView titleTv,timeView;
	private ListView listView;
	private TripInfoListAdapter mAdapter;
	private TextView nearbyTitle;
	/**
	 * POI ids for the stops, in the same order as mList. route_plan passes them to
	 * CTopWnd.ShowTripOnMap.
	 */
	private int[] ids;

	private final int SET_NEARBY_TITLE=2;
	private final int NO_SUPPORT_PATH_CALC=3;
	/**
	 * Runs when a row itself is tapped rather than one of the adapter's inner views. It builds the
	 * same single-item InfoBarItem list as the adapter callback, but always asks for the full POI
	 * view.
	 */
	private AdapterView.OnItemClickListener onItemclick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View contentView, int position, long id) {
 			// Clears earlier map state so the new search result starts clean.
 			if (ActivityUtils.isExist2Map())
 				ActivityUtils.clearMap2Map();		
			TripDetailBean tripDatail = mList.get(position);
			List<InfoBarItem> list = new ArrayList<InfoBarItem>();
			InfoBarItem infoItem = new InfoBarItem();
			StaticPOIInfo poiInfo = new StaticPOIInfo();
			poiInfo.m_sStaticName = tripDatail.getM_sStaticName();
			poiInfo.m_nStaticLat = tripDatail.getM_nStaticLat();
			poiInfo.m_nStaticLng = tripDatail.getM_nStaticLng();
			infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
			infoItem.m_strResultText = tripDatail.getName();
			infoItem.m_fx = tripDatail.getPointx();
			infoItem.m_fy = tripDatail.getPointy();
			infoItem.m_nPoiId = tripDatail.getM_PoiId();
			infoItem.m_OrigPoitype = tripDatail.getM_OrigPoitype();
			infoItem.m_poiRecommendedType = tripDatail.m_poiRecommendedType;
			infoItem.m_poiSponsorType = tripDatail.m_poiSponsorType;
			infoItem.m_strSimpleName = tripDatail.getSimpleName();
			infoItem.m_nSmallPicId = tripDatail.getM_nPicId();
			infoItem.m_nPackageId = tripDatail.getM_nPackageId();
			infoItem.m_sZipFullPath = tripDatail.m_sZipFullPath;
			list.add(infoItem);
			Intent intent = new Intent(TripInfoActivity.this,MapActivity.class);
			intent.setAction("search_result");
			// The item is sent both alone and as a one-element list, so MapActivity gets the
			// selected result and the whole result list.
			intent.putExtra("InfoBarItem", infoItem);
			intent.putExtra("InfoBarList", (Serializable)list);
			intent.putExtra("mode", 1);
			intent.putExtra("isShowFullPoi", true);
			intent.putExtra("poiHighLight", 1);
			startActivity(intent);
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.synoria.trip.R.layout.activity_tripinfo_view);
		// tripRecordBean must be read before initView, because initView reads its name and time
		// right away.
		getIntentData();
		initView();
		
	}
	
	private void getIntentData(){
		tripRecordBean=(TripRecordBean) getIntent().getSerializableExtra("tripRecord");
		
		   
	}
	
	private void initView(){
		backBtn=findViewById(R.id.btnBack);
		titleTv=(TextView) this.findViewById(hei.permission.R.id.title);
		titleTv.setText(tripRecordBean.gettPlaceName());
		nearbyTitle=(TextView) this.findViewById(R.id.nearby_title);
		timeView=(TextView) this.findViewById(hei.permission.R.id.time);
		listView=(ListView) this.findViewById(com.synoria.trip.R.id.listView);
		// mList is still null here. The rows appear only after initData's SET_NEARBY_TITLE message
		// calls setData.
		mAdapter=new TripInfoListAdapter(TripInfoActivity.this, mList);
		mAdapter.setOnClickViewListener(new TripInfoListAdapter.ClickViewListener() {
			
			// Gets the row position and the id of the tapped child view. The map intent is built
			// on zorroHandler, apparently because it calls into CTopWnd.
			public void onClick(final int position,final int id) {
				if (ActivityUtils.isExist2Map())
					ActivityUtils.clearMap2Map();	
				SynoriaApplication.zorroHandler.post(new Runnable() {

					public void run() {
						List<InfoBarItem> list = new ArrayList<InfoBarItem>();
						InfoBarItem infoItem = new InfoBarItem();
						TripDetailBean tripDatail = mList.get(position);
						StaticPOIInfo poiInfo = new StaticPOIInfo();
						poiInfo.m_sStaticName = tripDatail.getM_sStaticName();
						poiInfo.m_nStaticLat = tripDatail.getM_nStaticLat();
						poiInfo.m_nStaticLng = tripDatail.getM_nStaticLng();
						infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
						infoItem.m_strResultText = tripDatail.getName();
						infoItem.m_fx = tripDatail.getPointx();
						infoItem.m_fy = tripDatail.getPointy();
						infoItem.m_OrigPoitype = tripDatail.getM_OrigPoitype();
						infoItem.m_poiRecommendedType = tripDatail.m_poiRecommendedType;
						infoItem.m_poiSponsorType = tripDatail.m_poiSponsorType;
						infoItem.m_strSimpleName = tripDatail.getSimpleName();
						infoItem.m_nSmallPicId = tripDatail.getM_nPicId();
						infoItem.m_nPackageId = tripDatail.getM_nPackageId();
						infoItem.m_sZipFullPath = tripDatail.m_sZipFullPath;
						list.add(infoItem);
						Intent intent = new Intent(TripInfoActivity.this,MapActivity.class);
						intent.setAction("search_result");
						intent.putExtra("InfoBarItem", infoItem);
						intent.putExtra("InfoBarList", (Serializable)list);
						intent.putExtra("mode", 1);
						// Only a tap on the row's content layout asks MapActivity for the full POI
						// view. Other child views open the map without that extra.
						if (id==com.synoria.trip.R.id.contentLayout) {
							intent.putExtra("isShowFullPoi", true);
						}
						intent.putExtra("poiHighLight", 1);
						startActivity(intent);
					}
				});
			
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onItemclick);
		this.findViewById(com.synoria.trip.R.id.trip_view).setOnClickListener(this);
		this.findViewById(com.synoria.trip.R.id.route_plan).setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// Formats the stored trip time with the two pattern constants from DateUtils.
		timeView.setText(DateUtils.longToStr(tripRecordBean.getTripTime(), DateUtils.ZH_TIME_FORMAT_TWO, DateUtils.TIME_FORMAT_TWO));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stops on every resume, so changes made in AddNewTripActivity show up on
		// return.
		initData();
	}
	
	private void initData(){
		SynoriaApplication.zorroHandler.post(new Runnable(){

			public void run() {
				// Runs on zorroHandler, so the database query and the CTopWnd calls stay off the
				// UI thread.
				final List<TripDetailBean> list=OperDb.getInstance().getTripDetailBeans(tripRecordBean.getId());
				int[] tripIds=null;
				// With a null or empty list, tripIds stays null and the ids field keeps whatever
				// value it had before.
				if(list!=null && list.size()>0){
					tripIds=new int[list.size()];
					StringBuffer detailNames = new StringBuffer();
					detailNames.append(list.get(0).getName());
					for (int i = 0; i < list.size(); i++) {
						
						TripDetailBean bean=list.get(i);
						StaticPOIInfo poiInfo = new StaticPOIInfo();
						poiInfo.m_sStaticName = bean.getM_sStaticName();
						poiInfo.m_nStaticLat = bean.getM_nStaticLat();
						poiInfo.m_nStaticLng = bean.getM_nStaticLng();
						detailNames.append("-"+list.get(i).getName());
						// Turns each stop's static name and coordinates into a POI id at the same
						// index as the stop. For example, three stops give a three-element array
						// in trip order.
						tripIds[i]=CTopWnd.GetPoiIDByStaticInfo(poiInfo);
						
					}	
				}
				// Centers the search and the current admin area on the device position. The nearby
				// title is then built from that center's name.
				MPoint point = CTopWnd.GetPosition();
				CTopWnd.SetSearchCenter(point.x, point.y);
				CTopWnd.SetCurAdmin(point.x, point.y);
				String str= Tools.formateString(R.string.sSearchAroundxxx, new String[]{CTopWnd.GetSearchCenterName()});
				final int[] newIds=tripIds;
				// The list and ids are posted to the main-thread handler before SET_NEARBY_TITLE
				// is sent. The handler runs them in order, so mList is already set when the
				// adapter receives it.
				mHandler.post(new Runnable(){

					public void run() {
						mList=list;
						if(newIds!=null){
							ids=newIds;
						}
					}});
				mHandler.sendMessage(mHandler.obtainMessage(SET_NEARBY_TITLE,str));
	
			}});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case com.synoria.trip.R.id.route_plan:
			// An empty trip cannot be routed, so route_plan falls back to the same editor screen
			// that trip_view opens, for this record (tripFlag 2).
			if(mList==null || mList.size()==0){
				Intent mIntent=new Intent(this, AddNewTripActivity.class);
				mIntent.putExtra("parentID", tripRecordBean.getId());
				mIntent.putExtra("tripFlag",2);
				startActivity(mIntent);
				return;
			}
			SynoriaApplication.zorroHandler.post(new Runnable(){

				public void run() {
					boolean isSupport=true;
					int size=mList.size();
					// Stops at the first stop whose coordinates do not support path calculation.
					// For example, with three stops and the second unsupported, the loop breaks at
					// i=1 and a toast is shown instead of the route.
					for(int i=0;i<size;i++){
						TripDetailBean bean=mList.get(i);
						boolean isSupportedPathCalc = CTopWnd.IsPathCalcSupported((float)bean.getPointx(), (float)bean.getPointy());
						if (!isSupportedPathCalc) {
							isSupport=false;
							break;
						}
					}
					if(isSupport){
						// Prepares the map (view style, hidden position icons, trip ids drawn)
						// before MapActivity opens with the "my_trip" action and showRoute set.
						CTopWnd.OnMapViewStyleChanged(3);
						PositionLogic.hideAllIconOnMap();
						CTopWnd.ShowTripOnMap(ids);
						Intent mapintent = new Intent(TripInfoActivity.this, MapActivity.class);
						mapintent.setAction("my_trip");
						mapintent.putExtra("showRoute", true);
						startActivity(mapintent);
					}else{
						mHandler.sendEmptyMessage(NO_SUPPORT_PATH_CALC);
					}
				}});
			break;	
		case com.synoria.trip.R.id.trip_view:
			Intent intent=new Intent(this, AddNewTripActivity.class);
			intent.putExtra("parentID", tripRecordBean.getId());
			intent.putExtra("tripFlag",2);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage can
	 * touch views. It receives posts and messages from the zorroHandler tasks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				// Sets the nearby title and also pushes the freshly loaded mList into the adapter.
				nearbyTitle.setText((String)msg.obj);
				mAdapter.setData(mList);
				break;
			case NO_SUPPORT_PATH_CALC:
				// Dismisses any open progress dialog before the path-calculation toast appears.
				DialogShowLogic.dimissDialog();
				Toast.makeText(TripInfoActivity.this, R.string.sPathCalNotSupprt, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
