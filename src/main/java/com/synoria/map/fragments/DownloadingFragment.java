/*
 * Lists map and voice-package (TTS) downloads as rows above an expandable city list, and moves
 * each row through the download, pause, waiting, unzip and completion states. The queues, waiting
 * lists and in-flight lists are static fields on the application class, so they outlive this
 * fragment. The code here changes them and then calls showState to redraw the matching row.
 * Progress reaches the rows through a DownloadLogic listener, and other state changes arrive
 * through a broadcast receiver that lives from onCreateView to onDestroyView. Tapping a city
 * builds a DownloadInfo, adds a row and removes the city from the list. The download then starts
 * at once, waits behind the current download, or waits behind a base-package download.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.map.SplashActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.bean.MapDownloadEvent;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SelectDownloadMapDialog;
import com.synoria.worldlist.CustomListView;
import com.synoria.worldlist.ExpandListViewAdapter;
import com.synoria.worldlist.ExpandleListViewCallback;
import com.synoria.worldlist.ListViewClickCallback;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.cityinfo.CityItemInfo;
import com.synoria.worldlist.cityinfo.Country;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.cityinfo.State;
import com.synoria.worldlist.cityinfo.WordCity;
import com.synoria.worldlist.download.DownloadLogic;
import com.synoria.worldlist.download.DownloadTTSService;
import com.synoria.worldlist.download.DownloadUtils;
import com.synoria.worldlist.download.MapDownloadService;
import com.synoria.worldlist.download.UnzipBasePakcageThread;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Passed to the adapter as both callbacks. Group taps come in through expandleListViewClickPos and
 * city taps through listViewClickBack. Every method that touches rows relies on context and the
 * views, and onCreateView sets both.
 */
public class DownloadingFragment extends Fragment implements ExpandleListViewCallback, ListViewClickCallback{

	/**
	 * Intent action strings that the receiver compares against. initReceiver registers most of
	 * them. PAUSE_DOWNLOAD is only sent from here and is not registered.
	 */
	public static final String DOWNLOAD_SUCCESS = "download_success";
	public static final String UNZIP_ACTION = "unzip_loading";
	public static final String UNZIP_DONE_ACTION="unzip_done";
	public static final String UNZIP_ERROR = "unzip_error";
	public static final String FLUSH_DOWNLOAD_SATATE="flush_download_state";
	public static final String DOWNLOAD_ERROR = "download_error";
	public static final String INTERNET_AVAILABLE="internet_available";
	public static final String INTERNET_INAVAILABLE="internet_inavailable";
	public static final int NOTIFICATION_ID = 6;
	/** 待解压*/
	public static final int UNZIP = 9;
	/** 正在解压*/
	public static final int UNZIPING = 10;
	/** 解压完成*/
	public static final int UNZIDONE = 11;
	/** 解压过程中出错*/
	public static final int UNZIPERROR = 12;
	/** 下载完成*/
	public static final int COMPLETE_DONE = 13;
	/** 检测当前版本是最新版本 */
	public static final int IS_NEW_VERSION = 14;
	/** 检测当前版本不是最新版本 */
	public static final int NOT_NEW_VERSION = 15;
	/** 地图中心*/
	public static final int MAP_CENTER = 1;
	/**开始下载map*/
	public static final String MAP_DOWNLOADING = "start_download";
	/**下载失败自动开始下载*/
	public static final String FAILED_AUTO_DOWNLOAD = "failed_auto_download";
	/** base包的id*/
	public static final int BASEPACKAGE_ID = -1;
	/**TTS中文的ID*/
	public static final int CHINAESE_TTS_ID = -2;
	/**TTS英语的ID*/
	public static final int ENGLISH_TTS_ID = -4;
	/**TTS法语的ID*/
	public static final int FRENCH_TTS_ID = -5;
    /**暂停下载广播*/
	public static final String PAUSE_DOWNLOAD = "pause_download";
	/**
	 * Checked once, at the end of onCreateView, after the rows, the list pruning and the receiver
	 * are in place. It is only invoked if it was set before that point.
	 */
	public NewMapDownloadActivity.LoadFragmentComplete loadViewComplete;
	public static final String DOWNLOAD_BASE_PACKAGE="download_basepackage";
	public static final int UPLOADING = 16;
	/**提示定位成功*/
	public static final String LOCATION_SUCCESS="location_success";
	/** Context.RECEIVER_NOT_EXPORTED (API 33) */
	private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;
	/**
	 * Has effect only when called before onCreateView runs, because that is the one place the
	 * callback is read.
	 */
	public void setLoadViewComplete(NewMapDownloadActivity.LoadFragmentComplete loadViewComplete) {
		this.loadViewComplete = loadViewComplete;
	}

	/**
	 * Per-entry states kept on each DownloadInfo. They share a single int space with UNZIP through
	 * UNZIDONE (9–12) and COMPLETE_DONE (13), so the one switch in showState can draw any of them.
	 */
	public static final int DOWNLOAD_STATE_DEFAULT = 0; // 默认
	public static final int DOWNLOAD_STATE_DOWNLOADING = 1; // 下载中
	public static final int DOWNLOAD_STATE_PAUSE = 2; // 暂停中
	public static final int DOWNLOAD_STATE_WAITING = 3; // 等待下载
	public static final int DOWNLOAD_STATE_COMPLETE = 4; // 下载完成
	public static final int DOWNLOAD_STATE_ERROR = 5; // 下载失败
	public static final int DOWNLOAD_STATE_INTERNET_ERROR = 6; // 网络错误暂停
	public static final int DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE = 7; // 网络错误暂停
	public static final int DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE = 8; // 网络错误暂停


	/**
	 * removeNoGPSNote detaches this view from downloadingLayout and records that a download has
	 * started. While the field is null, that call does nothing.
	 */
	public View noGpsView;
	public static float basePackageSize = 25;
	private Context context;
	private LinearLayout downloadingLayout;
	private ExpandableListView cityListView;
	private ExpandListViewAdapter cityListViewAdapter;
	/**
	 * Last country chosen through either list callback. It is static so getCountry can return it
	 * without an instance, and it stays set after this fragment is destroyed.
	 */
	private static Country country;
	private DownloadMapReceiver receiver;
	/**TTS容器是否已添加*/
	private boolean isTTSContainerAdd = false;
	/**判断是否显示basePackage的标志*/
	private boolean isShowBasePackage = false;
	/**是否显示当前Map 的标志*/
	private boolean isShowCurrentMap = false;
	/**
	 * Package id at the map centre. The zorroHandler task in onCreateView sets it, and it is
	 * replaced when a DOWNLOAD_BASE_PACKAGE or LOCATION_SUCCESS broadcast carries a different id.
	 * It stays 0 until the first lookup returns, and the centre-message handler skips the value 0.
	 */
	private int currentId;
	/**
	 * Formatted sizes from the most recent progress callback. The TTS and map branches of the
	 * listener both use them.
	 */
	private String currentMb;
	private String totalMb;

	/**
	 * Created on the first TTS addView and placed in downloadingLayout at that moment. TTS rows
	 * therefore stay grouped together, while later map rows go after the container.
	 */
	private LinearLayout ttsViewContainer;
	/**
	 * Kept so removeDownloadedMap can remove an installed language's row by its fixed TTS id.
	 */
	private View chineseTTSView;
	private View englishTTSView;
	private View frenchTTSView;
	/**
	 * Row for the base package (id -1). It is removed once the base package is installed or its
	 * unzip finishes.
	 */
	private View baseView;
    private DownloadInfo currentDownloadInfo;
	/**
	 * Y position at the last ACTION_DOWN. The touch listener compares move positions against it.
	 */
	private float downY;
	/**
	 * The same object as showWordCity, not a copy. Removing or inserting city items here edits the
	 * application-wide tree that the adapter also reads.
	 */
	private static WordCity city;
	/**
	 * Positions from the most recent list tap, written by both click paths.
	 */
	private int statePosPos;
	private int countryPosPso;
	private int cityPosPos;
	/**
	 * When true before the map-centre message is handled, the centre map row is not added.
	 */
	boolean isMapClickDownload = false;

	/**
	 * A Handler made with no arguments uses the looper of the thread that constructs the fragment.
	 * The centre lookup therefore runs on zorroHandler, while the row it creates is built back on
	 * this thread.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
	          switch (msg.what) {
	          case MAP_CENTER:
	        	  // currentId is written just before the message is sent, so 0 here means the
	        	  // centre lookup returned no package.
	        	  if(currentId != 0){
	        		  DownloadUtils.initDownloadQueue();
	  					// Adds a DEFAULT-state row for the centre map only when it is not
	  					// installed, not already queued, and not a map-page click. Passing
	  					// isAddDownloadQueue as true also appends the entry to downloadQueue.
	  					if(!Tools.IsMapDownloaded(currentId) &&  !DownloadUtils.isDownloadQueueExist(currentId) && !isMapClickDownload){
	  					currentDownloadInfo = DownloadUtils.getDownloadInfoById(currentId);
			            	currentDownloadInfo.setDownloadState(DOWNLOAD_STATE_DEFAULT);
			            	addView(currentDownloadInfo,true,false,false);
			            }
	  					if(SynoriaApplication.isPositionSuccess && !isMapClickDownload){
	  					}
	        	  }
					break;
	         default:
				break;
	          }
			}
		};

		/**
		 * Registered with DownloadLogic in onCreateView and removed in onDestroyView. TTS ids and
		 * map ids are handled separately. Both branches store the raw byte counts, then update the
		 * row's status text, size text and progress bar when a row view is attached.
		 */
		DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {

			@Override
			public void loading(int cityId, long current, long total,String time) {
				  // The division happens before the cast, so byte counts above the int range still
				  // fit. For example, 5,242,880 bytes becomes 5120 KB before formatting.
				  currentMb = UnitConvert.getFileSizeStr((int)(current/1024), true);
					 totalMb = UnitConvert.getFileSizeStr((int)(total/1024), true);
					 // TTS progress is applied to the entry's position in ttsDownloadQueue. Ids
					 // not in that queue are ignored.
					 if(DownloadUtils.isTTSId(cityId)){
						 int ttsPos = DownloadUtils.getTTSDownloadPos(cityId);
						 if(ttsPos != -1){
						 // Stores raw byte counts on the entry so a later showState can redraw the
						 // row with the same numbers.
						 SynoriaApplication.ttsDownloadQueue.get(ttsPos).getCityItemInfo().setCompleteSize(current);
						 SynoriaApplication.ttsDownloadQueue.get(ttsPos).getCityItemInfo().setTotalSize(total);
						 DownloadInfo info =  SynoriaApplication.ttsDownloadQueue.get(ttsPos);
			        	  View view = info.getView();
			        	  if(info != null && view != null){
						TextView downloading_state_text = (TextView) view.findViewById(R.id.downloading_state_text);
			        	  TextView downloading_size_text = (TextView) view.findViewById(R.id.downloading_size_text);
			        	  TextView downloading_remain_time_text = (TextView) view.findViewById(R.id.downloading_remain_time_text);
			        	  downloading_remain_time_text.setText(time);
			        	  if(downloading_state_text != null && downloading_size_text != null){
			        	  downloading_state_text.setText(getDownloadString(com.common.utils.R.string.sDownloading));
			        	  downloading_size_text.setText(currentMb +"/"+totalMb) ;
			        	  downloading_size_text.setVisibility(View.VISIBLE);
			        	  ProgressBar downloading_progressbar = (ProgressBar) view.findViewById(R.id.downloading_progressbar);
			        	  downloading_progressbar.setVisibility(View.VISIBLE);
			        	  // The bar works in KB so that byte totals fit in an int. For example, a
			        	  // total of 5,242,880 bytes gives a max of 5120, and a current of
			        	  // 2,621,440 gives a progress of 2560, which is half full.
			        	  downloading_progressbar.setMax((int) (total/1024));
			        	  downloading_progressbar.setProgress((int)(current/1024));
			        	  }
			        	}
			        }
			}
					 else{
					// Map progress is applied to the entry at this id's position in downloadQueue.
					// An id that is not queued is ignored.
					int pos = DownloadUtils.getDownloadQueuePos(cityId);
					if(pos != -1){
						DownloadInfo info =  SynoriaApplication.downloadQueue.get(pos);
						if(info != null){
							 // Any progress event marks the stored entry DOWNLOADING, so a later
							 // tap on the row pauses it instead of starting it again.
							 if(SynoriaApplication.downloadQueue.get(pos).getDownloadState() != DOWNLOAD_STATE_DOWNLOADING){
								 SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
							 }
							 // Both strings are built from the sizes stored before this callback
							 // writes the new ones. They therefore show the previous callback's
							 // values, and only the connecting branch below uses them.
							 String infoTotalMb = UnitConvert.getFileSizeStr((int)(info.getCityItemInfo().getTotalSize()/1024), true);
							 String completeMb = UnitConvert.getFileSizeStr((int)(info.getCityItemInfo().getCompleteSize()/1024), true);
		    	  // The new byte counts are written only while pos still falls inside the queue.
		    	  if(pos<SynoriaApplication.downloadQueue.size()){
					SynoriaApplication.downloadQueue.get(pos).getCityItemInfo().setCompleteSize(current);
					SynoriaApplication.downloadQueue.get(pos).getCityItemInfo().setTotalSize(total);
		    	  }
				View view = info.getView();
					if(view != null){
						TextView downloading_state_text = (TextView) view.findViewById(R.id.downloading_state_text);
				        	  TextView downloading_size_text = (TextView) view.findViewById(R.id.downloading_size_text);
				        	  downloading_size_text.setVisibility(View.VISIBLE);
				        	  TextView downloading_remain_time_text = (TextView) view.findViewById(R.id.downloading_remain_time_text);
				        	  downloading_remain_time_text.setVisibility(View.VISIBLE);
				        	  downloading_remain_time_text.setText(time);
				        	  // While both values are under 2000 bytes, the row shows "connecting"
				        	  // with the previous sizes, for example current 0 and total 0 at the
				        	  // start of a transfer. Once either value reaches 2000, the normal
				        	  // progress text and bar take over.
				        	  if(current<2000 && total< 2000){
								  downloading_state_text.setText(context.getString(com.common.utils.R.string.connecting));
								  downloading_size_text.setText(completeMb +" / "+ infoTotalMb);
							  }else{
								  downloading_state_text.setText(getDownloadString(com.common.utils.R.string.downloading) + " ");
								  downloading_size_text.setText(currentMb +"/"+totalMb) ;
								  ProgressBar downloading_progressbar = (ProgressBar) view.findViewById(R.id.downloading_progressbar);
								  downloading_progressbar.setVisibility(View.VISIBLE);
								  downloading_progressbar.setMax((int) (total/1024));
								  downloading_progressbar.setProgress((int)(current/1024));
							  }
						}
					  }
				    }
			      }
			}
		};

