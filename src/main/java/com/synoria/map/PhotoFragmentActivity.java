package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.common.utils.R;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.FriendMomentFragment;
import com.synoria.map.fragments.NotificationFragment;
import com.synoria.map.fragments.PhotoNearbyFragment;
import com.synoria.map.fragments.WorldMomentFragment;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Moments screen with four tabs in a fixed order: friends (0), notifications (1), public (2), best
 * of (3). selectPage, setUnreadCount and both icon arrays all rely on this order.
 */
public class PhotoFragmentActivity extends
		BaseSlideTabFragmentActivity {
	private int selectPage ;
	private  ChatDbChangeReceiver dbChangeReceiver;
	private NotificationFragment notificationFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStatusBar();
		getIntentData();
		setRightBtnGone();
		setTitleText(R.string.sMoments);
		setRightBtnGone();
		fillTab();
		// A limit of 5 is more than the four tabs, so every tab stays in the offscreen limit.
		this.setOffscreenPageLimit(5);
		dbChangeReceiver  = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("db.notification.action.change");
		registerReceiver(dbChangeReceiver, filterIntent);
		// Loads the starting badge count; later updates come through dbChangeListener.
		getSnapUnreanNotifiCount();
	}

	public void getIntentData(){
		// Not logged in: open the public tab
		if (SettingUtil.getInstance().getUserId()<= 0){
			// Index 2 is worldMomentFragment's position in fillTab.
			selectPage=2;
		}else{
		Intent intent = getIntent();
		if (intent!=null){
			// Without the extra, the friends tab (index 0) opens.
			selectPage=getIntent().getIntExtra("selectPage", 0);
		}
		}
	}

	private void fillTab() {
		searchIcon.setVisibility(View.VISIBLE);
		searchIcon.setOnClickListener(this);
		titleTv.setOnClickListener(this);
		List<Fragment> mFragmentList = new ArrayList<Fragment>();
		FriendMomentFragment friendMomentFragment = new FriendMomentFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isPersonal", false);
		bundle.putLong("userId", 0);
		LinkedList<String> momentTypes = new LinkedList<>();
		bundle.putSerializable("momentType", momentTypes);
		friendMomentFragment.setArguments(bundle);
		mFragmentList.add(friendMomentFragment);
		// Kept in a field so dbChangeListener can reload the notification list when the database
		// changes.
		notificationFragment = new NotificationFragment();
		notificationFragment.setNotificationType("notifi_moment");
		mFragmentList.add(notificationFragment);
		WorldMomentFragment worldMomentFragment = new WorldMomentFragment();
		mFragmentList.add(worldMomentFragment);
		PhotoNearbyFragment photoNearbyFragment = new PhotoNearbyFragment();

		mFragmentList.add(photoNearbyFragment);
		if (DateUtils.isDayNight()){
			// The drawable and string arrays must match mFragmentList in length and order; only
			// the drawables differ between the day and night branches.
			setFragmentTabs(mFragmentList, new int[] {
					com.synoria.trip.R.drawable.selector_friends, com.synoria.trip.R.drawable.selector_notification,
					R.drawable.selector_world_snapshot, com.synoria.trip.R.drawable.selector_photo }, new int[] {
					R.string.sFriends, R.string.sMenuNotification,R.string.sPublic,
					R.string.sBestOf }, null, selectPage);
		}else {
			setFragmentTabs(mFragmentList, new int[] {
					com.synoria.trip.R.drawable.selector_friends_night, com.synoria.trip.R.drawable.selector_notification_night,
					R.drawable.selector_world_snapshot_night,com.synoria.trip.R.drawable.selector_photo_night}, new int[] {
					R.string.sFriends, R.string.sMenuNotification,R.string.sPublic,
					R.string.sBestOf }, null, selectPage);
		}

	}

	/**
	 * Counts unread "notifi_moment" notifications off the main thread, then shows the count on the
	 * UI thread.
	 */
	public void getSnapUnreanNotifiCount(){
		new AsyncTask<String, Void, Long>() {
			@Override
			protected Long doInBackground(String... url) {
				return NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_moment");
			}

			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				// Tab index 1 is the notification tab.
				setUnreadCount(1,result);
			}

		}.execute("hkjshk");
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * Runs on each "db.notification.action.change" broadcast and refreshes both the badge and the
	 * notification list.
	 */
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener= new ChatDbChangeReceiver.DbChangeListener() {
		@Override
		public void onChange(Context context, Intent intent) {
			getSnapUnreanNotifiCount();
			notificationFragment.initData();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(dbChangeReceiver);
		dbChangeListener=null;
	}
}
