/*
 * Runs the map download screen: three tabs for pending, downloaded and updatable maps, a package
 * search box, and a title naming the map under the current position. Native map calls through
 * CTopWnd run as Runnables on SynoriaApplication.zorroHandler, and their results come back to
 * mHandler, which updates views on the thread that created the activity. Downloads start in
 * DownloadingFragment, whether they come from intent extras (once the fragment reports its view
 * loaded), MapUpdateLogic events or search clicks. Shared state lives in SynoriaApplication's
 * static lists and queues, which this class trims and fills. Listeners and the broadcast receiver
 * added in onCreate are removed again in onDestroy.
 */
package com.synoria.worldlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.db.OperDb;
import com.synoria.map.Utils;
import com.synoria.map.adapters.MapDownloadSearchAdapter;
import com.synoria.map.bean.MapUpdateEvent;
import com.synoria.map.fragments.DownloadingFragment;
import com.synoria.map.fragments.MapDownloadBaseSlideTabFragmentActivity;
import com.synoria.map.fragments.MapDownloadedFragment;
import com.synoria.map.logics.LanguageChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.GPSDataDef;
import com.synoria.utils.MathLib;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;
import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.Country;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.download.DownloadUtils;
import com.synoria.worldlist.download.MapUpdateLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class NewMapDownloadActivity extends MapDownloadBaseSlideTabFragmentActivity {

	/**
	 * Read from the "noMap" intent extra. When true, an unzip_done broadcast for a non-TTS city
	 * moves the map to that package and closes this screen.
	 */
	public static boolean noMap = false;

	private boolean isSearchDownload = false;

	public static boolean isAutoStart = false;

	private ListView mSearchResultListView;

	private View llNearbyTitle;
	MapDownloadSearchAdapter adapter;

	private View searchResultView, showCityInfoView;

	private View topDivider;

	private View progressBar;
	private Context mContext;

	private ImageView mClearButton;

	private View searchBtn;
	private PagerSlidingTabStrip slidingTabStrip;
	private EditText searchEdit;

	/**
	 * Written on the zorroHandler thread in onCreate, then read by mapInit when GET_MAPCENTER_ID
	 * reaches mHandler.
	 */
	public static int currentMapId;
	public static int gpsId;

	private MapDownloadedFragment mapDownloadedFragment;
	private MapDownloadedFragment updateFragment;
	private DownloadingFragment downloadingFragment;
	private static Country country;
	Receiver receiver;

	/**
	 * Acts only when the "OldUserReDownload" config value is empty. It stores "1" first so the
	 * check passes once, and it shows the fixed re-download notice only if Tools.isOldVersion
	 * reports an older install.
	 */
	private void showRedownloadTip() {
		String config = Utils.getConfig("OldUserReDownload");
		if (!config.equals("1") && config.length() == 0) {
			Utils.setConfig("OldUserReDownload", "1");
			if (Tools.isOldVersion(SynoriaApplication.getInstance())) {
				Utils.showDialog(this, "更新说明", "亲爱的用户，你好。欢迎更新到最新版的旅图，由于本次旅图对软件和地图做了全面的升级，您的旧版地图需要重新进行下载，给您带来的不便敬请谅解。", false, 0);
			}
		}
	}

	public static Country getCountry() {
		return country;
	}

	/**
	 * Delete events remove the city from the downloading tab. Every other event queues or resumes
	 * the city as if it had been picked on the download page, keeping the event's tour and update
	 * flags.
	 */
	MapUpdateLogic.MapUpdateListener mapUpdateListener = new MapUpdateLogic.MapUpdateListener() {
		@Override
		public void mapUpdate(MapUpdateEvent mapUpdateEvent) {
			int cityId = mapUpdateEvent.getCityId();
			boolean tourData = mapUpdateEvent.isTourData();
			boolean updateMap = mapUpdateEvent.isUpdate();
			boolean isDeleteData = mapUpdateEvent.isDeleteData();
			if (isDeleteData) {
				downloadingFragment.deleteMapDownloadedInfo(cityId);
			} else {
				downloadMapById(cityId, true, tourData, updateMap, false);
			}

		}
	};

	/**
	 * Drops the cached world and shown city lists held in SynoriaApplication, so no list built for
	 * the old language stays in use.
	 */
	LanguageChangeLogic.LanguageChangeListener languageChangeListener = new LanguageChangeLogic.LanguageChangeListener() {
		@Override
		public void onChange() {
			SynoriaApplication.allWordCity = null;
			SynoriaApplication.showWordCity = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		MapUpdateLogic.getInstance().addMapUpdateListener(mapUpdateListener);
		initView();
		checkNewVersion();
		showRedownloadTip();
		setTitleText(getString(R.string.sMapDownload));
		getIntentData();
		fillTab();
		// With a known position, the map-centre package id comes from native code on zorroHandler.
		// Otherwise the last GPS fix stored in OperDb is converted from lat/lon to Mercator and
		// looked up directly.
		if (SynoriaApplication.isPositionSuccess) {
			SynoriaApplication.zorroHandler.post(new Runnable() {
				@Override
				public void run() {
					currentMapId = CTopWnd.GetMapCenterPackageId();
					mHandler.sendEmptyMessage(GET_MAPCENTER_ID);
				}
			});
		} else {
			GPSDataDef gpsData = OperDb.getInstance().getGPSData();
			if (gpsData != null) {
				MPoint mPoint = MathLib.LatLon2Mercat(gpsData.GetLat(), gpsData.GetLong());
				int packageId = CTopWnd.GetPackageIdByPt(mPoint.x, mPoint.y);
				CityItemInfo cityItemInfo = DownloadUtils.getCityItemById(packageId);
				if (cityItemInfo != null) {
					setNearTitleText(getString(R.string.sCurrentMapis) + ": " + cityItemInfo.getmTitle());
				}
			}
			else {
				// The no-location prompt is only scheduled when nothing is downloaded, downloading
				// or queued. The title shows a "getting position" text until a location_success
				// broadcast arrives.
				if (!SynoriaApplication.isPositionSuccess && isShowDownloadMapNote()){
					showNotLocationDialog();
				}
				setNearTitleText(getString(R.string.sGettingCurrentPosition));
			}
		}
		View backView = findViewById(R.id.btnBack);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				if (!getPackageName().equals("com.synoria.wd.sd")) {
				}
			}
		});
		receiver = new Receiver();
		LanguageChangeLogic.addLanguageListener(languageChangeListener);
		// Downloaded cities and installed TTS voices are pruned from the shown list unless the
		// app's package name equals the fixed one.
		if (!getPackageName().equals("com.synoria.wd.sd")) {
			removeDownloadedCity();
			removeDownloadedTTS();
		}
		// The download queue is rebuilt before the receiver is registered, so unzip_done handling
		// runs against a filled queue.
		getDownloadQueue();
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("unzip_done");
		itFilter.addAction("location_success");
		registerReceiver(receiver, itFilter);
	}

	/**
	 * Waits ten seconds on a plain background thread, then sends NOT_LOCATION to mHandler. The
	 * sleep is not cancelled if the activity closes first.
	 */
	public void showNotLocationDialog() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(NOT_LOCATION);
			}
		}).start();
	}

	/**
	 * Implemented by the complete field and passed to DownloadingFragment, which calls it when its
	 * view is loaded.
	 */
	public interface LoadFragmentComplete {
		void loadComplete();
	}

	/**
	 * A download requested through intent extras is started here rather than in onCreate, because
	 * downloadMapById calls list methods of downloadingFragment. A search download always asks for
	 * tour data. A map-page download needs mapPageDownload and uses the intent's isTourData flag.
	 * cityId -1 means no city was requested.
	 */
	LoadFragmentComplete complete = new LoadFragmentComplete() {
		@Override
		public void loadComplete() {

			if (isSearchDownload) {
				if (cityId != -1) {
					downloadMapById(cityId, false, true, false, false);
				}
			} else {
				if (mapPageDownload && cityId != -1) {
					downloadMapById(cityId, false, isTourData, false, true);
				}
			}
		}
	};

	/**
	 * Refreshes the queue first. A city not yet queued, or any map-page request, goes through
	 * listViewClickMethod with the stored DownloadInfo. A map-page request always passes true for
	 * both page flags. An already queued city is toggled through downloadingViewClick, but only in
	 * states 0, 1, 2, 3 or 5. Other states, an unknown id or a null fragment do nothing.
	 */
	private void downloadMapById(int cityId, boolean isFromDownloadPage, boolean isTourData, boolean isUpdate, boolean isFromMapPage) {
		DownloadUtils.initDownloadQueue();

		boolean downloadQueueExist = DownloadUtils.isDownloadQueueExist(cityId);
		if (!downloadQueueExist || isFromMapPage) {
			DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(cityId);
			if (downloadInfo != null) {
				downloadInfo.setUpdateMap(isUpdate);
			}
			if (downloadInfo != null && downloadingFragment != null) {
				if (isFromMapPage) {
					downloadingFragment.listViewClickMethod(0, 0, 0, downloadInfo, true, isTourData, true);
				} else {
					downloadingFragment.listViewClickMethod(0, 0, 0, downloadInfo, isFromDownloadPage, isTourData, false);
				}
			}
		} else {
			int downloadQueuePos = DownloadUtils.getDownloadQueuePos(cityId);
			if (downloadQueuePos != -1) {
				DownloadInfo downloadInfo = SynoriaApplication.downloadQueue.get(downloadQueuePos);
				if (downloadingFragment != null) {
					int downloadState = downloadInfo.getDownloadState();
					if (downloadState == 2 || downloadState == 0 || downloadState == 5 || downloadState == 1 || downloadState == 3) {
						downloadingFragment.downloadingViewClick(downloadInfo);
					}
				}
			}
		}
	}

	/**
	 * Fetches version info only when the network is up and no version info is cached yet.
	 */
	private void checkNewVersion() {
		if (Utils.isNetworkConnected() && SynoriaApplication.apkVersionInfo == null) {
			Tools.setVersionCode(null);
		}
	}

	private void initView() {
		searchBtn = findViewById(R.id.left_image);
		llNearbyTitle = findViewById(R.id.ll_nearby_title);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		progressBar = findViewById(R.id.progress_img);
		mClearButton = (ImageView) findViewById(R.id.ivclearbutton);

		mClearButton.setOnClickListener(onClickListener);

		mSearchResultListView = (ListView) findViewById(com.synoria.trip.R.id.search_result_listview);
		slidingTabStrip = (PagerSlidingTabStrip) findViewById(com.synoria.trip.R.id.slidingTabStrip);
		searchResultView = findViewById(R.id.search_result_layout);
		showCityInfoView = findViewById(com.synoria.trip.R.id.city_layout);
		topDivider = findViewById(com.synoria.trip.R.id.top_divider);
		// The adapter is built over searchBeans itself, so clearing or refilling that list changes
		// what the adapter holds.
		adapter = new MapDownloadSearchAdapter(mContext, searchBeans);
		mSearchResultListView.setAdapter(adapter);
		searchEdit.addTextChangedListener(searchTextWatcher);
		searchEdit.setOnKeyListener(searchEditListener);
		mSearchResultListView.setOnTouchListener(listTouchListener);
		slidingTabStrip.setOnPageChangeListener(listener);
		mSearchResultListView.setOnItemClickListener(onItemClickListener);
	}

	private boolean isClickSearchKey = false;

	/**
	 * Enter is consumed only on key-up. A non-empty query swaps the clear button for the spinner
	 * and searches again, on top of the search the text watcher already started. The keyboard is
	 * hidden even when the text is empty.
	 */
	private View.OnKeyListener searchEditListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				if (!TextUtils.isEmpty(searchEdit.getText())) {
					isClickSearchKey = true;
					mClearButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					searchCityInfo(searchEdit.getText().toString());
				}
				Tools.hideKeyBoard(searchEdit, mContext);
				return true;
			}
			return false;
		}
	};
	/**
	 * Clearing the text fires the text watcher with an empty string, which restores the city view.
	 * The result panel is then hidden and the keyboard reopened for a new query.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.ivclearbutton) {
				searchEdit.setText("");
				Tools.showSoftInput(searchEdit, NewMapDownloadActivity.this);
				searchResultView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Does nothing until downloadingFragment exists. A downloaded package moves the native map to
	 * the package centre at level 6 with mode 0 and angle 0, on zorroHandler, and then clears the
	 * download and map screens. Any other package is queued with tour data, and the screen returns
	 * to the city list with the search text cleared.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			if (downloadingFragment != null) {
				final MapPackageInfoBean searchBean = searchBeans.get(pos);
				if (searchBean.isDownloaded) {
					SynoriaApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
							MPoint mpoint = CTopWnd.GetPackageCenterPt(searchBean.m_nPackageId);
							CTopWnd.SetPosition(mpoint.x, mpoint.y);
							CTopWnd.SetPosStyle(2);
							CTopWnd.SetLevel(6);
							CTopWnd.SetMode(0);
							CTopWnd.SetAngle(0);
							ActivityUtils.clearDownloadAndMap();
						}
					});
				} else {
					int cityId = searchBean.m_nPackageId;
					downloadMapById(cityId, false, true, false, false);
					showCityInfoView.setVisibility(View.VISIBLE);
					searchResultView.setVisibility(View.GONE);
					searchEdit.clearFocus();
					searchEdit.setText("");
					Tools.hideKeyBoard(mContext);
				}
			}

		}
	};

	private float downY;

	/**
	 * Hides the keyboard once a drag exceeds 2 dp from the touch-down point. For example, at a
	 * density of 2 the threshold is 4 px, so moving from y=100 to y=105 hides it. Returning false
	 * lets the list still scroll and receive clicks.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float moveY = event.getY();
					float disY = moveY - downY;
					if (Math.abs(disY) > Tools.dp2Px(mContext, 2)) {
						Tools.hideKeyBoard(searchEdit, mContext);
					}
					break;
			}
			return false;
		}
	};

	private final int SEARCH_SUCCESS = 1;
	private final int GET_MAPCENTER_ID = 2;
	private final int NOT_LOCATION = 3;
	/**
	 * Created with no Looper argument during activity construction, so its messages run on the UI
	 * thread. That lets zorroHandler work hand results back here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SEARCH_SUCCESS:
					// packageInfoBeans is filled on zorroHandler's thread. A copy of it arrives
					// in the message and is copied into searchBeans only here, so the adapter's
					// list changes on this handler's thread.
					searchBeans.clear();
					searchBeans.addAll((List<MapPackageInfoBean>) msg.obj);
					progressBar.setVisibility(View.GONE);
					mClearButton.setVisibility(View.VISIBLE);
					adapter.setData(searchBeans);
					break;
				case GET_MAPCENTER_ID:
					mapInit(currentMapId);
					break;
			}
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		// Every non-empty edit shows the search panel with a spinner, empties the old results and
		// starts a new search. Clearing the text restores the nearby title, the city list and the
		// search icon.
		@Override
		public void afterTextChanged(Editable edit) {
			if (!TextUtils.isEmpty(edit.toString())) {
				searchBtn.setVisibility(View.GONE);
				mClearButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				llNearbyTitle.setVisibility(View.GONE);
				searchResultView.setVisibility(View.VISIBLE);
				showCityInfoView.setVisibility(View.GONE);
				topDivider.setVisibility(View.VISIBLE);
				searchBeans.clear();
				adapter.setData(searchBeans);
				searchCityInfo(searchEdit.getText().toString());
			} else {
				mClearButton.setVisibility(View.GONE);
				llNearbyTitle.setVisibility(View.VISIBLE);
				searchResultView.setVisibility(View.GONE);
				showCityInfoView.setVisibility(View.VISIBLE);
				topDivider.setVisibility(View.GONE);
				searchBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	private List<MapPackageInfoBean> searchBeans = new LinkedList<>();
	/**
	 * Filled and read only inside the zorroHandler Runnable in searchCityInfo.
	 */
	private List<MapPackageInfoBean> packageInfoBeans = new LinkedList<MapPackageInfoBean>();

	/**
	 * For each package found, marks whether it is downloaded and, when a DownloadInfo exists,
	 * copies the tour-downloaded flag for downloaded packages. Empty tourSize or navSize become
	 * "", and both are replaced by the CityItemInfo sizes when that item exists. A fresh ArrayList
	 * copy is sent, so later searches that refill packageInfoBeans do not change the list mHandler
	 * reads.
	 */
	private void searchCityInfo(final String cityName) {
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				MapPackageInfoBean[] mapPackageInfoBeans = CTopWnd.SearchPackageByKeyword(cityName);
				List<MapPackageInfoBean> list = Arrays.asList(mapPackageInfoBeans);
				packageInfoBeans.clear();
				packageInfoBeans.addAll(list);
				for (int i = 0; i < packageInfoBeans.size(); i++) {
					boolean isDownloaded = DownloadUtils.isMapDownloaded(packageInfoBeans.get(i).m_nPackageId);
					DownloadInfo downloadInfoById = DownloadUtils.getDownloadInfoById(packageInfoBeans.get(i).m_nPackageId);
					if (isDownloaded) {
						packageInfoBeans.get(i).isDownloaded = true;
					}
					if (downloadInfoById != null) {
						if (isDownloaded) {
							packageInfoBeans.get(i).isTourDownloaded = downloadInfoById.isTravelDownloaded();
						}
						if (TextUtils.isEmpty(packageInfoBeans.get(i).tourSize)) {
							packageInfoBeans.get(i).tourSize = "";
						}
						if (TextUtils.isEmpty(packageInfoBeans.get(i).navSize)) {
							packageInfoBeans.get(i).navSize = "";
						}
						if (downloadInfoById.getCityItemInfo() != null) {
							packageInfoBeans.get(i).tourSize = downloadInfoById.getCityItemInfo().getTravelNavSize();
							packageInfoBeans.get(i).navSize = downloadInfoById.getCityItemInfo().getNavSize();
						}
					}
				}
				mHandler.sendMessage(mHandler.obtainMessage(SEARCH_SUCCESS, new ArrayList<MapPackageInfoBean>(packageInfoBeans)));
			}
		});
	}

	private boolean mapPageDownload;
	private boolean isTourData;
	private int cityId = -1;
	int currentItem;

	/**
	 * Missing extras fall back to tab 0, no map, no search or map-page download, and cityId -1,
	 * which the complete callback treats as no requested city.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			currentItem = intent.getIntExtra("currentItem", 0);
			noMap = intent.getBooleanExtra("noMap", false);
			isSearchDownload = intent.getBooleanExtra("isSearchDownload", false);
			cityId = intent.getIntExtra("mapId", -1);

			mapPageDownload = intent.getBooleanExtra("mapPageDownload", false);
			isTourData = intent.getBooleanExtra("isTourData", false);
		}
	}


	// 根据地图中心点所在的mapid显示当前地图名称
	private void mapInit(int currentMapId) {
		// Id 0 shows the generic current-area title. An id with no CityItemInfo leaves the title
		// as it was.
		if (currentMapId == 0) {
			setNearTitleText(R.string.sCurrentArea);
		} else {
			CityItemInfo cityItemInfo = DownloadUtils.getCityItemById(currentMapId);
			if (cityItemInfo != null) {
				setNearTitleText(getString(R.string.sCurrentMapis) + ": " + cityItemInfo.getmTitle());
			}
		}
	}

	private List<Fragment> mFragmentList;

	/**
	 * Tab order is fixed: 0 is downloading, 1 is downloaded and 2 is the update page.
	 * onPageSelected relies on positions 1 and 2. DateUtils.isDayNight picks the day or night icon
	 * set, and both sets use the same labels.
	 */
	private void fillTab() {
		mFragmentList = new ArrayList<Fragment>();
		downloadingFragment = new DownloadingFragment();
		downloadingFragment.setIsMapPageClickDownload(mapPageDownload);
		downloadingFragment.setLoadViewComplete(complete);
		mFragmentList.add(downloadingFragment);
		mapDownloadedFragment = new MapDownloadedFragment();
		mFragmentList.add(mapDownloadedFragment);
		updateFragment = new MapDownloadedFragment();
		updateFragment.isUpdatePage(true);
		mFragmentList.add(updateFragment);
		if (DateUtils.isDayNight()) {
			setFragmentTabs(mFragmentList, new int[]{R.drawable.selector_map_download_unfinished, R.drawable.selector_map_download_finished, R.drawable.selector_map_download_toupdate}, new int[]{R.string.sUnDownloaded, R.string.sDownloaded, R.string.sToUpdate}, 0);
		} else {
			setFragmentTabs(mFragmentList, new int[]{R.drawable.selector_map_download_unfinished_night, R.drawable.selector_map_download_finished_night, R.drawable.selector_map_download_toupdate_night}, new int[]{R.string.sUnDownloaded, R.string.sDownloaded, R.string.sToUpdate}, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reselects the tab from the "currentItem" extra on every resume, so returning to this
		// screen always shows that tab.
		setSelectedItem(currentItem);
	}

	private boolean isFlushUpdatePage = false;

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(final int position) {

			// The keyboard is hidden 200 ms after the page change, through mHandler, rather than
			// at once.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Tools.hideKeyBoard(searchEdit, mContext);
				}
			}, 200);

			Fragment fragment = mFragmentList.get(position);
			if (fragment instanceof MapDownloadedFragment) {
				// This branches on the selected position. For the update tab,
				// the first selection only sets isFlushUpdatePage. Later selections refresh the
				// list.
				if (position == 2) {
					if (isFlushUpdatePage) {
						updateFragment.flushListView();
					} else {
						isFlushUpdatePage = true;
					}
				} else if (position == 1) {
					mapDownloadedFragment.flushListView();
				}
			} else if (fragment instanceof DownloadingFragment) {//待下载列表
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * TTS ids are added through DownloadUtils and the downloading tab is redrawn. City ids are put
	 * back at their stored state, country and city positions in showWordCity. If cityPos is larger
	 * than the list size it is appended instead. For example, with 3 cities, cityPos 5 appends and
	 * cityPos 1 inserts at index 1.
	 */
	public void addDataToCity(DownloadInfo downloadInfo) {
		int cityId = downloadInfo.getCityId();
		if (DownloadUtils.isTTSId(cityId)) {
			DownloadUtils.addTTSItemInfo(mContext, downloadInfo.getCityId());
			downloadingFragment.flushView();
		} else {
			int statePos = downloadInfo.getStatePos();
			int countryPos = downloadInfo.getCountryPos();
			int cityPos = downloadInfo.getCityPos();
			int cityListSize = SynoriaApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().size();
			if (cityPos > cityListSize) {
				SynoriaApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(downloadInfo.getCityItemInfo());
			} else {
				SynoriaApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).getCityItemInfoList().add(cityPos, downloadInfo.getCityItemInfo());
			}
		}
	}

	/**
	 * Skipped entirely while allWordCity is null. Otherwise each downloaded map id still present
	 * in the city data is removed from showWordCity.
	 */
	public void removeDownloadedCity() {
		ArrayList<Integer> downloadedMapIdList = Tools.GetDownloadedMaplist();

		for (int i = 0; i < downloadedMapIdList.size(); i++) {
			DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(downloadedMapIdList.get(i));
			if (SynoriaApplication.allWordCity != null) {
				if (DownloadUtils.isCityIsExist(downloadInfo.getCityId())) {
					removeItemById(downloadInfo.getCityId());
				}
			}
		}
	}

	/**
	 * Works only when showWordCity has exactly five states, and edits the country list of state 4.
	 * An available Chinese, English or French voice removes the country with id -2, -4 or -5
	 * respectively.
	 */
	public void removeDownloadedTTS() {
		boolean isChineseTTS = Tools.isTTSAvailable("Chinese");
		boolean isEnglishTTS = Tools.isTTSAvailable("English");
		boolean isFranceTTS = Tools.isTTSAvailable("French");
		if (SynoriaApplication.showWordCity != null&&SynoriaApplication.showWordCity.getStateList().size()==5) {
			if (isChineseTTS) {
				for (int i = 0; i < SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().size(); i++) {
					if (SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().get(i).getCountryId() == -2) {
						SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().remove(i);
					}
				}
			}
			if (isEnglishTTS) {
				for (int i = 0; i < SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().size(); i++) {
					if (SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().get(i).getCountryId() == -4) {
						SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().remove(i);
					}
				}
			}

			if (isFranceTTS) {
				for (int i = 0; i < SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().size(); i++) {
					if (SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().get(i).getCountryId() == -5) {
						SynoriaApplication.showWordCity.getStateList().get(4).getCountryList().remove(i);
					}
				}
			}
		}
	}

	/**
	 * Walks every state, country and city in showWordCity and removes each city whose id matches.
	 * The list size is read again on each pass because a removal shrinks it.
	 */
	private void removeItemById(int cityid) {
		if (SynoriaApplication.showWordCity != null) {
			for (int i = 0; i < SynoriaApplication.showWordCity.getStateList().size(); i++) {
				for (int j = 0; j < SynoriaApplication.showWordCity.getStateList().get(i).getCountryList().size(); j++) {
					for (int k = 0; k < SynoriaApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size(); k++) {
						if (k < SynoriaApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().size()) {
							if (SynoriaApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().get(k).getmCityID() == cityid) {
								SynoriaApplication.showWordCity.getStateList().get(i).getCountryList().get(j).getCityItemInfoList().remove(k);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A missing "cityId" extra reads as -3. location_success updates the title only for ids that
	 * have a DownloadInfo with a CityItemInfo. unzip_done is matched by suffix.
	 */
	class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final int cityId = intent.getIntExtra("cityId", -3);
			if (action.equals("location_success")) {
				DownloadInfo localInfo = DownloadUtils.getDownloadInfoById(cityId);
				if (localInfo != null) {
					CityItemInfo cityItemInfo = localInfo.getCityItemInfo();
					if (cityItemInfo != null) {
						mapInit(cityId);
					}
				}
			} else if (action.endsWith("unzip_done")) {
				if (noMap) {
					if (cityId != -1) {
						if (!DownloadUtils.isTTSId(cityId)) {
							// Moving the map is posted to zorroHandler and finish runs straight
							// away, so the activity closes without waiting for the native calls.
							// With a known position the map is placed at the package centre.
							// Without one, the centre is saved as GPS data stamped with the
							// current time.
							SynoriaApplication.zorroHandler.post(new Runnable() {
								@Override
								public void run() {
									MPoint mpoint = CTopWnd.GetPackageCenterPt(cityId);

									if (SynoriaApplication.isPositionSuccess) {

										CTopWnd.SetPosition(mpoint.x, mpoint.y);
										CTopWnd.SetPosStyle(2);
									} else {
										CTopWnd.SetSaveGPSData(true, System.currentTimeMillis(), 0, 0f, 0f, 0f, mpoint.x, mpoint.y, false, false, 0);
									}
								}
							});
							finish();
						}
					}
				}
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate. The listener removals below pair with the adds
		// there, so the singleton listener lists stop holding this activity.
		unregisterReceiver(receiver);
		receiver = null;
		if (languageChangeListener != null) {
			LanguageChangeLogic.removeLanguageListener(languageChangeListener);
		}
		listener = null;
		if (mapUpdateListener != null) {
			MapUpdateLogic.getInstance().removeMapUpdateListener(mapUpdateListener);
			mapUpdateListener = null;
		}
		if (complete != null) {
			complete = null;
		}
	}

	/**
	 * Rebuilds the shared queues from the saved download data. Sizes are copied from the current
	 * DownloadInfo for the same id, so every saved city id must resolve to a non-null
	 * DownloadInfo. States 9 and 12 are kept and every other state becomes 2. For example, a saved
	 * state of 5 is requeued as 2. TTS entries go to the TTS queue and all others to the map
	 * queue.
	 */
	private void getDownloadQueue() {
		DownloadUtils.initDownloadQueue();
		List<DownloadInfo> downloadData = DownloadUtils.getDownloadData();
		for (int i = 0; i < downloadData.size(); i++) {
			DownloadInfo downloadInfo = downloadData.get(i);
			DownloadInfo mapInfo = DownloadUtils.getDownloadInfoById(downloadData.get(i).getCityId());
			downloadInfo.setTourMapSize(mapInfo.getTourMapSize());
			downloadInfo.setNavMapSize(mapInfo.getNavMapSize());
			downloadInfo.getCityItemInfo().setTravelNavSize(mapInfo.getTourMapSize());
			downloadInfo.getCityItemInfo().setNavSize(mapInfo.getNavMapSize());
			if (downloadInfo.getDownloadState() == 9) {
				downloadInfo.setDownloadState(9);
			} else if (downloadInfo.getDownloadState() == 12) {
				downloadInfo.setDownloadState(12);
			} else {
				downloadInfo.setDownloadState(2);
			}
			if (downloadInfo.isTTS()) {
				com.synoria.worldlist.download.DownloadUtils.addTTSDownloadQueue(downloadInfo);
			} else {
				com.synoria.worldlist.download.DownloadUtils.addDownloadQueue(downloadInfo);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public interface VersionCallBack {
		void setVersion(boolean isGetNewVersion);
	}

	/**
	 * Returns true only when there are no downloaded maps, no entries in the downloading list and
	 * no saved download data.
	 */
	public boolean isShowDownloadMapNote(){

		if (Tools.GetDownloadedMaplist().size() > 0 || (SynoriaApplication.downloadingList != null && SynoriaApplication.downloadingList.size() > 0) || com.synoria.worldlist.download.DownloadUtils.getDownloadData().size() > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Plain holder pairing a city id with a map version number, with public fields and matching
	 * accessors.
	 */
	public static class MapVersionInfo {
		public int cityId;
		public int mapVersion;

		public int getCityId() {
			return cityId;
		}

		public void setCityId(int cityId) {
			this.cityId = cityId;
		}

		public int getMapVersion() {
			return mapVersion;
		}

		public void setMapVersion(int mapVersion) {
			this.mapVersion = mapVersion;
		}
	}
}