		/**
		 * 滑动列表时隐藏键盘
		 */
		private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
			// Hides the keyboard once a vertical drag passes 2 dp. It returns false so the list
			// still scrolls and receives its clicks.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					float moveY = event.getY();
					float disY = moveY - downY;
					if(Math.abs(disY) > Tools.dp2Px(context, 2)){
						Tools.hideKeyBoard(context);
					}
				}
				return false;
			}
		};


	/**
	 * The map-centre message reads this flag. It only suppresses the centre row if it is set
	 * before that message is handled.
	 */
	public void setIsMapPageClickDownload(boolean isMapClickDownload){
		this.isMapClickDownload = isMapClickDownload;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map_downloading, container, false);

		// The receiver object is created here but is registered only by initReceiver, near the end
		// of this method.
		receiver = new DownloadMapReceiver();
		// initView assigns context, so every call below that uses context must come after it.
		initView(rootView);
		// The centre package id is read on zorroHandler's thread and then handed to handler. The
		// row is therefore added on the handler's thread, and possibly after the rest of
		// onCreateView has finished.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				int id = CTopWnd.GetMapCenterPackageId();
				Message msg = handler.obtainMessage();
				msg.what = MAP_CENTER;
				currentId = id;
				handler.sendMessage(msg);
			}
		});

		// The adapter shows the shared city tree. Cities that are already queued are removed from
		// that tree a few lines below.
		city = SynoriaApplication.showWordCity;
		cityListViewAdapter = new ExpandListViewAdapter(context,city,this,this);
		cityListView.setAdapter(cityListViewAdapter);
		// One row is built for each queued map and TTS entry before the tree is pruned, so rows
		// appear even for cities no longer listed.
		addDownloadingView();

		// Progress callbacks can update rows from this point on, since every queued entry now has
		// a view attached.
		DownloadLogic.getInstance().setDownloadListener(downloadingListener);

		// Each queued map is removed from the selectable list so it cannot be picked twice.
		// Deleting a download puts it back through addCityItem.
		for(int i = 0; i < SynoriaApplication.downloadQueue.size(); i++){
			removeCityItemById(SynoriaApplication.downloadQueue.get(i).getCityId());
		}
		// Queued TTS packages are removed from the TTS group of the tree in the same way.
		if(SynoriaApplication.ttsDownloadQueue != null){
			for(int i = 0; i < SynoriaApplication.ttsDownloadQueue.size(); i++){
				removeTTSItem(SynoriaApplication.ttsDownloadQueue.get(i).getCityId());
			}
		}

		initReceiver();

		if(loadViewComplete != null){
			loadViewComplete.loadComplete();
		}
		return rootView;
	}

	/**
	 * Starts the centre map automatically only when Wi-Fi is up, Wi-Fi auto-download is enabled,
	 * the position is known and a centre entry exists. It also sets the application's
	 * auto-download flag. An entry in DEFAULT state is clicked every time. Any other state is
	 * clicked only when isComeInto is false, and that click toggles it through
	 * downloadingViewClick.
	 */
	public  void autoDownload(boolean isComeInto) {
		if(Utils.isWifiOk() && SettingUtil.getInstance().isWifiAutoState()
				 && SynoriaApplication.isPositionSuccess
                && currentDownloadInfo != null){
			SynoriaApplication.bMapActivityAutoDownload = true;
			// The centre map must already be in downloadQueue, which addView arranges. Otherwise
			// nothing starts.
			if(DownloadUtils.getDownloadQueuePos(currentDownloadInfo.getCityId()) != -1){
				DownloadInfo info =DownloadUtils.getDownloadInfo(currentDownloadInfo.getCityId());
				if(info.getDownloadState() ==DOWNLOAD_STATE_DEFAULT){
					downloadingViewClick(currentDownloadInfo);
				}else{
					if(!isComeInto){
							downloadingViewClick(currentDownloadInfo);
						}
					}
				}
			}

	}

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadingFragment.DOWNLOAD_SUCCESS);
		intentFilter.addAction(DownloadingFragment.UNZIP_ACTION);
		intentFilter.addAction(DownloadingFragment.UNZIP_DONE_ACTION);
		intentFilter.addAction(DownloadingFragment.UNZIP_ERROR);
		intentFilter.addAction(DownloadingFragment.INTERNET_AVAILABLE);
		intentFilter.addAction(DownloadingFragment.INTERNET_INAVAILABLE);
		intentFilter.addAction(DownloadingFragment.FLUSH_DOWNLOAD_SATATE);
		intentFilter.addAction(DownloadingFragment.DOWNLOAD_ERROR);
		intentFilter.addAction(DownloadingFragment.FAILED_AUTO_DOWNLOAD);
		intentFilter.addAction(DownloadingFragment.LOCATION_SUCCESS);
		intentFilter.addAction(DownloadingFragment.DOWNLOAD_BASE_PACKAGE);
		// From API 33 the receiver is registered with the local not-exported flag, so it does not
		// take these actions from other apps. Older releases use the two-argument form.
		if(Build.VERSION.SDK_INT >= 33){
			context.registerReceiver(receiver,intentFilter,RECEIVER_NOT_EXPORTED_FLAG);
		}else{
			context.registerReceiver(receiver,intentFilter);
		}
	}

	/**
	 * True only when no map is installed, none is in flight, no download data is stored and no
	 * download has ever been started.
	 */
	public boolean isShowDownloadMapNote(){
		return Tools.GetDownloadedMaplist().size() <= 0 && (SynoriaApplication.downloadingList == null ||
				SynoriaApplication.downloadingList.size() <= 0) &&  DownloadUtils.getDownloadData().size() <= 0
				&&  !SettingUtil.getInstance().isHaveStartDownload();
	}
	private void initView(View rootView) {
		// context is the hosting Activity, and showState casts it back to Activity for theme
		// lookups.
		context = getActivity();
		cityListView = (ExpandableListView) rootView.findViewById(R.id.downloading_expand_listView);
		cityListView.setGroupIndicator(null);
		// Every download row lives in this layout, which becomes the list header, so the rows
		// scroll together with the city list.
		downloadingLayout= new LinearLayout(context);
		downloadingLayout.setOrientation(LinearLayout.VERTICAL);
		if(isShowDownloadMapNote()){
		}
		// The header is added in initView, before onCreateView sets the adapter. Older ListView
		// versions do not accept a header added after an adapter.
		cityListView.addHeaderView(downloadingLayout);
		cityListView.setOnTouchListener(listTouchListener);
		// A group tap only hides the keyboard. Returning false keeps the default expand and
		// collapse.
		cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Tools.hideKeyBoard(context);
				return false;
			}
		});
	}

	/**
	 * Map rows pass isAddDownloadQueue as true, which links the existing queue entry to its new
	 * row. TTS rows pass false so the TTS queue is left alone. TTS rows are added only when
	 * downloadQueue is non-null.
	 */
	private void addDownloadingView() {
		if(SynoriaApplication.downloadQueue != null){
			  for(int i = 0; i < SynoriaApplication.downloadQueue.size(); i++){
				 DownloadInfo info = SynoriaApplication.downloadQueue.get(i);
				 addView(info,true,false,false);
			  }
			  if(SynoriaApplication.ttsDownloadQueue != null){
			    for(int k = 0; k < SynoriaApplication.ttsDownloadQueue.size(); k++){
			    	addView(SynoriaApplication.ttsDownloadQueue.get(k),false,true,false);
			    }
			  }
		   }
	}

	/**
	 * Inflates one download row, gives it the city id as its view id, and links it to info. When
	 * asked, it also links the row to the matching downloadQueue entry or appends info to that
	 * queue. It fills in the text and state and wires the tap and long-press handlers. TTS rows go
	 * into ttsViewContainer and all other rows go into downloadingLayout. It returns the new row.
	 */
	public View addView(DownloadInfo info,boolean isAddDownloadQueue,boolean isTTS,
			boolean isAddTTSDownloadQueue){
			View listObjView = LayoutInflater.from(context).inflate(R.layout.item_download_downloading_layout, null);
			// pos is read before initDownloadQueue runs. It decides below whether the stored entry
			// is relinked or info is appended.
			int pos = DownloadUtils.getDownloadQueuePos(info.getCityId());
			DownloadUtils.initDownloadQueue();
			// The view id equals the city id, including the negative base and TTS ids.
			// isViewExist, getViewById, removeDownloadingView and the id check in showState all
			// depend on this.
			listObjView.setId(info.getCityId());
			 if(info.getCityId() == BASEPACKAGE_ID){
				   isShowBasePackage = true;
				   baseView = listObjView;
			   }
			   // Marks info as the centre entry that autoDownload uses and that onPause may drop.
			   if(info.getCityId() == currentId){
				   isShowCurrentMap = true;
				   currentDownloadInfo = info;
			   }
			   info.setView(listObjView);
			   if(isAddDownloadQueue){
				    // If the entry is already queued, only its view is replaced, so its state and
				    // sizes are kept. Otherwise info itself is appended to the queue.
				    if(pos != -1){
				    	SynoriaApplication.downloadQueue.get(pos).setView(listObjView);
				    }else {
				    	DownloadUtils.addDownloadQueue(info);
				    }
			   }
			   showViewMsg(info);
			   showState(info);
			   listObjView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no network, the tap only shows a toast. TTS rows toggle through
						// clickTTSView. Map rows need apkVersionInfo. When it is missing, the
						// version is fetched and, on success, the same tap is replayed: the base
						// package goes to clickBaseView and other maps to downloadingViewClick.
						if(!netWorkJudge()){
							Toast.makeText(context, getDownloadString(com.common.utils.R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
						}else{
							if(info.isTTS()){
								clickTTSView(info);
							}else{
							if(SynoriaApplication.apkVersionInfo == null){
								Toast.makeText(context,getDownloadString(com.common.utils.R.string.sGettingDownloadInfo),Toast.LENGTH_SHORT).show();
								Tools.setVersionCode(new NewMapDownloadActivity.VersionCallBack() {
									@Override
									public void setVersion(boolean success) {
										if(success){
										if(info.getCityId() == BASEPACKAGE_ID){
											clickBaseView(info);
										}else{
											downloadingViewClick(info);
										}
									}else{
											Toast.makeText(context, getDownloadString(com.common.utils.R.string.sGetDownloadInfoFail), Toast.LENGTH_SHORT).show();
										}
								}
							});
						}else{
								if(info.getCityId() == BASEPACKAGE_ID){
								clickBaseView(info);
							}else{
								downloadingViewClick(info);
								}
							}
					  }
				   }
				}
			 });
         listObjView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				boolean consumed = false;
				// A long press during unzipping is not consumed, so no dialog opens. In any other
				// state, a dialog offers pause or start, delete, and cancel.
				if(info.getDownloadState() ==UNZIPING){
					consumed = false;
				}else{
					consumed = true;
					final SelectDownloadMapDialog dialog = new SelectDownloadMapDialog(context);
					dialog.showDownloadingDialog( info, new SelectDownloadMapDialog.DelDialogCallback() {
						@Override
						public void onClickBack(int resId) {
							switch(resId){
							case R.id.pause_start_view:
								dialog.dismiss();
								// Pause or start reuses this row's own tap handler, so the network
								// and version checks above still apply.
								v.performClick();
								break;
							case R.id.delete_view:
								// Deleting a map removes its queue entry, row, zip and database
								// record, then puts the city back in the list. Deleting a TTS
								// package removes its row, queue entry and zip, then restores its
								// list item.
								if(!info.isTTS()){
									deleteDownloadingView(info,true);
									DownloadUtils.deleteDownloadData(info);
								}else{
									removeDownloadingView(info);
	                                deleteDownloadingTTSView(info);
	                                addCityItem(info);
		                            DownloadUtils.deleteDownloadData(info);

								}
								dialog.dismiss();
								break;
							case R.id.cancel_view:
								dialog.dismiss();
								break;

							}
						}
					});
				}
				return consumed;
			}
		});
		   //TTS  add//
		  if(isTTS){

			  // The container is created once. isTTSContainerAdd keeps it from being added to
			  // downloadingLayout a second time.
			  if(ttsViewContainer == null){
				  ttsViewContainer = new LinearLayout(context);
				  ttsViewContainer.setOrientation(LinearLayout.VERTICAL);
				  if(!isTTSContainerAdd){
					  downloadingLayout.addView(ttsViewContainer);
				  }
				  isTTSContainerAdd = true;
			  }
			  // TTS rows hide the size text and city icon and show the TTS icon in their place.
			  listObjView.findViewById(R.id.map_size_text).setVisibility(View.GONE);
			  listObjView.findViewById(R.id.city_icon).setVisibility(View.GONE);
			      listObjView.findViewById(R.id.tts_icon).setVisibility(View.VISIBLE);
			  if(info!=null){
				  int ttsCityId = info.getCityId();
			  // Only the three known language ids are remembered for later removal. Any other TTS
			  // id is added without being kept.
			  if(ttsCityId == CHINAESE_TTS_ID){
				  chineseTTSView = listObjView;
			  }else if(ttsCityId == ENGLISH_TTS_ID){
				  englishTTSView = listObjView;
			  }else if(ttsCityId == FRENCH_TTS_ID){
				  frenchTTSView = listObjView;
			  }
		  }
			  ttsViewContainer.addView(listObjView);
		}else{
			// Map rows hide the TTS icon and go straight into downloadingLayout after any rows
			// already there.
			listObjView.findViewById(R.id.tts_icon).setVisibility(View.GONE);
			downloadingLayout.addView(listObjView);
		}
		return listObjView;
		}


	/**
	 * Removes a queued map without returning it to the city list (isAddItem false), then posts a
	 * MapDownloadEvent that carries the id on the default EventBus. Ids that are not queued are
	 * ignored.
	 */
	public void deleteMapDownloadedInfo(int cityId){
		DownloadInfo info = DownloadUtils.getDownloadInfo(cityId);
		if(info != null){
			deleteDownloadingView(info,false);
			DownloadUtils.deleteDownloadData(info);
			MapDownloadEvent event = new MapDownloadEvent();
			event.setCityId(cityId);
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Does nothing unless the id is in the TTS queue. A running download is cancelled and the
	 * first waiting one starts in its place. A waiting one only leaves the waiting list. The entry
	 * is then removed and its zip deleted, TTS notification 99 is cancelled, and the TTS service
	 * stops once the queue is empty.
	 */
	public void deleteDownloadingTTSView(DownloadInfo info) {
		int ttsPos = DownloadUtils.getTTSDownloadPos(info.getCityId());
		int state = 0;
		if(ttsPos != -1){
			DownloadInfo ttsinfo = SynoriaApplication.ttsDownloadQueue.get(ttsPos);
			state = ttsinfo.getDownloadState();
		switch (state){
		case DOWNLOAD_STATE_DOWNLOADING:
			SynoriaApplication.ttsDownloadingList.clear();
			if(SynoriaApplication.ttsHandler != null){
				SynoriaApplication.ttsHandler.cancel();
				}
				if(SynoriaApplication.ttsWaittingList != null && SynoriaApplication.ttsWaittingList.size() > 0){
					// The head of the waiting list moves to the in-flight list and the service
					// starts with its id, so in this path one TTS package replaces another.
					int cityid = SynoriaApplication.ttsWaittingList.get(0).getCityId();
					Intent intent = new Intent(context,DownloadTTSService.class);
					intent.putExtra("ttsId", cityid);
					context.startService(intent);
					SynoriaApplication.ttsDownloadingList.add( SynoriaApplication.ttsWaittingList.get(0));
					SynoriaApplication.ttsWaittingList.remove(0);
					int ttsPos1 = DownloadUtils.getTTSDownloadPos(cityid);
					if(ttsPos1 != -1){
						SynoriaApplication.ttsDownloadQueue.get(ttsPos1).setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
					}
				}
			break;
        case DOWNLOAD_STATE_WAITING:
        	// remove(Object) matches with equals, so it removes the entry only if this object, or
        	// an equal one, is in the waiting list.
        	SynoriaApplication.ttsWaittingList.remove(info);
        	break;
		}
		// Removes by the position read before the switch. The switch only edits the other lists,
		// so that position is still valid.
		SynoriaApplication.ttsDownloadQueue.remove(ttsPos);
		deleteTTSZipPackage(info);
		if(SynoriaApplication.ttsNotificationManager != null){
			SynoriaApplication.ttsNotificationManager.cancel(99);
		}
		if(SynoriaApplication.ttsDownloadQueue.size() == 0){
			Intent intent = new Intent(context,DownloadTTSService.class);
			context.stopService(intent);
		}
		}
	}

	/**
	 * Removes a map entry from downloadQueue and from the screen, then stops or dequeues it by
	 * state. It deletes its zip and database record, and tears down the queue when the waiting,
	 * in-flight and queue lists are all empty. With isAddItem, the city returns to the list only
	 * if the stored entry's upload state is 0.
	 */
	public void deleteDownloadingView( DownloadInfo info , boolean isAddItem) {
		// info must be non-null, because its id is read here.
		DownloadUtils.deleteAutoDownloadTask(info.getCityId());
		  if(SynoriaApplication.downloadQueue == null || info == null){
			   return;
		   }
		  int state;
		DownloadInfo delectInfo = null;
		  // The stored entry is captured before removal because its upload state decides below
		  // whether the city is re-added.
		  int pos = DownloadUtils.getDownloadQueuePos(info.getCityId());
				if(pos != -1){
				delectInfo = SynoriaApplication.downloadQueue.get(pos);
			}
			SynoriaApplication.downloadQueue.remove(info);
		   // Removing the base package pauses every task, because maps queued behind it cannot
		   // proceed. It then redraws every row and cancels notification 100.
		   if(info.getCityId() == BASEPACKAGE_ID){
			   removeDownloadingView(info);
			   SynoriaApplication.downloadQueue.remove(info);
			   DownloadUtils.pauseAllTask();
			   flushDownloadQueueState();
			   if(SynoriaApplication.notificationManager != null){
				    SynoriaApplication.notificationManager.cancel(100);
					}
		   }else{
			 state = info.getDownloadState();
			// PAUSE and WAITING only leave the queue and post a flush event, and WAITING also
			// leaves the waiting list. DOWNLOADING cancels the transfer and starts the next
			// waiting task through deleteDownload. Other states skip the switch.
			switch (state) {
			   case DOWNLOAD_STATE_PAUSE:
				   if(SynoriaApplication.downloadQueue != null){
				       SynoriaApplication.downloadQueue.remove(info);
				      }
				   MapDownloadEvent mapDownloadEvent = new MapDownloadEvent();
				   mapDownloadEvent.setFlushList(true);
				   EventBus.getDefault().post(mapDownloadEvent);
				break;
			case DOWNLOAD_STATE_DOWNLOADING:
				   if(SynoriaApplication.downloadQueue != null){
				    SynoriaApplication.downloadQueue.remove(info);
				   }
				    deleteDownload();
				break;
			case DOWNLOAD_STATE_WAITING:
				if(SynoriaApplication.downloadQueue != null){
				   SynoriaApplication.downloadQueue.remove(info);
				}
				  DownloadUtils.deleteWaittingDownload(info);
				  MapDownloadEvent deleteEvent = new MapDownloadEvent();
				  deleteEvent.setFlushList(true);
				  EventBus.getDefault().post(deleteEvent);
				break;
			}
			if(delectInfo != null && delectInfo.getUploadState() == 0 && isAddItem){
					addCityItem(info);
				}
			if(SynoriaApplication.notificationManager != null){
			    SynoriaApplication.notificationManager.cancel(100);
				}

		  }
		removeDownloadingView(info);
		deleteZipPackage(info);
		if(info != null){
		DownloadUtils.deleteDownladDb(info.getCityId());
	    }
		// The whole download queue is torn down only when the waiting list, the in-flight list and
		// the queue are all empty.
		if(SynoriaApplication.waittingList.size() == 0 &&
			  SynoriaApplication.downloadingList.size() == 0
			  && SynoriaApplication.downloadQueue.size() == 0){
			DownloadUtils.destoryDownloadQueue(context);
		}
	}

	/**
	 * Cancels and drops the active transfer handler, clears the mobile-download flag and the
	 * in-flight list, then starts the next waiting task. PAUSE_DOWNLOAD is broadcast only when
	 * nothing is waiting, so no task takes the paused one's place.
	 */
	public void pauseDownload() {
		if(SynoriaApplication.downloadHandler != null){
			SynoriaApplication.downloadHandler.cancel();
			SynoriaApplication.downloadHandler = null;
		}
		SynoriaApplication.isMobileDownload = false;
		SynoriaApplication.downloadingList.clear();
		if(SynoriaApplication.waittingList.size() == 0){
			Intent intent = new Intent();
			intent.setAction(PAUSE_DOWNLOAD);
			context.sendBroadcast(intent);
		}
		startWaittingTask();
	}

	/**
	 * Same as pauseDownload but without a broadcast. Notification 100 is cancelled only when a
	 * handler existed.
	 */
	public void deleteDownload() {
		if(SynoriaApplication.downloadHandler != null){
			SynoriaApplication.downloadHandler.cancel();
			SynoriaApplication.downloadHandler = null;
			SynoriaApplication.notificationManager.cancel(100);
		}
		SynoriaApplication.downloadingList.clear();
		startWaittingTask();
	}


	/**
	 * Starts the next waiting entry through DownloadUtils, then redraws every row so any state
	 * changes made there become visible.
	 */
	private void startWaittingTask() {
		 DownloadUtils.startWaittingList(context);
		 flushDownloadQueueState();
	}


	/**
	 * Looks up the row by id in the list first and falls back to the view stored on info. TTS rows
	 * are removed from ttsViewContainer and others from downloadingLayout. Removing the base row
	 * clears isShowBasePackage. If neither lookup finds a view, nothing changes.
	 */
	private void removeDownloadingView(DownloadInfo info) {
		int id = info.getCityId();
		boolean isTTS = DownloadUtils.isTTSId(id);
		View view = cityListView.findViewById(id);
		if(view != null){
			if(info.getCityId() == BASEPACKAGE_ID){
			   isShowBasePackage = false;
			}
		   	if(isTTS){
		   	if(ttsViewContainer != null){
		   	 ttsViewContainer.removeView(view);
		   	}
		  }else{
			downloadingLayout.removeView(view);
		  }
		}else{
			view = info.getView();
			if(view != null){
				if(info.getCityId() == BASEPACKAGE_ID){
					   isShowBasePackage = false;
				}
			   	if(isTTS){
			   		if(ttsViewContainer != null){
			   	        ttsViewContainer.removeView(view);
			   			}
			      }else{
					downloadingLayout.removeView(view);
			    }
			}
		}
	}

	/**
	 * Fills in a row's fixed text: the country icon for ordinary maps, then the title, package
	 * size, city list and total size. It does nothing when the entry has no view or no
	 * CityItemInfo.
	 */
	public void showViewMsg(DownloadInfo downloadInfo) {
		boolean isTTS = DownloadUtils.isTTSId(downloadInfo.getCityId());
		if(downloadInfo != null){
      View view =  downloadInfo.getView();
       	if(view != null){
       		if(downloadInfo.getCityId() != BASEPACKAGE_ID &&!isTTS){
       	        ImageView city_icon = (ImageView) view.findViewById(R.id.city_icon);
       	        String iconid =DownloadUtils.getCountryIcon(downloadInfo.getCityId());
       	        DownloadUtils.addCountryIcon(context, city_icon, iconid);
       		}
		DownloadInfo info = downloadInfo;
		CityItemInfo cityItemInfo = info.getCityItemInfo();
		if(cityItemInfo != null){
			view.setBackgroundDrawable(null);
		    int cityid = downloadInfo.getCityId();
			view.setId(cityid);
			TextView city_name = (TextView) view.findViewById(R.id.city_name);
			view.findViewById(R.id.download_map_btn).setBackgroundDrawable(null);
			city_name.setText(cityItemInfo.getmTitle());
			TextView map_size_text = (TextView) view.findViewById(R.id.map_size_text);
			try{
				String mapSize;
				// The base package shows a fixed size. Other maps parse getNavSize as a long and
				// multiply it by 1024, so "2048" is formatted as 2,097,152. A value that does not
				// parse is caught and leaves the size text as it was.
				if(info.getCityId() == BASEPACKAGE_ID){
					mapSize = UnitConvert.getFileSizeStr(19456L, false);
					map_size_text.setText(mapSize);
				}else{
					long size = Long.parseLong(cityItemInfo.getNavSize());
					mapSize = UnitConvert.getFileSizeStr(size*1024, false);
					map_size_text.setText(mapSize);
				}
			}catch (Exception e){

			}

			TextView city_list_info = (TextView) view.findViewById(R.id.city_list_info);
			city_list_info.setText(cityItemInfo.getCityList());
			TextView downloading_size_text = (TextView) view.findViewById(R.id.downloading_size_text);
	          String totalSize = UnitConvert.getFileSizeStr(cityItemInfo.getmMapSizeMB(), false);
	        TextView downloading_text = (TextView) view.findViewById(R.id.downloading_text);
			// A size of 0 MB falls back to the raw total size followed by "M". For example, 0 with
			// a total of 350 shows "350M".
			if(cityItemInfo.getmMapSizeMB() == 0){
				totalSize = cityItemInfo.getTotalSize() +"M";
			}
           downloading_size_text.setText(totalSize);
		    }
		 }
	  }
	}

	/**
	 * Toggles one TTS entry. Ids not in the TTS queue are ignored. With nothing in flight, it
	 * starts at once. Otherwise, DOWNLOADING pauses and promotes the first waiting entry, WAITING
	 * pauses and leaves the waiting list, and PAUSE, DEFAULT or net-error wait join the waiting
	 * list.
	 */
	private void clickTTSView(DownloadInfo info) {
		DownloadUtils.initTTSDownloadQueue();
		if(SynoriaApplication.ttsDownloadQueue != null){
			int ttsPos = DownloadUtils.getTTSDownloadPos(info.getCityId());
			if(ttsPos != -1 && ttsPos<SynoriaApplication.ttsDownloadQueue.size()){
		DownloadInfo ttsinfo = SynoriaApplication.ttsDownloadQueue.get(ttsPos);
	// With an empty in-flight list, the entry starts right away whatever its stored state is, then
	// the method returns.
	if(SynoriaApplication.ttsDownloadingList.size() == 0){
		Intent intent = new Intent(context,DownloadTTSService.class);
		intent.putExtra("ttsId", SynoriaApplication.ttsDownloadQueue.get(ttsPos).getCityId());
		context.startService(intent);
		SynoriaApplication.ttsDownloadQueue.get(ttsPos).setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
		SynoriaApplication.ttsDownloadingList.add( SynoriaApplication.ttsDownloadQueue.get(ttsPos));
		info.setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
		showState(info);
		return;
	}
			int state = ttsinfo.getDownloadState();
		  switch(state){
	                      case DOWNLOAD_STATE_DOWNLOADING:
				           // Pausing happens only while a TTS handler exists. Without one, tapping
				           // a DOWNLOADING entry changes nothing.
				           if(SynoriaApplication.ttsHandler != null){
					             SynoriaApplication.ttsHandler.cancel();
					             SynoriaApplication.ttsDownloadQueue.get(ttsPos).setDownloadState(DOWNLOAD_STATE_PAUSE);
								 Intent intent = new Intent();
								 intent.putExtra("ttsId", info.getCityId());
								 intent.setAction(PAUSE_DOWNLOAD);
								 // The pause broadcast carries the TTS id as the ttsId extra.
								 context.sendBroadcast(intent);
								 SynoriaApplication.ttsDownloadingList.clear();
								 showState(SynoriaApplication.ttsDownloadQueue.get(ttsPos));
								 if(SynoriaApplication.ttsWaittingList != null && SynoriaApplication.ttsWaittingList.size() > 0){
									 int cityid = SynoriaApplication.ttsWaittingList.get(0).getCityId();
									 Intent ttsIntent = new Intent(context,DownloadTTSService.class);
									 ttsIntent.putExtra("ttsId", cityid);
									 context.startService(ttsIntent);
									 SynoriaApplication.ttsDownloadingList.add(SynoriaApplication.ttsWaittingList.get(0));
									 SynoriaApplication.ttsWaittingList.remove(0);
									 int ttsPos1 = DownloadUtils.getTTSDownloadPos(cityid);
									 if(ttsPos1 != -1){
										 SynoriaApplication.ttsDownloadQueue.get(ttsPos1).setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
									 }
								 }
								 }
			        	  break;
	                      case DOWNLOAD_STATE_WAITING:
	                    	   if(SynoriaApplication.ttsWaittingList != null && SynoriaApplication.ttsWaittingList.size() > 0){
			      	          SynoriaApplication.ttsWaittingList.remove(info);
	                    	   }
			                 SynoriaApplication.ttsDownloadQueue.get(ttsPos).setDownloadState(DOWNLOAD_STATE_PAUSE);
			                 showState(SynoriaApplication.ttsDownloadQueue.get(ttsPos));
		                    break;
	                     case DOWNLOAD_STATE_PAUSE:
	                     case DOWNLOAD_STATE_DEFAULT:
	                     case DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE:
	                  if(SynoriaApplication.ttsDownloadQueue != null && SynoriaApplication.ttsDownloadingList.size() != 0){
			             // The stored entry is appended to the waiting list and marked WAITING.
			             // info gets the same state so the row redraws.
			             SynoriaApplication.ttsWaittingList.add(SynoriaApplication.ttsDownloadQueue.get(ttsPos));
			             SynoriaApplication.ttsDownloadQueue.get(ttsPos).setDownloadState(DOWNLOAD_STATE_WAITING);
	                     info.setDownloadState(DOWNLOAD_STATE_WAITING);
	                     showState(info);
	                  }else{
	                  Intent intent = new Intent(context,DownloadTTSService.class);
	          		      intent.putExtra("ttsId", SynoriaApplication.ttsDownloadQueue.get(ttsPos).getCityId());
	          			  context.startService(intent);
	          			 SynoriaApplication.ttsDownloadQueue.get(ttsPos).setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
	          			 SynoriaApplication.ttsDownloadingList.add( SynoriaApplication.ttsDownloadQueue.get(ttsPos));
	          			  info.setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
	          			  showState(info);
	                     }
	         }
         }
			}
	}


	/**
	 * Handles a tap on a queued map row. UNZIPING taps and ids that are not queued are ignored.
	 * UNZIP and UNZIPERROR start an unzip thread. Otherwise, with a network and a supported
	 * package, an outdated app shows the update dialog, DEFAULT entries start as a new selection,
	 * and all other states go to startDownload.
	 */
	public void downloadingViewClick(DownloadInfo info) {
		DownloadUtils.initDownloadQueue();
		int pos = DownloadUtils.getDownloadQueuePos(info.getCityId());
		if(pos != -1 && info.getDownloadState() != UNZIPING){
				// Any pending auto-download task for this id is dropped first, so a manual tap
				// takes over from it.
				DownloadUtils.deleteAutoDownloadTask(info.getCityId());
			if(info.getDownloadState() != UNZIP && info.getDownloadState() != UNZIPERROR){
			if(!netWorkJudge()){
					Toast.makeText(context, getDownloadString( com.common.utils.R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
				}else{
					List<Integer> versions = Tools.getCityPackageVersion(info.getCityId());
					if(versions.size() == 0){
					Toast.makeText(context, context.getString(com.common.utils.R.string.sMapNotSupportDownload), Toast.LENGTH_SHORT).show();
					}else if(!Tools.isNewVersion()){
			DownloadUtils.showUpdateApkDialog(context,new SplashActivity.updateDialogCallBack() {

				@Override
				public void success() {
				}

				@Override
				public void cancel() {
					// On cancel, an update file already fetched to this path is deleted if it
					// exists.
					String path = context.getExternalFilesDir(null).getAbsolutePath();
	                   String filename = path + "Update.apk";
						File updateFile = new File(filename);
						if(updateFile.exists()){
					updateFile.delete();
						}
					}
				});

			}else{
			if(info.getDownloadState() == DOWNLOAD_STATE_DEFAULT ){
				// On mobile data, the download starts only after the 4G dialog is confirmed.
				if(Utils.isMobileOk()){
					DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
						@Override
						public void onCallBack(int type) {
							// The false argument clears the travel-nav flag before the map starts.
							clickListView(info, false);
						}
					});
				}else{
					clickListView(info, false);
				}
			}else{
				startDownload(info, pos);
			}
		  }
		}
		}else{
				// The entry is marked UNZIPING before the thread starts, so the check above
				// ignores a second tap.
				info.setDownloadState(UNZIPING);
				SynoriaApplication.downloadQueue.get(pos).setDownloadState(UNZIPING);
				showState(info);
				 UnzipBasePakcageThread unzipBasePakcageThread = new UnzipBasePakcageThread(context,info.getCityId(), "");
				 unzipBasePakcageThread.start();
		}
	}
	}

	/**
	 * pos is the entry's index in downloadQueue. When nothing is in flight, a missing base package
	 * makes the map wait behind a base-package download, and an installed base package lets the
	 * map start. When something is in flight, the entry's state chooses the action: DEFAULT or
	 * ERROR join the queue, DOWNLOADING pauses, PAUSE re-queues, WAITING pauses, and net-error
	 * wait re-queues.
	 */
	public void startDownload(final DownloadInfo info, final int pos) {
		MapDownloadEvent mapDownloadEvent = new MapDownloadEvent();
		mapDownloadEvent.setCityId(info.getCityId());
	     if(SynoriaApplication.downloadingList.size() == 0){
		  if(!Tools.isBasePackageDownloaded()){
			  // A base zip that is downloaded but not installed still needs unzipping. The map is
			  // then not queued, and a toast says so.
			  final boolean basePackageDownloaded = DownloadUtils.isPackageDownload(BASEPACKAGE_ID);
				if(Utils.isMobileOk()){
					DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
						@Override
						public void onCallBack(int type) {
							if(basePackageDownloaded) {
								Toast.makeText(context, getDownloadString(com.common.utils.R.string.sUnzipBasePackage), Toast.LENGTH_SHORT).show();
							}else{
								// The map is marked WAITING and added to the waiting list before
								// the base download starts, so it is queued behind it.
								SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
								info.setDownloadState(DOWNLOAD_STATE_WAITING);
								SynoriaApplication.waittingList.add(info);
								downloadBasePackage();
								showState(info);
								String add = String.format(context.getString(com.common.utils.R.string.sAddToDownloadList),info.getCityItemInfo().getmTitle());
								Toast.makeText(context, add, Toast.LENGTH_SHORT).show();
							}
							}
					});
				}else{
				if(basePackageDownloaded) {
					Toast.makeText(context, getDownloadString(com.common.utils.R.string.sUnzipBasePackage), Toast.LENGTH_SHORT).show();
					return;
				}
				SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
				info.setDownloadState(DOWNLOAD_STATE_WAITING);
				SynoriaApplication.waittingList.add(info);
				downloadBasePackage();
				String add = String.format(context.getString(com.common.utils.R.string.sAddToDownloadList),info.getCityItemInfo().getmTitle());
				Toast.makeText(context, add, Toast.LENGTH_SHORT).show();
				}
		  }else{
			  if(Utils.isMobileOk()){
				  DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
					  @Override
					  public void onCallBack(int type) {
							  // With the base package installed and nothing in flight, the entry
							  // is saved and the transfer starts immediately.
							  DownloadUtils.saveDownloadInfo(info);
							  downloadPackage(info);
							  showState(info);
							  EventBus.getDefault().post(mapDownloadEvent);
					  }
				  });
			  }else{
					DownloadUtils.saveDownloadInfo(info);
					downloadPackage(info);
				  EventBus.getDefault().post(mapDownloadEvent);
				}
		  }
	    }else{
			switch (info.getDownloadState()) {
			case DOWNLOAD_STATE_DEFAULT:
			case DOWNLOAD_STATE_ERROR:
				// A new or failed entry is queued only when the app version is current. Otherwise
				// the update dialog is shown and the method returns.
				if(!Tools.isNewVersion()){
					DownloadUtils.showUpdateApkDialog(context,new SplashActivity.updateDialogCallBack() {
						@Override
						public void success() {
						}
						@Override
						public void cancel() {
							String path = context.getExternalFilesDir(null).getAbsolutePath();
			                   String filename = path + "Update.apk";
								File updateFile = new File(filename);
								if(updateFile.exists()){
							updateFile.delete();
								}
							}
					});
					return;
				}
			  if(Utils.isMobileOk()){
				  DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
					  @Override
					  public void onCallBack(int type) {
							  info.setDownloadState(DOWNLOAD_STATE_WAITING);
							  DownloadUtils.addDownloadQueue(info);
							  DownloadUtils.addWaittingList(info);
							  DownloadUtils.saveDownloadInfo(info);
							  String add = String.format(context.getString(com.common.utils.R.string.sAddToDownloadList),info.getCityItemInfo().getmTitle());
							  Toast.makeText(context, add, Toast.LENGTH_SHORT).show();
							  showState(info);
							  EventBus.getDefault().post(mapDownloadEvent);
					  }
				  });
			   }else{
				      info.setDownloadState(DOWNLOAD_STATE_WAITING);
					  DownloadUtils.addDownloadQueue(info);
					  DownloadUtils.addWaittingList(info);
					  DownloadUtils.saveDownloadInfo(info);
					  String add = String.format(context.getString(com.common.utils.R.string.sAddToDownloadList),info.getCityItemInfo().getmTitle());
					  Toast.makeText(context, add, Toast.LENGTH_SHORT).show();
					  showState(info);
					  EventBus.getDefault().post(mapDownloadEvent);
					  // Returns early, so the closing showState call is skipped because the row
					  // was just redrawn.
					  return;
			     }
			break;
			case DOWNLOAD_STATE_DOWNLOADING:
				// The stored entry is marked PAUSE before pauseDownload cancels the transfer and
				// starts the next waiting task.
				SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_PAUSE);
		        pauseDownload();
				EventBus.getDefault().post(mapDownloadEvent);
				break;
			case DOWNLOAD_STATE_PAUSE:
			 if(Utils.isMobileOk()){
				 DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
					 @Override
					 public void onCallBack(int type) {
							 info.setDownloadState(DOWNLOAD_STATE_WAITING);
							 SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
							 DownloadUtils.addWaittingList(info);
							 showState(info);
							 String add = String.format(context.getString(com.common.utils.R.string.sAddToDownloadList),info.getCityItemInfo().getmTitle());
							 Toast.makeText(context, add, Toast.LENGTH_SHORT).show();
							 EventBus.getDefault().post(mapDownloadEvent);
					 }
				 });
			  }else{
						   info.setDownloadState(DOWNLOAD_STATE_WAITING);
						   SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
						   DownloadUtils.addWaittingList(info);
						   String add = String.format(context.getString(com.common.utils.R.string.sAddToDownloadList),info.getCityItemInfo().getmTitle());
						   Toast.makeText(context, add, Toast.LENGTH_SHORT).show();
						   EventBus.getDefault().post(mapDownloadEvent);
			  }
			break;
			case DOWNLOAD_STATE_WAITING:
			  info.setDownloadState(DOWNLOAD_STATE_PAUSE);
			  SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_PAUSE);
				// Removes every waiting entry with this id. The i-- step stops the entry that
				// slides into index i from being skipped.
				for(int i = 0; i < SynoriaApplication.waittingList.size(); i++){
					  if(SynoriaApplication.waittingList.get(i).getCityId() == info.getCityId()){
					SynoriaApplication.waittingList.remove(i);
					i--;
					 }
				   }
				EventBus.getDefault().post(mapDownloadEvent);
			  break;
				case DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE:
					if(Utils.isMobileOk()){
						DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
							@Override
							public void onCallBack(int type) {
									info.setDownloadState(DOWNLOAD_STATE_WAITING);
									SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
									// Added to the waiting list only when the id is not already
									// there, so a repeated tap does not queue it twice.
									if(!DownloadUtils.isWaittingListExist(info.getCityId())){
										SynoriaApplication.waittingList.add(info);
									}
									showState(info);
									EventBus.getDefault().post(mapDownloadEvent);
							}
						});
					}else{
						info.setDownloadState(DOWNLOAD_STATE_WAITING);
						SynoriaApplication.downloadQueue.get(pos).setDownloadState(DOWNLOAD_STATE_WAITING);
						if(!DownloadUtils.isWaittingListExist(info.getCityId())){
							SynoriaApplication.waittingList.add(info);
						}
							showState(info);
							EventBus.getDefault().post(mapDownloadEvent);
					}
				break;
	    	}
    }
	// Redraws the row after the branches above. The 4G dialog callbacks run later and redraw the
	// row again themselves.
	showState(info);
}

	/**
	 * UNZIP or UNZIPERROR start the unzip again, and UNZIPING is ignored. Otherwise, once the app
	 * version is current, the stored base-package state decides. DOWNLOADING pauses every task,
	 * while PAUSE, net-error loading pause and ERROR restart it, after the 4G prompt on mobile
	 * data.
	 */
	private void clickBaseView(DownloadInfo info) {
   if(info.getDownloadState() != UNZIP
			&& info.getDownloadState() != UNZIPERROR){
	 if(info.getDownloadState() != UNZIPING){
		if(!Tools.isNewVersion()){
			DownloadUtils.showUpdateApkDialog(context,new SplashActivity.updateDialogCallBack() {
				@Override
				public void success() {
				}
				@Override
				public void cancel() {
					String path = context.getExternalFilesDir(null).getAbsolutePath();
	                   String filename = path + "Update.apk";
						File updateFile = new File(filename);
						if(updateFile.exists()){
					updateFile.delete();
						}
					}
			});
		}else {
			// The state comes from the stored base entry, not from the object that was tapped.
			DownloadInfo baseInfo = DownloadUtils.getDownloadInfo(BASEPACKAGE_ID);
			int baseState = baseInfo.getDownloadState();
			switch(baseState){
		     case DOWNLOAD_STATE_DOWNLOADING:
		    	 DownloadUtils.pauseAllTask();
		    	 pauseDownload();
                 flushDownloadQueueState();
		    	 break;
		     case DOWNLOAD_STATE_PAUSE:
                  if(Utils.isMobileOk()){
                	  DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
						  @Override
						  public void onCallBack(int type) {
		    	             downloadBasePackage();
						  }
					  });
		    	  }else{
		    	    downloadBasePackage();
		    	  }
		     break;

		     case DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE:
                       if(Utils.isMobileOk()){
						   DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
							   @Override
							   public void onCallBack(int type) {
									   downloadBasePackage();
							   }
						   });
			    	   }else{
			    	   downloadBasePackage();
			    	   }
		     break;
		     case DOWNLOAD_STATE_ERROR:
                    if(Utils.isMobileOk()){
						DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
							@Override
							public void onCallBack(int type) {
									downloadBasePackage();
							}
						});
			    		}else{
			    		downloadBasePackage();
			    		}
		     break;
			}
		 }
	 }
	  }else{
		  // The queue entry is marked UNZIPING too, when present, so both objects agree before the
		  // thread runs.
		  int pos = DownloadUtils.getDownloadQueuePos(info.getCityId());
		  if(pos != -1){
		  SynoriaApplication.downloadQueue.get(pos).setDownloadState(UNZIPING);
		  }
		  info.setDownloadState(UNZIPING);
		  showState(info);
		  UnzipBasePakcageThread unzipBasePakcageThread = new UnzipBasePakcageThread(context, info.getCityId(), "");
		  unzipBasePakcageThread.start();
	 }
 }

	/**
	 * Redraws every map row and TTS row from its stored state, then posts a flush-list
	 * MapDownloadEvent. It is the shared refresh after queue changes.
	 */
	public void flushDownloadQueueState() {
		for(int i = 0; i< SynoriaApplication.downloadQueue.size(); i++){
			DownloadInfo info = SynoriaApplication.downloadQueue.get(i);
				showState(info);
		     }
		if(SynoriaApplication.ttsDownloadQueue != null){
			for(int j = 0; j < SynoriaApplication.ttsDownloadQueue.size(); j++){
				showState(SynoriaApplication.ttsDownloadQueue.get(j));
			}
		}
		MapDownloadEvent mapDownloadEvent = new MapDownloadEvent();
		mapDownloadEvent.setFlushList(true);
		EventBus.getDefault().post(mapDownloadEvent);
		}

	/**
	 * Records that a download has started before removing the note view. While noGpsView is null,
	 * neither step happens.
	 */
	public void removeNoGPSNote(){
			if(noGpsView !=null) {
				SettingUtil.getInstance().isStartDownload(true);
		      downloadingLayout.removeView(noGpsView);
			}
		}



		/**
		 * If no base entry is stored yet, it is built using the first listed version, queued and
		 * shown. If no version exists, it returns silently. The entry is then saved, marked
		 * DOWNLOADING and added to the in-flight list, and MapDownloadService starts with id -1
		 * and that version.
		 */
		public void downloadBasePackage() {
			removeNoGPSNote();
			DownloadInfo base = DownloadUtils.getDownloadInfo(BASEPACKAGE_ID);
			if(base == null){
				base = DownloadUtils.getBasePacakgeDownloadInfo();
				int basePackageVersion = 0;
				List<Integer> versions = Tools.getCityPackageVersion(BASEPACKAGE_ID);
				if(versions.size() == 0){
					return;
				}
				basePackageVersion = versions.get(0);
				base.setBasePackageVersion(basePackageVersion);
				base.setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
				// It is appended directly to downloadQueue, so the addView call below finds it by
				// position and only links the view.
				SynoriaApplication.downloadQueue.add(base);
				if(!isViewExist(base)){
				     addView(base,true,false,false);
				   }
			}
			DownloadUtils.saveDownloadInfo(base);
			base.setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
			SynoriaApplication.downloadingList.add(base);
			Intent intent = new Intent(context,MapDownloadService.class);
			intent.putExtra("cityId", BASEPACKAGE_ID);
			intent.putExtra("basePackageVersion", base.getBasePackageVersion());
			context.startService(intent);
			showState(base);
		}

	/**
	 * True when a row whose view id equals the city id is present under cityListView.
	 */
	public boolean isViewExist(DownloadInfo info){
		  View view = cityListView.findViewById(info.getCityId());
		   if(view != null){
				   return true;
		   }else{
			     return false;
		      }
	}

	    /**
	     * Hands the entry to DownloadUtils.startDownload and redraws whichever entry that call
	     * returns.
	     */
	    public void downloadPackage(DownloadInfo info) {
		removeNoGPSNote();
			showState(DownloadUtils.startDownload(context,info));
		}

	/**
	 * Taps on city rows in the adapter arrive here as a list click that is not from the map page,
	 * with tour data flagged.
	 */
	@Override
	public void listViewClickBack(View v, int statePos, int countryPos, int cityPos) {
		listViewClickMethod(statePos,countryPos,cityPos, null, false,true,false);
	}

	/**
	 * Turns a position in the city tree into a new DownloadInfo and starts it. Without version
	 * info, it fetches the info and retries. The method stops on positions outside the tree,
	 * unsupported packages, an outdated app, or a base package that is still unzipping. Otherwise
	 * the entry goes to clickListView, after a 4G prompt for list taps on mobile data.
	 */
	public void listViewClickMethod(int statePos, int countryPos, int cityPos,
									DownloadInfo info,boolean isFromMapDownloadPage,boolean isTourData,boolean isMapClickDownload) {
		// For this one package name, the method returns without doing anything.
		if(context.getPackageName().equals("com.synoria.wd.sd")){
			return;
		}
		if(!netWorkJudge()){
			Toast.makeText(context, getDownloadString(com.common.utils.R.string.sAlertNetError), Toast.LENGTH_SHORT).show();
		}else{
			final DownloadInfo downloadInfo = new DownloadInfo();

			if(info != null){
				if(isFromMapDownloadPage){
					// When info is given, its id is looked up in the tree. Only a three-element
					// result (state, country, city index) replaces the positions that were passed
					// in.
					List<Integer> posList = DownloadUtils.getCityPos(SynoriaApplication.allWordCity,info.getCityId());
					if(posList != null && posList.size() == 3){
						statePos = posList.get(0);
						countryPos = posList.get(1);
						cityPos = posList.get(2);
					}
				}else{
					List<Integer> posList = DownloadUtils.getCityPos(SynoriaApplication.showWordCity,info.getCityId());
					if(posList != null && posList.size() == 3){
						statePos = posList.get(0);
						countryPos = posList.get(1);
						cityPos = posList.get(2);
					}
				}
			}

		if(SynoriaApplication.apkVersionInfo == null){
			Tools.showToast(com.common.utils.R.string.sGettingDownloadInfo);
			final DownloadInfo finalInfo = info;
			final int retryStatePos = statePos;
			final int retryCountryPos = countryPos;
			final int retryCityPos = cityPos;
			Tools.setVersionCode(new NewMapDownloadActivity.VersionCallBack() {
				@Override
				public void setVersion(boolean success) {
					if(success){
						// The retry uses this call's positions, and always runs as a
						// non-map-page click.
						listViewClickMethod(retryStatePos,retryCountryPos,retryCityPos,finalInfo,false,isTourData,false);
				}else{
						Toast.makeText(context, context.getString(com.common.utils.R.string.sGetDownloadInfoFail), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else {
			statePosPos = statePos;
			countryPosPso = countryPos;
			cityPosPos = cityPos;
			DownloadUtils.initDownloadQueue();
			CityItemInfo cityItemInfo = null;
			if(isFromMapDownloadPage){
				// All three indexes are checked against their list sizes from the top down, so for
				// non-negative input each get below stays in range. An index outside the tree ends
				// the method.
				if(statePos < SynoriaApplication.allWordCity.getStateList().size() &&
						countryPos < SynoriaApplication.allWordCity.getStateList().get(statePos).getCountryList().size() &&
						cityPos < SynoriaApplication.allWordCity.getStateList().get(statePos).getCountryList().get(countryPos).
								getCityItemInfoList().size() ){
					country = SynoriaApplication.allWordCity.getStateList().get(statePos).
							getCountryList().get(countryPos);
					cityItemInfo = country.getCityItemInfoList().get(cityPos);
					// The country name and id are written onto the tree's own CityItemInfo, so the
					// shared tree item changes too.
					cityItemInfo.setCountryName(country.getCountryName());
					cityItemInfo.setCountryId(country.getCountryId());
					if(info != null && info.getCityItemInfo() != null){
						// Sizes from the info passed in replace those on the tree item, so the row
						// shows the caller's package sizes.
						cityItemInfo.setTravelNavSize(info.getCityItemInfo().getTravelNavSize());
						cityItemInfo.setNavSize(info.getCityItemInfo().getNavSize());
					}
					if(cityItemInfo == null){
						return;
					}
				}else{
					return;
				}
			}else{
			   if(statePos < SynoriaApplication.showWordCity.getStateList().size() &&
					countryPos < SynoriaApplication.showWordCity.getStateList().get(statePos).getCountryList().size() &&
					cityPos < SynoriaApplication.showWordCity.getStateList().get(statePos).getCountryList().get(countryPos).
							getCityItemInfoList().size() ){
				country = SynoriaApplication.showWordCity.getStateList().get(statePos).
						getCountryList().get(countryPos);
				 cityItemInfo = country.getCityItemInfoList().get(cityPos);
				cityItemInfo.setCountryName(country.getCountryName());
				cityItemInfo.setCountryId(country.getCountryId());
				   if(info != null && info.getCityItemInfo() != null){
					   cityItemInfo.setTravelNavSize(info.getCityItemInfo().getTravelNavSize());
					   cityItemInfo.setNavSize(info.getCityItemInfo().getNavSize());
				   }
					if(cityItemInfo == null){
						return;
					}
				}else{
					return;
				}
			}

		downloadInfo.setCityPos(cityPos);
		downloadInfo.setStatePos(statePos);
		downloadInfo.setCountryPos(countryPos);
		downloadInfo.setCityId(cityItemInfo.getmCityID());
		downloadInfo.setCityItemInfo(cityItemInfo);
		downloadInfo.setCountryId(""+cityItemInfo.getCountryId());
		downloadInfo.setCountryName(cityItemInfo.getCountryName());
			if(info != null){
				downloadInfo.setUpdateMap(info.isUpdateMap());
			}
			if(isFromMapDownloadPage){
				downloadInfo.setTravelNav(isTourData);
			}

			List<Integer> versions = Tools.getCityPackageVersion(cityItemInfo.getmCityID());
			if(versions.size() == 0){
				Tools.showToast(com.common.utils.R.string.sMapNotSupportDownload);
				Tools.setVersionCode(null);
				return;
			}

			// For the base package, exp1 and exp2 are both the first version. Other maps take the
			// first two versions, so [3, 5] gives "3" and "5". With a single version, both are
			// left unset. deleteZipPackage builds the zip name from these values.
			if(downloadInfo.getCityItemInfo().getmCityID() == BASEPACKAGE_ID){
			  downloadInfo.setExp1(""+String.valueOf(versions.get(0)));
			  downloadInfo.setExp2(""+String.valueOf(versions.get(0)));
		   }else{
			if (versions.size() > 1) {
				 downloadInfo.setExp1(""+String.valueOf(versions.get(0)));
                 downloadInfo.setExp2(""+String.valueOf(versions.get(1)));
			  }
		    }

		if(!Tools.isNewVersion()){
			DownloadUtils.showUpdateApkDialog(context,new SplashActivity.updateDialogCallBack() {
				@Override
				public void success() {
				}
				@Override
				public void cancel() {
					String path = context.getExternalFilesDir(null).getAbsolutePath();
	                   String filename = path + "Update.apk";
						File updateFile = new File(filename);
						if(updateFile.exists()){
					updateFile.delete();
						}
					}
			});
		}else if(SynoriaApplication.isBasePckageUnZiping){
			Toast.makeText(context, getDownloadString(com.common.utils.R.string.sBasePackage) +" " + getDownloadString(com.common.utils.R.string.decompressing_wait), Toast.LENGTH_SHORT).show();
				}else{
			// Requests from the map download page skip the 4G prompt, even on mobile data.
			if(Utils.isMobileOk() && !isFromMapDownloadPage){
				DialogShowLogic.showUse4GDialog(com.common.utils.R.string.sUsing4G, context, new ClickCallBack() {
					@Override
					public void onCallBack(int type) {
							clickListView(downloadInfo, isFromMapDownloadPage);
					}
				});
			}else{
				clickListView(downloadInfo, isFromMapDownloadPage);
					}
						}
					}
				}
	}

    /**
     * isDownloadedClick true keeps the entry's travel-nav flag. False clears it before the
     * download starts.
     */
    public void clickListView( DownloadInfo info,boolean isDownloadedClick) {
    	if(isDownloadedClick){
    		startDownloadSelectedMap(info);
    	}else{
    		info.setTravelNav(false);
    		startDownloadSelectedMap(info);
    	   }
	    }

/**
 * Saves the entry first. If the base package is installed and a download is in flight, the entry
 * waits in waittingList. If installed and idle, it becomes DOWNLOADING and starts. If the base is
 * missing, the base download starts when idle and the map waits. A base zip that still needs
 * unzipping stops the method with a toast. Otherwise the city leaves the tree at the end.
 */
public void startDownloadSelectedMap(DownloadInfo info){
	DownloadUtils.saveDownloadInfo(info);
	// Looked up before any row is added, so an id that already has a row does not get a second
	// one.
	View rowView = downloadingLayout.findViewById(info.getCityId());
	if(SynoriaApplication.downloadingList == null){
		SynoriaApplication.downloadingList = new LinkedList<DownloadInfo>();
	}
	MapDownloadEvent mapDownloadEvent = new MapDownloadEvent();
	mapDownloadEvent.setCityId(info.getCityId());
	if(Tools.isBasePackageDownloaded()){
	   if(SynoriaApplication.downloadingList.size() > 0){
			info.setDownloadState(DOWNLOAD_STATE_WAITING);
		    mapDownloadEvent.setDownloadState(DOWNLOAD_STATE_WAITING);
		    showState(info);
		    SynoriaApplication.waittingList.add(info);
			DownloadUtils.addDownloadQueue(info);
		if(rowView == null){
		  addView(info, true, false, false);
		}
		EventBus.getDefault().post(mapDownloadEvent);
		String add = String.format(context.getString(com.common.utils.R.string.sAddToDownloadList),info.getCityItemInfo().getmTitle());
		Toast.makeText(context, add, Toast.LENGTH_SHORT).show();
	 }else{
		info.setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
		DownloadUtils.addDownloadQueue(info);
		showState(info);
		downloadPackage(info);
	  	if(rowView == null){
		  addView(info, true, false, false);
		}
	    EventBus.getDefault().post(mapDownloadEvent);
    }
  }else{
	// The base zip is present but the base is not installed, so it needs unzipping first. Nothing
	// is queued.
	boolean basePackageDownloaded = DownloadUtils.isPackageDownload(BASEPACKAGE_ID);
	if(basePackageDownloaded){
		Tools.showToast(com.common.utils.R.string.sUnzipBasePackage);
		return;
	}
	// The base download starts only when nothing is in flight. Otherwise the map simply joins the
	// waiting list.
	if(SynoriaApplication.downloadingList.size() == 0){
		downloadBasePackage();
	}
	info.setDownloadState(DOWNLOAD_STATE_WAITING);
	EventBus.getDefault().post(mapDownloadEvent);
	SynoriaApplication.waittingList.add(info);
	DownloadUtils.addDownloadQueue(info);
	if(rowView == null){
	  addView(info, true, false, false);
	}
	String add = String.format(context.getString(com.common.utils.R.string.sAddToDownloadList),info.getCityItemInfo().getmTitle());
	Toast.makeText(context, add, Toast.LENGTH_SHORT).show();
 }
	removeCityItem(info);
}



		/**
		 * Redraws one row from the entry's state and stored sizes. It does nothing when the entry
		 * has no view, or when the view's id differs from the entry's id.
		 */
		public void showState(DownloadInfo downloadInfo) {
	if(downloadInfo != null){
		View view =  downloadInfo.getView();
		if(view != null){
			int viewid = view.getId();
			if(viewid == downloadInfo.getCityId()){
		int downloadState =downloadInfo.getDownloadState();
		// Button icons come from theme attribute indexes 300, 301 and 302. 300 is used by DEFAULT,
		// PAUSE and INTERNET_ERROR. 301 is used by DOWNLOADING, WAITING and both net-error pauses.
		// 302 is used by completion, error and the unzip states.
		TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) context);
		if(view != null){
			TextView downloading_size_text = (TextView) view.findViewById(R.id.downloading_size_text);
			TextView downloading_state_text = (TextView) view.findViewById(R.id.downloading_state_text);
        	  ProgressBar downloading_progressbar = (ProgressBar) view.findViewById(R.id.downloading_progressbar);
        	  TextView downloading_remain_time_text = (TextView) view.findViewById(R.id.downloading_remain_time_text);
        	  ImageView downloadBtn = (ImageView) view.findViewById(R.id.download_map_btn);
				TextView map_size_text = (TextView) view.findViewById(R.id.map_size_text);
        	  downloadBtn.setVisibility(View.VISIBLE);
        	  CityItemInfo cityItemInfo = downloadInfo.getCityItemInfo();
        	  if(cityItemInfo != null){
        		  TextView countryName = (TextView) view.findViewById(R.id.country_name);
        		  TextView city_name = (TextView) view.findViewById(R.id.city_name);
                 // DEFAULT shows the city list. A country name that is empty or equal to the title
                 // is hidden in every state. Any state other than DEFAULT hides the city list and
                 // shows the progress area.
                 if(downloadState == DOWNLOAD_STATE_DEFAULT){
					 if(TextUtils.isEmpty(downloadInfo.getCountryName())
					|| downloadInfo.getCountryName().equals(cityItemInfo.getmTitle())){
						 countryName.setVisibility(View.GONE);
					 }else{
						 countryName.setText(downloadInfo.getCountryName());
					 }
                     city_name.setText(cityItemInfo.getmTitle());
                     TextView city_list_info = (TextView) view.findViewById(R.id.city_list_info);
                     city_list_info.setText(cityItemInfo.getCityList());
				 }else{
					 TextView city_list_info = (TextView) view.findViewById(R.id.city_list_info);
					 city_list_info.setVisibility(View.GONE);
					 if(TextUtils.isEmpty(downloadInfo.getCountryName())
							 || downloadInfo.getCountryName().equals(cityItemInfo.getmTitle())){
						 city_name.setText(cityItemInfo.getmTitle());
						 countryName.setVisibility(View.GONE);
					 }else{
						 countryName.setText(downloadInfo.getCountryName());
						 city_name.setText(cityItemInfo.getmTitle());
					 }
					 view.findViewById(R.id.downloading_layout).setVisibility(View.VISIBLE);
                 }
		   // Stored byte counts are formatted from KB. For example, complete 1,048,576 and total
		   // 4,194,304 become 1024 and 4096 before formatting, shown as " current / total".
		   String currentMb = UnitConvert.getFileSizeStr((int)(cityItemInfo.getCompleteSize() / 1024), true);
		   String totalMb = UnitConvert.getFileSizeStr((int)(cityItemInfo.getTotalSize() / 1024), true);
		     String showMessage=" "+currentMb+" / "+totalMb;

		   switch (downloadState) {
    	   case DOWNLOAD_STATE_DEFAULT:
    		   downloadBtn.setImageDrawable(typeArrayed.getDrawable(300));
    		   map_size_text.setVisibility(View.VISIBLE);
			break;
    	   case DOWNLOAD_STATE_DOWNLOADING:
			  downloading_progressbar.setVisibility(View.VISIBLE);
			  downloading_size_text.setVisibility(View.VISIBLE);
			  map_size_text.setVisibility(View.GONE);
			  downloading_size_text.setText(showMessage);
			  downloading_state_text.setText(getDownloadString(com.common.utils.R.string.downloading));
			  downloadBtn.setImageDrawable(typeArrayed.getDrawable(301));
			   //暂停时图标
    		   break;
    	   case DOWNLOAD_STATE_PAUSE:
             downloading_state_text.setText(getDownloadString(com.common.utils.R.string.paused));
             downloading_remain_time_text.setVisibility(View.GONE);
			 downloading_size_text.setText(showMessage);
			 downloading_size_text.setVisibility(View.VISIBLE);
			   downloading_progressbar.setVisibility(View.VISIBLE);
			   downloading_progressbar.setMax((int) (cityItemInfo.getTotalSize()/1024));
			   downloading_progressbar.setProgress((int) (cityItemInfo.getCompleteSize()/1024));
			 downloadBtn.setImageDrawable(typeArrayed.getDrawable(300));
			  map_size_text.setVisibility(View.GONE);
			    break;
    	   case DOWNLOAD_STATE_WAITING:
    		       downloading_progressbar.setVisibility(View.VISIBLE);
    		       downloading_state_text.setText(getDownloadString(com.common.utils.R.string.waiting));
                   downloading_size_text.setVisibility(View.GONE);
    		       downloadBtn.setImageDrawable(typeArrayed.getDrawable(301));
				    map_size_text.setVisibility(View.GONE);
				    break;
    	    case DOWNLOAD_STATE_COMPLETE:
    		   downloading_state_text.setText(getDownloadString(com.common.utils.R.string.sCompleted));
    		   downloading_size_text.setVisibility(View.GONE);
    		   downloadBtn.setImageDrawable(typeArrayed.getDrawable(302));
			   map_size_text.setVisibility(View.GONE);
 		       break;
 		  case DOWNLOAD_STATE_ERROR:
             downloading_progressbar.setVisibility(View.VISIBLE);
             downloading_size_text.setVisibility(View.GONE);
		     downloading_state_text.setText(getDownloadString(com.common.utils.R.string.download_failed_try_again));
			       downloadBtn.setImageDrawable(typeArrayed.getDrawable(302));
				   map_size_text.setVisibility(View.GONE);
			       break;
			  case DOWNLOAD_STATE_INTERNET_ERROR:
				   downloading_state_text.setText(getDownloadString(com.common.utils.R.string.network_error_paused));
				   downloading_size_text.setVisibility(View.GONE);
				   downloadBtn.setImageDrawable(typeArrayed.getDrawable(300));
				   map_size_text.setVisibility(View.GONE);
				   break;
			  case DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE:
				   downloading_state_text.setText(getDownloadString(com.common.utils.R.string.network_error_paused));
				   map_size_text.setVisibility(View.GONE);
				   downloading_size_text.setVisibility(View.GONE);
				   downloadBtn.setImageDrawable(typeArrayed.getDrawable(301));
				   break;
			  case DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE:
				   downloading_state_text.setText(getDownloadString(com.common.utils.R.string.network_error_paused));
				   map_size_text.setVisibility(View.GONE);
				   downloading_size_text.setVisibility(View.GONE);
				   downloadBtn.setImageDrawable(typeArrayed.getDrawable(301));
				   break;
                case UNZIPERROR:
                	downloading_size_text.setVisibility(View.GONE);
			        downloading_state_text.setText(getDownloadString(com.common.utils.R.string.decompress_error));
			        downloadBtn.setImageDrawable(typeArrayed.getDrawable(302));
				   map_size_text.setVisibility(View.GONE);
			       break;
                case UNZIP:
                	downloading_size_text.setVisibility(View.GONE);
			        downloading_state_text.setText(getDownloadString(com.common.utils.R.string.sClickToUnzip));
			        downloadBtn.setImageDrawable(typeArrayed.getDrawable(302));
				   map_size_text.setVisibility(View.GONE);
			        break;
                case UNZIPING:
                	 downloading_size_text.setVisibility(View.GONE);
			         downloading_state_text.setText(getDownloadString(com.common.utils.R.string.decompressing_wait));
			         downloadBtn.setImageDrawable(typeArrayed.getDrawable(302));
				       downloading_progressbar.setVisibility(View.GONE);
				       downloading_remain_time_text.setVisibility(View.GONE);
				       map_size_text.setVisibility(View.GONE);
			        break;
                case UNZIDONE:
                	 downloading_size_text.setVisibility(View.GONE);
			         downloading_state_text.setText(getDownloadString(com.common.utils.R.string.decompress_completed));
			         downloadBtn.setImageDrawable(typeArrayed.getDrawable(302));
				   map_size_text.setVisibility(View.GONE);
			         break;
		    	}
		      // The array is obtained only after the view checks pass, so it is recycled on the
		      // same path that obtained it.
		      typeArrayed.recycle();
		     }
	    }
      }
   }
}
	}

	/**
	 * Rebuilds the zip name from the zip path and the id. The base package adds "-" and its
	 * version, travel-nav maps add "t-" and exp1, and other maps add "-" and exp2, then ".zip" is
	 * appended. Id 1201 with exp2 "7" gives <zip path>1201-7.zip, and the base package with
	 * version 3 gives <zip path>-1-3.zip.
	 */
	private void deleteZipPackage(DownloadInfo info) {
		  if(info != null){
		   int cityid = info.getCityId();
		   String name = null;
		   StringBuilder downloadName = new StringBuilder();
		   String path = Utils.getZipPath();
		   downloadName.append(path+cityid);
		   if(cityid == BASEPACKAGE_ID){
			   downloadName.append("-"+info.getBasePackageVersion());
		   }else{
			   if(info.isTravelNav()){
			       downloadName.append("t-"+info.getExp1());
			       }else{
			     downloadName.append("-"+info.getExp2());
			      }
		   }
		   downloadName.append(".zip");
		   name = downloadName.toString();
		   File delectFile = new File(name);
		   Utils.deleteFile(delectFile);
		  }
	   }

	/**
	 * Only the three language ids map to a zip name. The file is deleted only when it exists.
	 */
	private void deleteTTSZipPackage(DownloadInfo info) {
		 int cityid = info.getCityId();
		   String name = "";
		    if(cityid == ENGLISH_TTS_ID){
		   	 name="tts_english";
		    }else if(cityid == CHINAESE_TTS_ID){
		   	 name="tts_chinese";
		    }else if(cityid == FRENCH_TTS_ID){
		   	 name="tts_french";
		    }
		  String zipPath = Utils.getZipPath();
		  String filaName = zipPath+name+".zip";
		  File zipFile = new File(filaName);
		  if(zipFile.exists()){
		  Utils.deleteFile(zipFile);
		  }
	}


	/**
	 * Auto-download needs version info. When it is missing, it is fetched first, and autoDownload
	 * runs only if the fetch succeeds.
	 */
	public void locationSuccessDownload() {
		if(SynoriaApplication.apkVersionInfo != null){
			autoDownload(false);
		}else{
			Tools.setVersionCode(new NewMapDownloadActivity.VersionCallBack() {
				@Override
				public void setVersion(boolean success) {
					if(success){
						autoDownload(false);
				}
			}
		});
	  }
	}

	@Override
	public void onResume() {
		super.onResume();
		// Installed packages are pruned from the rows every time the page resumes.
		removeDownloadedMap();
	}
	/**
	 * Removes rows for installed maps. A queued map's row is removed only when its upload state is
	 * IS_NEW_VERSION (14), and a map that is not queued loses its row in any case. Then the base
	 * row goes once the base package is installed, and each installed TTS row goes by language.
	 * Queue entries themselves are left in place.
	 */
	public void removeDownloadedMap(){
		    List<Integer> mapList = Tools.GetDownloadedMaplist();
		    int downloadpos = -1;
            for(int i = 0; i<mapList.size(); i++){
            	int cityid = mapList.get(i);
            	downloadpos = DownloadUtils.getDownloadQueuePos(cityid);
            	if(downloadpos != -1){
            		int uploadState = SynoriaApplication.downloadQueue.get(downloadpos).getUploadState();
            		if(uploadState == IS_NEW_VERSION){
            		 View view = cityListView.findViewById(mapList.get(i));
               		 if(view != null){
        			  downloadingLayout.removeView(view);
        		    	}
            		}
            	}else{
            		View view = cityListView.findViewById(mapList.get(i));
            		 if(view != null){
 			          downloadingLayout.removeView(view);
 		    	    }
            	}
				}
            if(Tools.isBasePackageDownloaded()){
            	if(baseView != null){
			    downloadingLayout.removeView(baseView);
                }
			}
            List<Integer> ttsList = DownloadUtils.getDownloadedTTS();
            for(int i = 0; i < ttsList.size(); i++){
            	int ttsCityId = ttsList.get(i);
            	if(ttsViewContainer != null){
              	  if(ttsCityId == CHINAESE_TTS_ID){
              		  if(chineseTTSView != null){
            		  ttsViewContainer.removeView(chineseTTSView);
              		  }
            	  }else if(ttsCityId == ENGLISH_TTS_ID){
            		  if(englishTTSView != null){
                		  ttsViewContainer.removeView(englishTTSView);
            		  }
            	  }else if(ttsCityId == FRENCH_TTS_ID){
            		  if(frenchTTSView != null){
                		  ttsViewContainer.removeView(frenchTTSView);
            		  }
            	  }
              }
		     }
      }

     /**
      * Prefers the row attached to the list. Otherwise it returns the view stored on the queued
      * entry, or null for an unknown id.
      */
     public View getViewById(int cityId){
    	 View view = cityListView.findViewById(cityId);
         if(view == null){
        	 DownloadInfo info = DownloadUtils.getDownloadInfo(cityId);
        	 if(info != null){
        	    view = info.getView();
        	   }else{
        	 view = null;
        	   }
         }
          return view;
    }

    /**
     * Returns the country last chosen in either list callback, or null if none has been chosen
     * yet.
     */
    public static Country getCountry(){
    	return country;
    }

	/**
	 * Called on group taps. It records the country and positions. For a TTS group it builds an
	 * entry whose id is the country id, removes that item from the tree, saves it and adds a row.
	 * The entry starts when no TTS download is in flight, and otherwise waits in ttsWaittingList.
	 */
	@Override
	public void expandleListViewClickPos(int statePos, int countryPos, CustomListView list,boolean isTTS) {
		if(statePos <= city.getStateList().size() &&
				countryPos <= city.getStateList().get(statePos).getCountryList().size()){
          country = city.getStateList().get(statePos).getCountryList().get(countryPos);
          statePosPos = statePos;
          countryPosPso = countryPos;
         if(isTTS){
        	 DownloadInfo info = new DownloadInfo();
        	 info.setCityPos(0);
        	 info.setStatePos(statePos);
             info.setCountryPos(countryPos);
             info.setCityId(country.getCountryId());
        	 CityItemInfo item = new CityItemInfo();
        	 item.setmTitle(country.getCountryName());
        	 item.setmMapSizeMB(country.getMapSize());
        	 item.setTTS(true);
        	 info.setTTS(true);
        	 info.setCityItemInfo(item);
             removeTTSItem(country.getCountryId());
             DownloadUtils.saveDownloadInfo(info);
			 if (SynoriaApplication.ttsDownloadQueue == null){
				 SynoriaApplication.ttsDownloadQueue = new LinkedList<DownloadInfo>();
			 }
             // With isTTS true, addView puts the row in ttsViewContainer but leaves
             // ttsDownloadQueue alone. The branches below add the queue entry.
             View view = addView(info,false,true,true);
             info.setView(view);
             // A missing or empty in-flight list is replaced by a new list that holds only this
             // entry, and the service starts with the country id.
             if( SynoriaApplication.ttsDownloadingList == null || SynoriaApplication.ttsDownloadingList.size() == 0){
            	  SynoriaApplication.ttsDownloadingList= new LinkedList<DownloadInfo>();
             	  SynoriaApplication.ttsDownloadingList.add(info);
             	  info.setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
             	  SynoriaApplication.ttsDownloadQueue.add(info);
             	  Intent intent = new Intent(context,DownloadTTSService.class);
          		  intent.putExtra("ttsId", country.getCountryId());
          		  context.startService(intent);
          		  showState(info);
             }else{
            	if( SynoriaApplication.ttsWaittingList == null){
                   SynoriaApplication.ttsWaittingList= new LinkedList<DownloadInfo>();
            		}
              	info.setDownloadState(DOWNLOAD_STATE_WAITING);
              	SynoriaApplication.ttsWaittingList.add(info);
              	DownloadUtils.addTTSDownloadQueue(info);
            	showState(info);
             }
          }
		}
	}

	/**
	 * TTS items sit in the fifth state group (index 4) and are removed only when the tree has
	 * exactly five groups. The first match is removed, the list refreshes and scrolls to the top.
	 */
	private void removeTTSItem(int countryId) {
		if(city != null && city.getStateList().size()== 5){
			List<com.synoria.worldlist.cityinfo.Country> list = city.getStateList().get(4).getCountryList();
		   for(int i = 0; i < list.size(); i++){
			   if(list.get(i).getCountryId() == countryId){
				   city.getStateList().get(4).getCountryList().remove(i);
				   cityListViewAdapter.notifyDataSetChanged();
				   cityListView.setSelection(0);
				   break;
			   }
		   }
		}
	}

	/**
	 * Same removal as removeCityItemById, followed by an adapter refresh and a scroll to the top.
	 */
	private void removeCityItem(DownloadInfo info) {
		removeCityItemById(info.getCityId());
		   cityListViewAdapter.notifyDataSetChanged();
		   cityListView.setSelection(0);
	}

	public String getDownloadString(int id){
    	return context.getString(id);
    }


	@Override
	public void listViewLongClickCallback(CityItemInfo city) {

	}

	/**
	 * True whenever a network is connected, whether or not it is mobile data.
	 */
	private boolean netWorkJudge(){
		boolean isHaveNetWork = false;
		if(Utils.isNetworkConnected()){
			if(Utils.isMobileOk()){
			isHaveNetWork = true;
		   }else{
			isHaveNetWork = true;
		   }
		}else{
			isHaveNetWork = false;
		   }
		return isHaveNetWork;
	}

	/**
	 * Drops entries in state 13 (COMPLETE_DONE) and the map-centre entry still in DEFAULT state.
	 * After each removal the index steps back so the following entry is checked too.
	 */
	@Override
	public void onPause() {
		if(SynoriaApplication.downloadQueue != null){
    		for(int i = 0; i < SynoriaApplication.downloadQueue.size(); i++ ){
    			if(SynoriaApplication.downloadQueue.get(i).getDownloadState() == COMPLETE_DONE){
    				SynoriaApplication.downloadQueue.remove(i);
    				i--;
    				continue;
    			}
    			// The centre map is dropped only while still DEFAULT, meaning it was never
    			// started. Started centre entries stay queued.
    			if(i < SynoriaApplication.downloadQueue.size()
    					&& SynoriaApplication.downloadQueue.get(i).getCityId() == currentId && SynoriaApplication.downloadQueue.get(i).getDownloadState() == DOWNLOAD_STATE_DEFAULT){
    				SynoriaApplication.downloadQueue.remove(i);
    				i--;
    			}
    		}
    	}
		super.onPause();
	}

	/**
	 * Puts a deleted entry back into the shared city tree. TTS ids go through
	 * DownloadUtils.addTTSItemInfo. Maps prefer the positions stored for their id over those on
	 * info, and return only when the id resolves to a CityItemInfo.
	 */
	public void addCityItem(DownloadInfo info) {
		 CityItemInfo item = null;
		 if(info != null){
					 if(info.isTTS()){
				    	  DownloadUtils.addTTSItemInfo(context,info.getCityId());
				    	  cityListViewAdapter.notifyDataSetChanged();
				      }else{
				    	  DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(info.getCityId());
				    	  int statePos = info.getStatePos();
				    	  int countryPos = info.getCountryPos();
				    	  int cityPos = info.getCityPos();
				    	  if(downloadInfo != null){
				    		  statePos = downloadInfo.getStatePos();
				    		  countryPos = downloadInfo.getCountryPos();
				    		  cityPos = downloadInfo.getCityPos();
				    	  }
							 item = DownloadUtils.getCityItemById(info.getCityId());
							 if(item != null){
								 List<State> list = SynoriaApplication.showWordCity.getStateList();
								 if(statePos <= list.size() &&
										 countryPos <= list.get(statePos).getCountryList().size()){
                                     int size = SynoriaApplication.showWordCity.getStateList().get(statePos).
												 getCountryList().get(countryPos).
												 getCityItemInfoList().size();
									 // add(index, item) accepts an index equal to the size. With
									 // size 4, a cityPos of 4 inserts at the end, while a cityPos
									 // of 6 falls back to add(item).
									 if(cityPos > size){
										 SynoriaApplication.showWordCity.getStateList().get(statePos).
												 getCountryList().get(countryPos).getCityItemInfoList().add(item);
									 }else{
										 SynoriaApplication.showWordCity.getStateList().get(statePos).
												 getCountryList().get(countryPos).getCityItemInfoList().add(cityPos,item);
									 }
								    cityListViewAdapter.notifyDataSetChanged();
								 }
							 }
				      }
				 }
	}

	/**
	 * Removes items with this id from the displayed tree without notifying the adapter.
	 * removeCityItem and onCreateView's list setup depend on a later refresh.
	 */
	private void removeCityItemById(int cityId){
		for(int i = 0; i < city.getStateList().size(); i++){
			for(int j = 0; j < city.getStateList().get(i).getCountryList().size(); j++){
				for(int k = 0; k < city.getStateList().get(i).getCountryList().get(j).
						getCityItemInfoList().size(); k++){
					if(city.getStateList().get(i).getCountryList().get(j).
							getCityItemInfoList().get(k).getCityID() == cityId){
						city.getStateList().get(i).getCountryList().get(j).
								getCityItemInfoList().remove(k);
					}
				}
			}
		}
	}

	public void flushView(){
    	cityListViewAdapter.notifyDataSetChanged();
    }

	/**
	 * The counterpart of onCreateView's setup. The receiver and the progress listener are released
	 * together, so neither updates rows after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		context.unregisterReceiver(receiver);
		DownloadLogic.getInstance().removeListener(downloadingListener);
	}

	/**
	 * Turns service broadcasts into row updates. Most actions set a state on the stored entry, or
	 * on the TTS queue entry for TTS ids, and redraw it.
	 */
	class DownloadMapReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				// A missing cityId defaults to -10. Only INTERNET_INAVAILABLE and
				// FLUSH_DOWNLOAD_SATATE are handled without a cityId.
				int cityId = intent.getIntExtra("cityId",-10);
				if(action.equals(INTERNET_INAVAILABLE) || cityId != -10 || action.equals(FLUSH_DOWNLOAD_SATATE) ){
					DownloadInfo info = DownloadUtils.getDownloadInfo(cityId);
				// Marks the entry COMPLETE and redraws it. The row stays in place until the unzip
				// finishes or the page resumes.
				if(action.equals(DOWNLOAD_SUCCESS)){
					if(DownloadUtils.isTTSId(cityId)){
						int pos = DownloadUtils.getTTSDownloadPos(cityId);
						if(pos != -1){
							DownloadInfo downloadInfo = SynoriaApplication.ttsDownloadQueue.get(pos);
							downloadInfo.setDownloadState(DOWNLOAD_STATE_COMPLETE);
							showState(downloadInfo);
						}
					}else{
						if(info != null){
							info.setDownloadState(DOWNLOAD_STATE_COMPLETE);
							showState(info);
						}
					}
				}else if(action.equals(UNZIP_ACTION)){
					if(DownloadUtils.isTTSId(cityId)){
						int pos = DownloadUtils.getTTSDownloadPos(cityId);
						if(pos != -1){
							DownloadInfo downloadInfo = SynoriaApplication.ttsDownloadQueue.get(pos);
							downloadInfo.setDownloadState(UNZIPING);
							showState(downloadInfo);
						}

					}else{
					if(info != null){
						info.setDownloadState(UNZIPING);
						showState(info);
						}
					}
				}else if(action.equals(UNZIP_DONE_ACTION)){
					// When an unzip finishes, the row is removed. TTS entries also leave the TTS
					// queue, while map entries stay in downloadQueue.
					if(DownloadUtils.isTTSId(cityId)){
						int pos = DownloadUtils.getTTSDownloadPos(cityId);
						if(pos != -1 && pos < SynoriaApplication.ttsDownloadQueue.size()){
							DownloadInfo downloadInfo = SynoriaApplication.ttsDownloadQueue.get(pos);
							if(downloadInfo.getView() != null && ttsViewContainer != null){
							ttsViewContainer.removeView(downloadInfo.getView());
							}
							SynoriaApplication.ttsDownloadQueue.remove(pos);
						}
					}else{
						if(cityId == BASEPACKAGE_ID){
							if(baseView != null){
						      downloadingLayout.removeView(baseView);
							}
					   }else{
					    View view = getViewById(cityId);
					     if(view != null){
						 downloadingLayout.removeView(view);
					    }
					  }
				   }
				}else if(action.equals(INTERNET_INAVAILABLE)){
					flushDownloadQueueState();
                  }else if(action.equals(FLUSH_DOWNLOAD_SATATE)){
	                   flushDownloadQueueState();
                  }else if(action.equals(DownloadingFragment.UNZIP_ERROR)){
  							   if(DownloadUtils.isTTSId(cityId)){
  								   int pos = DownloadUtils.getTTSDownloadPos(cityId);
  								   if(pos != -1){
  									   SynoriaApplication.ttsDownloadQueue.get(pos).setDownloadState(UNZIPERROR);
  									   showState(SynoriaApplication.ttsDownloadQueue.get(pos));
  								   }
  							   }else if(info != null){
				              info.setDownloadState(UNZIPERROR);
				              showState(info);
  							}
				} else if(action.equals(DOWNLOAD_ERROR)){
					// Every row is redrawn first, then this entry is marked ERROR, redrawn and
					// saved so the failure state persists.
					flushDownloadQueueState();
					if(info != null){
				       info.setDownloadState(DOWNLOAD_STATE_ERROR);
				       showState(info);
			   	       DownloadUtils.saveDownloadInfo(info);
		    	     }
			} else if(action.equals(DownloadingFragment.DOWNLOAD_BASE_PACKAGE)){
				// Makes sure cityId has a row. It reuses the queued entry when there is one and
				// adds a view only if that entry has none.
				if(cityId != 0){
				removeNoGPSNote();
				DownloadUtils.initDownloadQueue();
                DownloadUtils.getBasePacakgeDownloadInfo();
				int basePos = DownloadUtils.getDownloadQueuePos(cityId);
				if(basePos != -1){
				  DownloadInfo baseInfo1 = SynoriaApplication.downloadQueue.get(basePos);
				  if(baseInfo1.getView() == null){
				  View baseview  = addView(baseInfo1,false,false,false);
		          SynoriaApplication.downloadQueue.get(basePos).setView(baseview);
		          }
				}else{
                DownloadInfo basePacakgeDownloadInfo = DownloadUtils.getDownloadInfoById(cityId);
				addView(basePacakgeDownloadInfo,true,false,false);
                }
			    }
				// A different id replaces the current centre. The old entry leaves the queue and
				// its row is removed, then it returns to the city list. If it was not queued, a
				// row with its id is removed instead.
				if(currentId != cityId) {
					int pos = DownloadUtils.getDownloadQueuePos(currentId);
					DownloadInfo info1 = null;
					if (pos != -1){
						info1 = SynoriaApplication.downloadQueue.get(pos);
                    }
					if(pos != -1){
						SynoriaApplication.downloadQueue.remove(pos);
					}
					if(info1 != null){
						if (info1.getView() != null) {
							downloadingLayout.removeView(info1.getView());
						}
						addCityItem(info1);
					}else{
						View v = downloadingLayout.findViewById(currentId);
						if(v != null){
							downloadingLayout.removeView(v);
						}
					}
					currentId = cityId;
					int currentPos = DownloadUtils.getDownloadQueuePos(currentId);
					if(currentPos == -1){
						addView(DownloadUtils.getDownloadInfoById(cityId),true,false,false);
					}
				}
			}else if(action.equals(DownloadingFragment.LOCATION_SUCCESS)){
                   removeNoGPSNote();
				   // A newly located map replaces the old centre. The old entry leaves the queue,
				   // its row is removed and it returns to the city list. The new entry is shown as
				   // WAITING or given a row, removed from the list, and auto-download is tried. An
				   // unchanged id only tries auto-download.
				   if(currentId != cityId){
					   int pos = DownloadUtils.getDownloadQueuePos(currentId);
				       DownloadInfo info1 = null;
					   if(pos != -1){
				         info1 = SynoriaApplication.downloadQueue.get(pos);
				       }
					   if(pos != -1){
					     SynoriaApplication.downloadQueue.remove(pos);
				       }
					   if(info1 != null){
						   if (info1.getView() != null) {
							   downloadingLayout.removeView(info1.getView());
						   }
						addCityItem(info1);
					}else{
						View v = downloadingLayout.findViewById(currentId);
						if( v != null){
							downloadingLayout.removeView(v);
						}
					}
					currentId = cityId;
                    DownloadUtils.initDownloadQueue();
					int currentPos = DownloadUtils.getDownloadQueuePos(cityId);
					if(currentPos != -1 && currentPos < SynoriaApplication.downloadQueue.size()){
						DownloadInfo addInfo = SynoriaApplication.downloadQueue.get(currentPos);
						// The stored entry is set to WAITING before its row is drawn or redrawn.
						SynoriaApplication.downloadQueue.get(currentPos).setDownloadState(DOWNLOAD_STATE_WAITING);
						if(addInfo.getView() == null){
							View v1 = addView(addInfo,false,false,false);
							SynoriaApplication.downloadQueue.get(currentPos).setView(v1);
						}else{
							showState(addInfo);
						}
					}else{
						addView(DownloadUtils.getDownloadInfoById(cityId),true,false,false);
					}
				    currentDownloadInfo = DownloadUtils.getDownloadInfoById(cityId);
					removeCityItem(currentDownloadInfo);
					locationSuccessDownload();
				}else{
					locationSuccessDownload();

            }
			}else if(action.equals(DownloadingFragment.FAILED_AUTO_DOWNLOAD)){
           	    // Retries through startDownload only when the id is queued and an entry was found.
           	    // The base-package id uses the base-package entry, and other ids use the entry
           	    // stored for that id.
           	    DownloadInfo baseInfo = null;
           	    Debuglog.i("@@##","receive broad cast-->"+cityId);
           	   if(cityId == BASEPACKAGE_ID){
           			baseInfo = DownloadUtils.getBasePacakgeDownloadInfo();
           		}else{
                   baseInfo = DownloadUtils.getDownloadInfoById(cityId);
               }
				int pos = DownloadUtils.getDownloadQueuePos(cityId);
				if (pos != -1 && baseInfo != null) {
           	       startDownload(baseInfo, pos);
           	       flushDownloadQueueState();
				}
             }
			}
		 }
	 }
}
}
