/*
 * Shows the logged-in user's blocked users, fetched from the server fifty per page.
 * onActivityCreated registers a receiver for the blacklist-change broadcast and, if the user is
 * logged in, loads the first page through initData; each non-empty page advances pageCount, so a
 * pull-up calls loadMoreData for the following page and appends it. The broadcast resets the
 * counter to 1 and reloads. Tapping a row either offers to fill in a profile photo or builds map
 * info items on the application handler and opens MapActivity with them.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.MapActivity;
import com.synoria.map.adapters.BannedAdapter;
import com.synoria.map.bean.BannedBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.receivers.BaseReceiver;
import com.synoria.trip.R;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已屏蔽的用户
 */
public class BannedFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * 已屏蔽用户列表
	 */
	private List<BannedBean> bannedList = new ArrayList<BannedBean>();
	/**
	 * 刷新的列表控件
	 */
	private PullToRefreshListView refreshListView;
	/**
	 * 适配器
	 */
	private BannedAdapter mAdapter;
	/**
	 * 用于显示的activity
	 */
	private Activity mActivity;
	/**
	 * 取消屏蔽后广播监听
	 */
	private BaseReceiver baseReceiver;
	/**
	 * 无结果界面
	 */
	private View noResultView;
	/**
	 * 无结果时的提示文字
	 */
	private TextView firstTooltipTv;
	/**
	 * 菊花
	 */
	private ProgressBar loadingBar;
	private DialogUtil dialogUtil;
	/**
	 * Sent as the page size on every request from initData and loadMoreData.
	 */
	private int pageSize = 50;
	/**
	 * One-based number of the next page to request. It moves only when a response holds at least
	 * one user, so after an empty page the next pull-up asks for the same page again.
	 */
	private int pageCount = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view  = inflater.inflate(R.layout.fragment_banned_view, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.refresh_list_view);
		// Only pulling from the end is enabled, so onPullUpToRefresh is the only refresh callback
		// that does any work.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshListView.setOnRefreshListener(this);
		noResultView = view.findViewById(com.common.utils.R.id.no_result_view);
		firstTooltipTv = (TextView) view.findViewById(com.common.utils.R.id.first_tooltip_tv);
		// onItemClick indexes bannedList by row position, so rows are looked up in the same list
		// instance handed to the adapter here.
		mAdapter = new BannedAdapter(mActivity, bannedList);
        refreshListView.setAdapter(mAdapter);
        refreshListView.setOnItemClickListener(this);
        noResultView = view.findViewById(com.common.utils.R.id.no_result_view);
        loadingBar = (ProgressBar) view.findViewById(com.common.utils.R.id.progress_img);
		return view;
	}

	/**
	 * Advances the page counter under the fragment's lock; both response callbacks call it after a
	 * non-empty page.
	 */
	private synchronized void increment() {
		++pageCount;
	}
	
	public synchronized int value() {
		return pageCount;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		baseReceiver = new BaseReceiver(baseReceiverListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("com.action.blacklist_change");
		mActivity.registerReceiver(baseReceiver, filterIntent);
		// Loading is gated on loginSuccess() being positive; otherwise the spinner and list are
		// hidden and the empty view shows the login hint instead.
		if(SettingUtil.getInstance().loginSuccess()>0){
			noResultView.setVisibility(View.GONE);
			initData(value());
		} else{
			loadingBar.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			refreshListView.setVisibility(View.GONE);
			firstTooltipTv.setText(com.common.utils.R.string.sFriendLogin);
		}
	}

	/**
	 * 获取屏蔽列表的用户
	 */
	public void initData(int page){
		// The spinner shown here is hidden at the end of onSuccess whether isSuccess is true or
		// not, and also in onFailure.
		loadingBar.setVisibility(View.VISIBLE);
		HttpServicesImp.getInstance().getBanUserByPage(SettingUtil.getInstance().getUserId(), page, pageSize, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result,boolean isSuccess) {
                if (isSuccess){
                    List<BannedBean> list = null;
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        JSONArray jsonArr = resultJson.optJSONArray("userInfo");
                        if (jsonArr != null && jsonArr.length() > 0) {
                            // For example, page 1 returning 50 users makes pageCount 2, so the
                            // next pull-up requests page 2.
                            increment();
                            Gson gson = new Gson();
                            list = gson.fromJson(jsonArr.toString(), new TypeToken<List<BannedBean>>() {}.getType());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                  // list stays null when parsing fails or "userInfo" is missing or empty; that
                  // case hides the list and shows the no-result text.
                  if (list != null && list.size() > 0){
                	  if(refreshListView != null){
                		  refreshListView.setVisibility(View.VISIBLE);
                	  }
		    	    noResultView.setVisibility(View.GONE);
		    	    // The second argument is false here but true in loadMoreData, so the adapter
		    	    // treats a first load differently from an appended page.
		    	    mAdapter.addDatas(list, false);
           } else {
              if(refreshListView != null){
          		refreshListView.setVisibility(View.GONE);
              }
        	  noResultView.setVisibility(View.VISIBLE);
        	  firstTooltipTv.setText(com.common.utils.R.string.sNoResult);
           }
            }
       	   loadingBar.setVisibility(View.GONE);
            }         
            @Override
            public void onFailure(HttpException exception, String result) {
            	loadingBar.setVisibility(View.GONE);
        }
        });
	}

	/**
	 * Unlike initData, this never shows the spinner and does not touch the empty view; an empty
	 * page simply appends nothing.
	 */
	public void loadMoreData(int page) {
		HttpServicesImp.getInstance().getBanUserByPage(SettingUtil.getInstance().getUserId(), page, pageSize, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result,boolean isSuccess) {
                if (isSuccess){
        	JSONObject resultJson = null;
            try {
                resultJson = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // resultJson remains null if parsing threw, which yields a null array and skips the
            // append.
            JSONArray jsonArr = resultJson == null ? null : resultJson.optJSONArray("userInfo");
          if (jsonArr != null && jsonArr.length() > 0){
        	 increment();
	   		 Gson gson = new Gson();
	   		 List<BannedBean> list = gson.fromJson(jsonArr.toString(), new TypeToken<List<BannedBean>>() {}.getType());
	   		 if (list != null && list.size() > 0){
	   		 mAdapter.addDatas(list, true);
	      	}
           }
       	   loadingBar.setVisibility(View.GONE);
            }
	       // Runs whether isSuccess is true or false, ending the pull-up indicator; onFailure does
	       // the same so the list never stays stuck refreshing.
	       refreshListView.onRefreshComplete();
       }      
        @Override
        public void onFailure(HttpException exception, String result) {
    	loadingBar.setVisibility(View.GONE);
    	refreshListView.onRefreshComplete();
  }
});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is used directly as the index into bannedList.
		BannedBean bean = bannedList.get(position);
		jump2BoobuzPage(mActivity, bean.getUserId(), bannedList);
	}
	
	private void jump2BoobuzPage(final Context mContext, final long userId, final List<BannedBean> list) {
        if (SettingUtil.getInstance().getUserId() == -1) {//未登录
            Tools.showToast(com.common.utils.R.string.sFriendLogin);
        } else {//已登录
            if (!SettingUtil.getInstance().getIsFilledBoobuzPhoto() && SettingUtil.getInstance().getUserId() != userId) {//不是自己并且没有照片
                int ids[] = {R.id.cancel_boobuz, R.id.fill_boobuz};
                // Kept in a field so onConfigurationChanged can re-lay out the open dialog.
                dialogUtil = new DialogUtil(getActivity(), R.layout.dialog_isfilled_boobuz, ids, Gravity.CENTER, 50, 0, 50, 0);
                dialogUtil.showDialog(new DialogUtil.DialogCallback() {
                    @Override
                    public void onClickBack(int id) {
                        switch (id) {
                            case R.id.cancel_boobuz:{//取消
                                dialogUtil.dismiss();
                                break;
                            }
                            case R.id.fill_boobuz:{//填写
                                Tools.jumpToPersonalPage(getActivity());
                                dialogUtil.dismiss();
                                break;
                            }
                        }
                    }
                });

            } else {

                // Lookups and the activity start both run on the application handler. With three
                // blocked users, four lookups happen: one for the tapped user, then one per list
                // entry in order, which includes the tapped user again.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SearchResultItem item = CTopWnd.GetBoobuzInfoByUserId(userId);
                        InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, userId, "");
                        List<InfoBarItem> infoBarItems = new LinkedList<>();
                        for (BannedBean bannedBean : list) {
                            SearchResultItem bannedResultItem = CTopWnd.GetBoobuzInfoByUserId(bannedBean.getUserId());
                            InfoBarItem bannedBarItem = PoiLogic.getInstance().searchResult2Inforbar(bannedResultItem, bannedBean.getUserId(), "");
                            infoBarItems.add(bannedBarItem);
                        }

                        jumpToMap(mContext, infoBarItem, infoBarItems);
                    }
                });
            }
        }
    }
	
	/**
	 * Trims surplus map activities, clears map highlight and flags, then starts MapActivity with
	 * the tapped item, the full item list, action "search_result", mode 1 and poiHighLight 1.
	 */
	private void jumpToMap(Context mContext, InfoBarItem barItem, List<InfoBarItem> infoBarItems) {
		if(ActivityUtils.isExist2Map()){
			//已存在最后两个为map的activity则清除之前多余的map
			ActivityUtils.clearMap2Map();
		}
		MapLogic.cancelHighLight();
		MapLogic.removeAllFlags();
		Intent intent = new Intent(mContext, MapActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isShowFullPoi",true);
		intent.setAction("search_result");
		intent.putExtra("InfoBarItem", barItem);
		// The cast selects the Serializable overload of putExtra; LinkedList is serializable, and
		// the intent can only be marshalled if every InfoBarItem is too.
		intent.putExtra("InfoBarList", (Serializable)infoBarItems);
		intent.putExtra("mode", 1);
		intent.putExtra("poiHighLight", 1);
		mContext.startActivity(intent);
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // dialogUtil stays null until a row is tapped by a user without a photo, so there is
        // nothing to re-lay out before then.
        if (dialogUtil != null) {
            dialogUtil.initdialog(getActivity(), Gravity.CENTER, 50, 0, 50, 0);
        }
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page after the last non-empty one, reading the counter without the lock
		// used by value().
		loadMoreData(pageCount);
	}
	
	/**
	 * 广播监听
	 */
	private BaseReceiver.BaseReceiverListener baseReceiverListener = new BaseReceiver.BaseReceiverListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			// Sets the counter back to the first page and reloads whenever the blacklist changes.
			pageCount = 1;
			initData(pageCount);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration on the same activity in onActivityCreated; mActivity keeps that
		// activity so both calls use it.
		mActivity.unregisterReceiver(baseReceiver);
		baseReceiverListener = null;
	}
}
