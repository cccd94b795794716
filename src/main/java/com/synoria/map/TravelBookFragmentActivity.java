/*
 * Hosts the travel book search screen, with a single recommended-trips tab and a toggle for
 * showing local names. onCreate registers the activity on EventBus, which onDestroy undoes, and
 * builds the tab. Engine queries and preference writes run on SynoriaApplication.zorroHandler and
 * report back through mHandler, which updates views on the main thread. LOCAL_IMAGE shows or hides
 * the toggle after onResume, and LOCAL makes the fragments reload after the toggle changes.
 * EventBus events can close the screen or recenter the map and refresh the recommendations.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.map.fragments.FriendsFragment;
import com.synoria.map.fragments.PartnerFragment;
import com.synoria.map.fragments.RecommendFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TravelBookFragmentActivity extends SearchBaseSlideFragmentActivity {
	
	private Context mContext;
	private RecommendFragment recommend;
	private FriendsFragment friends;
	private PartnerFragment partner;
	/**
	 * Written on zorroHandler in onResume and read in mHandler once LOCAL_IMAGE arrives.
	 */
	private boolean isShowLocalButton;
	private ImageView localImg;
	
	/**
	 * Message codes handled by mHandler.
	 */
	private final int LOCAL_IMAGE = 5;
	private final int LOCAL = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with unregister in onDestroy; the two @Subscribe methods receive events only in
		// between.
		EventBus.getDefault().register(this);
		mContext = this;
		
		
		
		searchIcon.setVisibility(View.VISIBLE);
		searchTitle.setOnClickListener(this);
		
		fillTab();
		
		setTabLayoutGone();
		showSearchTitle(getString(R.string.sTravelBookSearchTip));
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			JumpUtils.dealBackLogic(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Subscribe
	public void onEventMainThread(EventViewController bean) {
		if (bean != null) {
			if (bean.isFinishListPage()) {
				
				finish();
				
			}
		}
	}
	@Subscribe
	public void onEventMainThread(SearchResultClickEvent bean) {
		if(null!=bean){
			// Takes the package id at the map centre, makes it the current one, recenters, then
			// reloads the recommend tab.
			int mapPackgeId = CTopWnd.GetMapCenterPackageId();
			Tools.SetCurrentPackageId(mapPackgeId);
			setMapCenter();
			if(recommend!=null){
				recommend.flushData();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	

	private void fillTab() {
		localImg = (ImageView)findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		setOffscreenPageLimit(3);
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		recommend = new RecommendFragment();
		recommend.setFlagType(2);
		mFragmentList.add(recommend);

		// Only the tab icon depends on DateUtils.isDayNight; the fragment list and label are the
		// same either way.
		if (DateUtils.isDayNight()) {
			setFragmentTabs(mFragmentList, new int[] {
					R.drawable.selector_recommended_trip,
					}, new int[] {R.string.sRecommended,
					}, null, 0);
		} else {
			setFragmentTabs(mFragmentList, new int[] {
					R.drawable.selector_recommended_trip_night,
					}, new int[] {R.string.sRecommended,
					}, null, 0);
		}

	
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both the icon and the title open the recommendation search with searchMode 2, a category
		// list holding 1, category 1 and the current mPoint.
		case R.id.search_icon:
		case R.id.search_textview:
			Intent mIntent = new Intent(mContext, RecomendSearchActivity.class);
			mIntent.putExtra("searchMode", 2);
			List<Integer> categoryList = new LinkedList<Integer>();
			categoryList.add(1);
			mIntent.putExtra("categoryList", (Serializable)categoryList);
			mIntent.putExtra("category", 1);
			mIntent.putExtra("point", mPoint);
			startActivity(mIntent);
			break;
		case R.id.local_img:
			// Flips the saved local-name state and swaps the switch icon at once. Then, on
			// zorroHandler, it writes the new value with CTopWnd.setPrefValue (1 for on, 0 for
			// off) and sends LOCAL so the tabs reload.
			if(SettingUtil.getInstance().getShowLocalNameState()){
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.assist_setting_switcher_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}else{
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.assist_setting_switcher_on);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(4, 1, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
			break;
		case com.synoria.trip.R.id.view_back_btn:
		case com.synoria.trip.R.id.backBtn:
			// Back controls run the same JumpUtils back logic as the back key, then finish.
			JumpUtils.dealBackLogic(mContext);
			finish();
			break;

		default:
			break;
		}
	}
	
	

	

	@Override
	protected void onResume() {
		super.onResume();
		// Resets currState on each resume and queries CTopWnd again for whether the local toggle
		// may be shown.
		SynoriaApplication.currState = 0;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				isShowLocalButton= CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMAGE);
			}
		});
	}
	
	
	/**
	 * Built during construction on the main thread with no Looper argument, so its messages are
	 * handled on the main thread's looper.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCAL_IMAGE:
				// The toggle is shown only when CTopWnd allows it, and its icon then mirrors the
				// saved local-name state.
				if (isShowLocalButton) {
					localImg.setVisibility(View.VISIBLE);	
					if(SettingUtil.getInstance().getShowLocalNameState()){
						localImg.setImageResource(R.drawable.assist_setting_switcher_on);
					}else{
						localImg.setImageResource(R.drawable.assist_setting_switcher_off);
					}
				} else {
					localImg.setVisibility(View.GONE);
				}
				break;
			case LOCAL:
				// recommend is set in fillTab during onCreate, so it is not null here; friends and
				// partner are checked first.
				recommend.resetData();
				if(friends!=null){
					friends.resetData();
				}
				if(partner!=null){
					partner.resetData();
				}
				break;
			default:
				break;
			}
		}
		
	};
}
