/*
 * Shows the signed-in user's matches in a pull-to-refresh list, loading a stored copy from the
 * local database and the server list at the same time. initData fetches the match list, then on a
 * worker thread requests per-item counts, rank, summary and photos and merges them into
 * mFollowerList by id. Every result reaches the UI as an mHandler message, which switches between
 * the list, progress bar, no-result and fail views and saves the list to the database. defaultList
 * holds a name-sorted copy that filter and setFilterCondition start from, while a popup menu
 * re-sorts the rows currently shown. onActivityCreated relies on the views that onCreateView looks
 * up, so it must run after it.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.FollowerBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.MatchOperDb;
import com.synoria.map.adapters.FollowersAdpter;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMatchFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener
{
	private PullToRefreshListView mListView;
	private ProgressBar mProgBar;
	private FollowersAdpter mAdapter;
	private Activity mActivity;
	private List<FollowerBean> mFollowerList;
	private String searchKey;
	private PopupWindow sortPopWindow;
	private View bottomView,loadFailView,noResultView;
	/**
	 * bottom is the popup's vertical offset above the bottom edge, set in sortPopWindow; sortType
	 * starts at 1 and is handed to BoobuzLogic for sorting and filtering.
	 */
	private int bottom,sortType = 1;
	private TextView nearbyTv,recentTv,likeTv,viewTv,rankTv,nameTv;
	private String filterCondition = "";
	private List<FollowerBean> defaultList = new ArrayList<FollowerBean>();
	/**
	 * Message codes for mHandler; each background path ends by sending exactly one of them.
	 */
	private final int INIT_DATA = 1,LOAD_FAIL = 2,NO_DATA = 3,INIT_LOCAL = 4;
	/**
	 * Written on a worker thread in getLocalList and read on the handler thread when INIT_LOCAL or
	 * LOAD_FAIL arrives.
	 */
	private List<FollowerBean> localList;
	private TextView firstTooltipTv,secondTooltipTv;
	/**
	 * Themed colors loaded in onActivityCreated; sortPopWindow and setSort read index 98 for the
	 * active sort row and 23 for the row being left.
	 */
	private TypedArray typedArray;
	/**
	 * Looked up in the activity layout rather than this fragment's view, and shown while the sort
	 * popup is open.
	 */
	public View halfTransparentView;
	

	/**
	 * set sort type you want
	 * @param sortType
	 */
	public void setSortType(int sortType)
	{
		this.sortType = sortType;
		// Sorts before the adapter check, so the order is applied even before the view exists; the
		// list is refreshed and scrolled to the top only when there are rows.
		BoobuzLogic.getInstance().sortFollowers(mFollowerList, sortType);
		if (mAdapter != null && (mFollowerList != null && mFollowerList.size()>0))
		{
			mAdapter.notifyDataSetChanged();
			mListView.setSelection(0);
		}
	}
	
	/**
	 * set filtrate condition
	 * @param filterCondition
	 */
	public void setFilterCondition(String filterCondition)
	{
		this.filterCondition = filterCondition;
		// Before any server data has arrived, only the condition is stored and nothing is
		// filtered.
		if(defaultList != null && defaultList.size() > 0){
			mFollowerList = BoobuzLogic.getInstance().filterFollowers(defaultList, filterCondition, sortType);
			if (mAdapter != null)
			{
				mAdapter.setDatas(mFollowerList);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mActivity = getActivity();
		final View view = inflater.inflate(R.layout.fragment_followers, container,false);
		mListView = (PullToRefreshListView)view.findViewById(R.id.listView);
		mListView.setOnRefreshListener(this);
		// Only pull-down is enabled, which is why onPullUpToRefresh has no body.
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// The proxy for (true, false) covers only the header labels, the ones shown while pulling
		// down.
		ILoadingLayout start = mListView.getLoadingLayoutProxy(true, false);
		start.setPullLabel(mActivity.getString(com.common.utils.R.string.pull_to_refresh_pull));
		start.setReleaseLabel(mActivity.getString(com.common.utils.R.string.pull_to_refresh_release));
		start.setRefreshingLabel(mActivity.getString(com.common.utils.R.string.pull_to_refresh_refreshing));
		mProgBar = (ProgressBar)view.findViewById(com.common.utils.R.id.progress_img);
		firstTooltipTv = (TextView) view.findViewById(com.common.utils.R.id.first_tooltip_tv);
		secondTooltipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);
		mAdapter = new FollowersAdpter(mActivity,getString(com.common.utils.R.string.sMatch));
		mListView.setAdapter(mAdapter);
		noResultView = view.findViewById(com.common.utils.R.id.no_result_view);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Reads the rows the adapter currently shows, so after a search or sort the index
				// still matches the tapped row.
				mFollowerList = mAdapter.getDatas();
				// position is offset by the pull-to-refresh header
				if (position - 1 >= mFollowerList.size())
					return;
				FollowerBean fb = mFollowerList.get(position - 1);
				// Every shown id is passed along with the tapped id, letting the contact page work
				// with the whole shown list.
				List<Long> userIdList = new ArrayList<Long>();
				for (int i = 0; i < mFollowerList.size(); i++) {
					userIdList.add(mFollowerList.get(i).getId());
				}
				ContactLogic.getInstance().jump2ContactInfopage(getActivity(),userIdList, fb.getId(), null);
			}
		});
		
		loadFailView = view.findViewById(R.id.layout_fail);
		// Retrying hides the fail view and shows the progress bar while initData runs again.
		loadFailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initData();
				loadFailView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.VISIBLE);
			}
		});
		bottomView = view.findViewById(R.id.layout_bottom);
		view.findViewById(R.id.layout_my_page).setOnClickListener(this);
		view.findViewById(com.common.utils.R.id.layout_sort).setOnClickListener(this);
		bottomView.setVisibility(View.VISIBLE);
		// The footer carries no text and hides its divider; it only adds an item after the last
		// row.
		View footerView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
		((TextView)footerView.findViewById(R.id.more_text)).setText("");
		footerView.findViewById(com.common.utils.R.id.bottom_divider).setVisibility(View.GONE);
		mListView.getRefreshableView().addFooterView(footerView);
		halfTransparentView = mActivity.findViewById(com.common.utils.R.id.viewId);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A positive value from loginSuccess() is the signed-in user id, the same value initData
		// passes to the server.
		if(SettingUtil.getInstance().loginSuccess() > 0){
			firstTooltipTv.setText(com.common.utils.R.string.sNoMatch);
			secondTooltipTv.setText(com.common.utils.R.string.sAddMatch);
			// Both loads run at once; INIT_LOCAL fills the list only if it is non-empty, and a
			// later INIT_DATA replaces it with server data.
			getLocalList();
			initData();
		}else{
			mProgBar.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			firstTooltipTv.setText(com.common.utils.R.string.sFriendLogin);
			secondTooltipTv.setText(com.common.utils.R.string.sFriendLoginTip);
		}
		// Loaded only once; sortPopWindow and setSort use it for text colors.
		if (typedArray == null) typedArray = ThemeChangeLogic.getViewTyped(getActivity());
	}
	public void initData(){
		long userId = SettingUtil.getInstance().loginSuccess();
		if(userId > 0){
			// The request chain has two steps: the match list first, then extra info for those
			// ids; each failure point sends LOAD_FAIL.
			HttpServicesImp.getInstance().getMyMatchs(userId, new HttpServicesImp.HttpRequestCallBack() {
				@Override
				public void onSuccess(String result, boolean isSuccess) {
					if (isSuccess) {
						try {
							JSONObject mJsonObject = new JSONObject(result);
							JSONArray jsonArrays = mJsonObject
									.optJSONArray("results");
							// A missing or empty results array is reported as NO_DATA, with no
							// second request.
							if (jsonArrays!=null&&jsonArrays.length() > 0) {
								Gson gson = new Gson();
								mFollowerList = gson
										.fromJson(
												jsonArrays.toString(),
												new TypeToken<List<FollowerBean>>() {}
														.getType());
								if(mFollowerList!= null && mFollowerList.size()>0){
									// The rest of the work is posted to
									// SynoriaApplication.zorroHandler, so it runs after this
									// callback returns.
									SynoriaApplication.zorroHandler.post(new Runnable() {
										public void run() {
											MrBoobuzIconBean bzInfos[] = new MrBoobuzIconBean[mFollowerList.size()];
											for (int i = 0; i < mFollowerList.size(); i++) {
												FollowerBean followerBean = mFollowerList.get(i);
												MrBoobuzIconBean bzInfo = new MrBoobuzIconBean();
												// Each position is converted from latitude and
												// longitude with MathLib.LatLon2Mercat.
												MPoint pt = MathLib.LatLon2Mercat(followerBean.getLat(), followerBean.getLng());
												bzInfo.x = pt.x;
												bzInfo.y = pt.y;
												
												if(followerBean.getId() == SettingUtil.getInstance().getUserId())
													bzInfo.bIsMe = true;
												else
													bzInfo.bIsMe = false;
												
												// Only gender 2 counts as not male; any other value,
												// including 0, is treated as male.
												bzInfo.bMale = followerBean.getGender() != 2;
												bzInfo.bIsMyFollower = true;
												
												try{
													// A non-numeric or null avatar throws, and the catch
													// falls back to 0; the category below works the same
													// way.
													bzInfo.nAvatarType = Integer.parseInt(followerBean.getAvatar());
												}
												catch(Exception e)
												{
													bzInfo.nAvatarType = 0;
												}
												bzInfo.nHatType = followerBean.getMiles();
												
												try{
													bzInfo.nProfileType = Integer.parseInt(followerBean.getCategory());
												}
												catch(Exception e)
												{
													bzInfo.nProfileType = 0;
												}
												bzInfo.lBoobuzId = followerBean.getId();
												bzInfo.sImageUrl = followerBean.getImage();
												bzInfo.sNickName = followerBean.getNickName();
												bzInfos[i] = bzInfo;
											}

											BoobuzParameter param = new BoobuzParameter();
											param.setUserId(SettingUtil.getInstance().getUserId());
											// Each match id goes into the request as a poiId with
											// resource type 3, and each bean's own poiId is reset
											// to 0.
											List<BoobuzParamInfo> ids = new ArrayList<BoobuzParamInfo>();
											for(int i = 0;i<mFollowerList.size();i++){
												FollowerBean tempFollowerBean = mFollowerList.get(i);
												tempFollowerBean.setPoiId(0);
												BoobuzParamInfo paramInfo = new BoobuzParamInfo();
												paramInfo.setPoiId(tempFollowerBean.getId());
												paramInfo.setPoiResourceType(3);
												ids.add(paramInfo);
											}
											param.setIdArray(ids);
											param.setIdArray(ids);
											// The second request runs on a new thread; its
											// callbacks only touch data and send handler messages.
											new Thread(new Runnable() {
												public void run() {
													Tools.addDebuglog("DirectSocketFunction input parameters="+(String)null);
													// The ids are sent as a JSON array built from the
													// BoobuzParamInfo list.
													HttpServicesImp.getInstance().getOnlinePoiInfoList3(SettingUtil.getInstance().getUserId(), new Gson().toJson(param.getIdArray()).toString(),new HttpServicesImp.HttpRequestCallBack2() {
														@Override
														public void onSuccess(String result, boolean isSuccess) {
															if(result != null){
																String BoobuzInforEnc;
																try {
																	// The raw response goes through
																	// CTopWnd.RevertJSONPhotoSequence before it is
																	// parsed as JSON.
																	BoobuzInforEnc = CTopWnd.RevertJSONPhotoSequence(result);
																	JSONObject infoJsonObj = new JSONObject(BoobuzInforEnc);
																	JSONArray infoJsonArr = infoJsonObj.optJSONArray("infor");
																	if(infoJsonArr != null && infoJsonArr.length() > 0){
																		int infoLen = infoJsonArr.length();
																		for(int i=0; i<infoLen; ++i)
																		{
																			JSONObject infoObj = infoJsonArr.optJSONObject(i);
																			long boobuzid = infoObj.optLong("poiId");
																			// Linear search by id, so n infos over m matches
																			// costs up to n times m checks; break stops at the
																			// first match, so with duplicate ids only the first
																			// bean is updated.
																			for(int j= 0,size = mFollowerList.size();j<size;j++){
																				FollowerBean bean = mFollowerList.get(j);
																				if(boobuzid == bean.getId() ){
																					bean.setLikeNum(infoObj.optInt("likeNum"));
																					bean.setTalkNum(infoObj.optInt("talkNum"));
																					bean.setReadNum(infoObj.optInt("readNum"));
																					// optDouble yields NaN when rank is missing, so such
																					// a bean gets a NaN rank.
																					bean.setRank((float)infoObj.optDouble("rank"));
																					JSONObject profileObj = infoObj.optJSONObject("profile");
																					if(profileObj != null)
																					   bean.setSummary(profileObj.optString("content"));
																					// Photos are replaced only when poiPhotos is
																					// present; otherwise the bean keeps what it had.
																					JSONArray array = infoObj.optJSONArray("poiPhotos");
																					if(array != null){
																					List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
																						for(int k = 0;k < array.length();k++){
																							// getJSONObject throws for an element that is not an
																							// object; the catch below turns that into LOAD_FAIL.
																							JSONObject obj = array.getJSONObject(k);
																							PhotoInfo photoInfo = new PhotoInfo();
																							photoInfo.setPhotoId(obj.optLong("photoId"));
																							photoInfo.setThumUrl(obj.optString("thumUrl"));
																							photoInfo.setUrl(obj.optString("url"));
																							photoInfo.setVideoUrl(obj.optString("videoUrl"));
																							photoList.add(photoInfo);
																						}
																						bean.setPhoto(photoList);
																					}
																					break;
																				}
																			}
																		}
																		// Sent once all infos are merged, even if some
																		// matches got no info entry and keep default values.
																		mHandler.sendEmptyMessage(INIT_DATA);
																	}else{
																		// With no infor entries, NO_DATA is sent and the
																		// empty view is shown although the first request
																		// returned matches.
																		mHandler.sendEmptyMessage(NO_DATA);
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																	mHandler.sendEmptyMessage(LOAD_FAIL);
																}
															}else {
																mHandler.sendEmptyMessage(LOAD_FAIL);
															}
														}

														@Override
														public void onFailure(
																HttpException exception,
																String result) {
															mHandler.sendEmptyMessage(LOAD_FAIL);
														}
													});
												}
											}).start();
										}
									});
								}
							
							}else{
								mHandler.sendEmptyMessage(NO_DATA);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(LOAD_FAIL);
						}
					} else {
						mHandler.sendEmptyMessage(LOAD_FAIL);
					}
				}

				@Override
				public void onFailure(HttpException exception, String result) {
					mHandler.sendEmptyMessage(LOAD_FAIL);
				}
			});
		}else{
			// With no signed-in user nothing is requested and the empty view is shown directly.
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mProgBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so the view changes
	 * below run there while the network and database threads only send messages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				bottomView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
				noResultView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// Stores the merged server list so getLocalList can show it on the next start.
				MatchOperDb.getInstance().saveOrUpdateAll(mFollowerList);
				mListView.onRefreshComplete();
				// defaultList becomes a new copy sorted by name, while mFollowerList keeps the
				// server order. filter() and setFilterCondition() work from this copy, and
				// setSort() works from the rows shown.
				defaultList.clear();
				defaultList = new ArrayList<FollowerBean>();
				defaultList.addAll(mFollowerList);
				// Sorting by pinyin of the nickname, lowercased, so the first screen is in name
				// order, matching preSortPosition 5.
				if(defaultList != null && defaultList.size()>1){
					Collections.sort(defaultList, new Comparator<FollowerBean>() {
						@Override
						public int compare(FollowerBean arg0, FollowerBean arg1) {
							return (Tools.getPinYin(arg0.getNickName())).toLowerCase().compareTo((Tools.getPinYin(arg1.getNickName())).toLowerCase());
						}
					});
				}
				// The adapter is given defaultList, not mFollowerList, so the rows shown are this
				// name-sorted copy.
				mAdapter.setDatas(defaultList);
				break;
			case LOAD_FAIL:
				// A stored local list stays on screen when the network fails. Only with no local
				// data does the fail view replace the progress bar.
				mListView.onRefreshComplete();
				if(localList == null || localList.size() <= 0){
					noResultView.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
					loadFailView.setVisibility(View.VISIBLE);
				}
				break;
			case NO_DATA:
				bottomView.setVisibility(View.VISIBLE);
				MatchOperDb.getInstance().saveOrUpdateAll(null);
				mListView.onRefreshComplete();
				// The empty view replaces the list even if local data was on screen.
				noResultView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mProgBar.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				break;
			case INIT_LOCAL:
				mListView.onRefreshComplete();
				// An empty local list changes no views, so the progress bar stays until the server
				// result arrives.
				if(localList != null && localList.size() > 0){
					// Uses the same pinyin name order as INIT_DATA, so local and server data
					// appear in the same order.
					Collections.sort(localList, new Comparator<FollowerBean>() {
						@Override
						public int compare(FollowerBean arg0, FollowerBean arg1) {
							return (Tools.getPinYin(arg0.getNickName())).toLowerCase().compareTo((Tools.getPinYin(arg1.getNickName())).toLowerCase());
						}
					});
					mAdapter.setDatas(localList);
					mAdapter.notifyDataSetChanged();
					loadFailView.setVisibility(View.GONE);
					mProgBar.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		};
	};
	
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}
	
	public void filter(String searchKey)
	{
		this.searchKey = searchKey;
		// Searches defaultList, so filterCondition and any popup sort are not applied to the
		// results, which come back in name order.
		if (defaultList != null && defaultList.size() >= 1)
		{
			if (TextUtils.isEmpty(searchKey))
			{
				noResultView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mProgBar.setVisibility(View.GONE);
				mAdapter.setDatas(defaultList);
			}
			else
			{
				// Case-insensitive substring match on the nickname: key "an" matches "Dana" and
				// "ANNA" but not "Bob"; null or empty nicknames never match.
				List<FollowerBean> filterList = new ArrayList<FollowerBean>();
				int allSize = defaultList.size();
				for (int i=0;i<allSize;i++)
				{
					FollowerBean followerBean = defaultList.get(i);
					String nickName = followerBean.getNickName();
					if (!TextUtils.isEmpty(nickName) && nickName.toLowerCase().contains(searchKey.toLowerCase()))
					{
						filterList.add(followerBean);
						
					}
					
					mAdapter.setDatas(filterList);
					if(filterList.size()== 0)
					{
						noResultView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						mProgBar.setVisibility(View.GONE);
						
					}else{
						noResultView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						mProgBar.setVisibility(View.GONE);
					}
				}
			}
		}
		else
		{
			// With no data loaded, any search shows the empty view.
			noResultView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mProgBar.setVisibility(View.GONE);
		}
	}
	private void getLocalList(){
		// The database read runs off the main thread, and the result is handed to the handler as
		// INIT_LOCAL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				localList = MatchOperDb.getInstance().getMatchList();
				mHandler.sendEmptyMessage(INIT_LOCAL);
			}
		}).start();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Runs 500 ms later on mHandler's thread; both lists are cleared before reloading, so
		// until new data arrives filter finds nothing to search.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(mFollowerList != null){
					mFollowerList.clear();
				}
				defaultList.clear();
				initData();
			}
		}, 500);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case com.common.utils.R.id.layout_sort:
			// The popup is built on the first tap, and sortPopWindow() also shows it; later taps
			// reuse it and only dim the background and show it again.
			if (sortPopWindow == null) {
				sortPopWindow();
			} else {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(bottomView,Gravity.BOTTOM | Gravity.LEFT , 0, bottom);
			}
			break;
		case R.id.layout_my_page:
			Tools.jumpToPersonalPage(getActivity());
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled here, so no later code may read colors from typedArray.
		typedArray.recycle();
	}
	
	public void sortPopWindow() 
	{
		sortPopWindow = new PopupWindow(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.sort_snapshot_dialog_layout, null);
		// The popup sits 50 dp above the bottom of bottomView; in landscape its height is the
		// screen height minus that offset and 60 more pixels.
		bottom = Tools.dip2px(getActivity(), 50);
		sortPopWindow.setWidth(Tools.dip2px(getActivity(), 160));
		if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation)
			sortPopWindow.setHeight(Tools.getScreenHeight(getActivity()) - bottom - 60);
		else
			sortPopWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		// Focusable and outside-touchable with a background drawable, so a tap outside the popup
		// dismisses it.
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(com.common.utils.R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(bottomView, Gravity.BOTTOM | Gravity.LEFT , 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		// Every dismissal, whether from a sort choice or an outside tap, hides the dimming view
		// again.
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView,false);
			}
		});
	
		view.findViewById(R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_recent).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_like).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_view).setOnClickListener(sortListener);
		view.findViewById(R.id.ll_rank).setOnClickListener(sortListener);
		View nameView = view.findViewById(R.id.ll_name); 
		nameView.setOnClickListener(sortListener);
		nameView.setVisibility(View.VISIBLE);
		nearbyTv = (TextView)view.findViewById(R.id.nearbyTv);
		recentTv = (TextView) view.findViewById(R.id.recentTv);
		likeTv = (TextView) view.findViewById(R.id.likeTv);
		viewTv = (TextView) view.findViewById(R.id.viewTv);
		rankTv = (TextView) view.findViewById(R.id.rankTv);
		nameTv = (TextView) view.findViewById(R.id.nameTv);
		// The name row starts highlighted because preSortPosition starts at 5.
		nameTv.setTextColor(typedArray.getColor(98, 0xFF000000));
	}
	
	private View.OnClickListener sortListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			// The popup is dismissed before sorting, so the dimming view is already hidden when
			// the rows change.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	
	private void setSort(int id) 
	{
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, 0xFF000000));
		// The rows shown are sorted, so a search key that is applied stays applied.
		mFollowerList = new ArrayList<FollowerBean>(mAdapter.getDatas());
		switch (id) 
		{
		case R.id.ll_nearby:
		{//nearby
			// Each case runs only when the choice changes, so picking the current sort again
			// leaves the rows as they are.
			if (preSortPosition != 0)
			{
				preSortPosition = 0;
				if (mFollowerList == null || mFollowerList.size() == 0)
					return;
				// Ascending by distance from each point to the map center as
				// SearchLogic.toCenterDis measures it, so the closest match comes first.
				Collections.sort(mFollowerList, new Comparator<FollowerBean>() 
				{
					public int compare(FollowerBean arg0, FollowerBean arg1)
					{
						MPoint mPoint1 = MathLib.LatLon2Mercat(arg0.getLat(),arg0.getLng());
						MPoint mPoint2 = MathLib.LatLon2Mercat(arg1.getLat(),arg1.getLng());
						int a1 = SearchLogic.getInstance().toCenterDis(mPoint1.x, mPoint1.y);
						int a2 = SearchLogic.getInstance().toCenterDis(mPoint2.x, mPoint2.y);
						return a1-a2;
					}
				});
				mAdapter.setDatas(mFollowerList);
			}
		}
		break;
		case R.id.ll_recent: 
		{//recent
			if (preSortPosition != 1)
			{
				preSortPosition = 1;
				if (mFollowerList == null || mFollowerList.size() == 0)
					return;
				Collections.sort(mFollowerList, new Comparator<FollowerBean>() 
				{
					public int compare(FollowerBean arg0, FollowerBean arg1) 
					{
						// Newest first, using comparisons rather than subtraction; equal times
						// compare as 0.
						return arg1.getUpdateTime() > arg0.getUpdateTime() ? 1
								: (arg1.getUpdateTime() == arg0.getUpdateTime() ? 0
										: -1);
					}
				});
				mAdapter.setDatas(mFollowerList);
			}
		}
		break;
		case R.id.ll_like: 
		{//like
			if (preSortPosition != 2)
			{
				preSortPosition = 2;
				if (mFollowerList == null || mFollowerList.size() == 0)
					return;
				Collections.sort(mFollowerList, new Comparator<FollowerBean>() 
				{
					public int compare(FollowerBean arg0, FollowerBean arg1) 
					{
						// Most likes first: likes 10 and 3 give 3 - 10 = -7, so the row with 10
						// comes first.
						return arg1.getLikeNum() - arg0.getLikeNum();
					}
				});
				mAdapter.setDatas(mFollowerList);
			}
		}
		break;
		case R.id.ll_view: 
		{//view
			if (preSortPosition != 3)
			{
				preSortPosition = 3;
				if (mFollowerList == null || mFollowerList.size() == 0)
					return;
				Collections.sort(mFollowerList, new Comparator<FollowerBean>() 
				{
					public int compare(FollowerBean arg0, FollowerBean arg1) 
					{
						// Most reads first, the same subtraction pattern as likes.
						return arg1.getReadNum() - arg0.getReadNum();
					}
				});
				mAdapter.setDatas(mFollowerList);
			}
		} 
		break;
		case R.id.ll_rank: 
		{//rank
			if (preSortPosition != 4)
			{
				preSortPosition = 4;
				if (mFollowerList == null || mFollowerList.size() == 0)
					return;
				Collections.sort(mFollowerList, new Comparator<FollowerBean>() 
				{
					public int compare(FollowerBean arg0, FollowerBean arg1) 
					{
						// Highest rank first; Float.compare treats NaN as larger than any number,
						// so beans with a NaN rank sort to the top.
						return Float.compare(arg1.getRank(), arg0.getRank());
					}
				});
				mAdapter.setDatas(mFollowerList);
			}
		} 
		break;
		case R.id.ll_name: 
		{//name
			if (preSortPosition != 5)
			{
				preSortPosition = 5;
				if (mFollowerList == null || mFollowerList.size() == 0)
					return;
				Collections.sort(mFollowerList, new Comparator<FollowerBean>() 
				{
					public int compare(FollowerBean arg0, FollowerBean arg1) 
					{
						// Same pinyin name order used by INIT_DATA and INIT_LOCAL.
						return (Tools.getPinYin(arg0.getNickName())).toLowerCase().compareTo((Tools.getPinYin(arg1.getNickName())).toLowerCase());
					}
				});
				mAdapter.setDatas(mFollowerList);
			}
		}
		break;
		default:
			break;
		}
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, 0xFF000000));
		if (preSortPosition == 0) 
		{
		}
	}
	
	/**
	 * Index of the active sort row, 0 to 5, in the order nearby, recent, like, view, rank, name;
	 * it starts at 5 because the list first appears in name order.
	 */
	private int preSortPosition = 5;
	/**
	 * Maps a sort index to its popup row label; any value outside 0 to 5 returns null, and before
	 * the popup is built every label is null.
	 */
	private TextView getTextViewByPosition(int position)
	{
		TextView textView = null;
		switch (position) {
		case 0:
			textView = nearbyTv;
			break;
		case 1: 
			textView = recentTv;
			break;
		case 2:
			textView = likeTv;
			break;
		case 3: 
			textView = viewTv;
			break;
		case 4: 
			textView = rankTv;
			break;
		case 5: 
			textView = nameTv;
			break;

		default:
			break;
		}
		return textView;
	}
}
