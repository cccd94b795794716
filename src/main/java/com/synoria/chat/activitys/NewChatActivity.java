package com.synoria.chat.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.chat.fragments.ContactFragment;
import com.synoria.chat.fragments.NewFriendFragment;
import com.synoria.chat.fragments.NewsSessionFragment;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.map.QRScanActivity;
import com.synoria.map.QrPreviewActivity;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.trip.R;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;
import com.synoria.views.RealTimeLocTopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewChatActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView addImg, experienceImg;
	private TextView unreadMsgTv, newFriendsCountTv;
	private TextView titleTv;
	private ViewPager viewPager;
	private PagerSlidingTabStrip pagerTabStrip;
	private List<Fragment> fragments;
	private Fragment chatFragment;
	private PopupWindow contactPopWindow;
	private Fragment contactFragment;
	private PagerSlidingTabAdapter slidTabAdapter;
	private ChatDbChangeReceiver dbChangeReceiver;
	private int top;// 控件top
	private int showPos;
	private boolean isFromNavi;
	private Intent intent;
	public LinearLayout tabLayout;
    private RealTimeLocTopView realTimeLocTopView;  //实时定位控件
    private RealTimeLocUserIdReceiver realTimeLocUserIdReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        realTimeLocUserIdReceiver = new RealTimeLocUserIdReceiver();
        IntentFilter realTimeLocUserIdFilter = new IntentFilter();
        realTimeLocUserIdFilter.addAction("real_time_loc_userid");
        registerReceiver(realTimeLocUserIdReceiver, realTimeLocUserIdFilter);
		setContentView(R.layout.activity_new_chat);
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("db.chat.action.unread.msg");
		filterIntent.addAction("db.notification.action.change");
		registerReceiver(dbChangeReceiver, filterIntent);
		initView();
		initData();
	}

	private void initData() {
		intent = getIntent();
		showPos = intent.getIntExtra("showPos", 0);
		isFromNavi = intent.getBooleanExtra("isFromNavi", false);
		getUnreadMsg();
		titleTv.setText(com.common.utils.R.string.sChat);
		chatFragment = new NewsSessionFragment();
		Bundle chatBundle = new Bundle();
		chatBundle.putBoolean("isFromNavi", isFromNavi);
		chatFragment.setArguments(chatBundle);
		contactFragment = new ContactFragment();
		Bundle contactBundle = new Bundle();
		contactBundle.putBoolean("isFromNavi", isFromNavi);
		contactFragment.setArguments(contactBundle);
		fragments = new ArrayList<Fragment>();
		fragments.add(chatFragment);
		fragments.add(contactFragment);
		fragments.add(new NewFriendFragment());

		slidTabAdapter = new PagerSlidingTabAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(slidTabAdapter);
		viewPager.setOffscreenPageLimit(3);
		pagerTabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(showPos);
		pagerTabStrip
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					public void onPageSelected(int arg0) {
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					public void onPageScrollStateChanged(int arg0) {
					}
				});
		getContacts();
	}

	private void initView() {
        realTimeLocTopView = (RealTimeLocTopView)findViewById(R.id.real_time_loc_top_view);
		titleTv = (TextView) findViewById(hei.permission.R.id.title);
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		unreadMsgTv = (TextView) findViewById(R.id.unread_msg_number);
		addImg = (ImageView) findViewById(com.common.utils.R.id.img_add);
		addImg.setOnClickListener(this);
		experienceImg = (ImageView) findViewById(com.common.utils.R.id.img_exprience);
		experienceImg.setOnClickListener(this);
		newFriendsCountTv = (TextView) findViewById(R.id.notification_unread_msg_number);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);
		findViewById(com.common.utils.R.id.search_icon).setOnClickListener(this);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		titleTv.setOnClickListener(this);
        realTimeLocTopView.setRealTimeLocStopListener(new RealTimeLocTopView.RealTimeLocStopListener() {
            @Override
            public void realTimeLocStop() {
                realTimeLocTopView.setVisibility(View.GONE);
                if (SynoriaApplication.realTimeLocType.equals("singlechat")) {
                    ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end",SynoriaApplication.realTimeLocId,
                            SynoriaApplication.realTimeNickName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    SynoriaApplication.userIds.remove(SettingUtil.getInstance().getUserId());
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem)
                   	 	PositionLogic.exitChatShareLocation();
                }else {
                    MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid,
                            SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
                    if (SynoriaApplication.timer != null) {
                        SynoriaApplication.timer.cancel();
                        SynoriaApplication.timer = null;
                    }
                    SynoriaApplication.userIds.remove(SettingUtil.getInstance().getUserId());
                    SynoriaApplication.realTimeLocId = 0;
                    if (Constant.bInitNavSystem)
                    	PositionLogic.exitChatShareLocation();
                }
            }
        });
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (SynoriaApplication.realTimeLocId == 0)
            realTimeLocTopView.setVisibility(View.GONE);
        else
            realTimeLocTopView.setVisibility(View.VISIBLE);
    }

	public void getContacts() {
		new Thread() {
			@Override
			public void run() {
				long userId = SettingUtil.getInstance().getUserId();
				List<ContactBean> contactList = ContactOperDb.getInstance()
						.getAllContacts(userId);
				List<ContactBean> groupList = ContactOperDb.getInstance()
						.getAllGroups(userId);
				((ContactFragment) contactFragment).dealLocalContacts(
						contactList, groupList);
				ContactLogic.getInstance().getAllContacts(
						new ContactLogic.Callback() {
							@Override
							public void callback(List<ContactBean> contactList,
									List<ContactBean> groupList) {
								((ContactFragment) contactFragment)
										.dealContacts(contactList, groupList);

							}
						});
			};
		}.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbChangeListener = null;
		unregisterReceiver(dbChangeReceiver);
        if (realTimeLocUserIdReceiver != null) {
            unregisterReceiver(realTimeLocUserIdReceiver);
            realTimeLocUserIdReceiver = null;
        }
	}

	private void getUnreadMsg() {
		new AsyncTask<String, Void, Map<String, Long>>() {

			@Override
			protected Map<String, Long> doInBackground(String... params) {

				long chatUnRead = SessionLogic.getInstance()
						.getAllUnreadMsgCount();
				Map<String, Long> unreadMap = new HashMap<String, Long>();
				unreadMap.put("notifi_chat", chatUnRead);
				unreadMap.put("newfriends",
						ChatOperDb.getInstance().getNewfriendCount());
				return unreadMap;

			}

			@Override
			protected void onPostExecute(Map<String, Long> result) {
				super.onPostExecute(result);
				if (result.get("notifi_chat") > 0) {
					unreadMsgTv.setText("" + String.valueOf(result.get("notifi_chat")));
					unreadMsgTv.setVisibility(View.VISIBLE);
				} else
					unreadMsgTv.setVisibility(View.GONE);
				if (result.get("newfriends") > 0) {
					newFriendsCountTv
							.setText("" + String.valueOf(result.get("newfriends")));
					newFriendsCountTv.setVisibility(View.VISIBLE);
				} else
					newFriendsCountTv.setVisibility(View.GONE);
			}

		}.execute("hkjshk");
	}

	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

		@Override
		public void onChange(Context context, Intent intent) {
			getUnreadMsg();

		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.common.utils.R.id.btnBack:
			this.finish();
			break;
		case com.common.utils.R.id.search_icon:
		case hei.permission.R.id.title:
			Intent intent = new Intent(this, ContactSearchActivity.class);
			intent.putExtra("allcontacts",
					(Serializable) ((ContactFragment) contactFragment)
							.getAllContacts());
			startActivity(intent);
			break;
		case com.common.utils.R.id.img_add:
			if (contactPopWindow == null) {
				initPopWindow();
			} else {
				contactPopWindow.showAtLocation(addImg, Gravity.TOP
						| Gravity.RIGHT, 5, top);

			}
			break;
		case com.common.utils.R.id.img_exprience:
			Intent expIntent = new Intent(this, AddExperienceActivity.class);
			startActivity(expIntent);
			break;
		default:
			break;
		}
	}

	private void initPopWindow() {
		contactPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_contact, null);
		contactPopWindow.setContentView(view);
		contactPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		contactPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		contactPopWindow.setFocusable(true);
		contactPopWindow.setTouchable(true);
		contactPopWindow.setBackgroundDrawable(getResources().getDrawable(
				com.common.utils.R.drawable.bg_transparent));
		contactPopWindow.setOutsideTouchable(true);
		top = Tools.dip2px(this, 70);
		contactPopWindow.showAtLocation(addImg, Gravity.TOP | Gravity.RIGHT, 5,
				top);
		view.findViewById(R.id.layout_create_group).setOnClickListener(
				contactListener);
		view.findViewById(R.id.layout_add_people).setOnClickListener(
				contactListener);
		view.findViewById(R.id.layout_scan_qrcode).setOnClickListener(
				contactListener);
		view.findViewById(R.id.layout_my_qrcode).setOnClickListener(
				contactListener);

	}

	private View.OnClickListener contactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (contactFragment == null)
				return;
			switch (v.getId()) {
			case R.id.layout_create_group:
				contactPopWindow.dismiss();
				Intent intent = new Intent(NewChatActivity.this,
						CreateGroupActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_add_people:
				contactPopWindow.dismiss();
				Intent addFriendIntent = new Intent(NewChatActivity.this,
						AddFriendActivity.class);
				addFriendIntent.putExtra("allcontacts",
						(Serializable) ((ContactFragment) contactFragment)
								.getAllContacts());
				startActivity(addFriendIntent);
				break;
			case R.id.layout_scan_qrcode:
				contactPopWindow.dismiss();
				Intent scanIntent = new Intent((NewChatActivity.this),
						QRScanActivity.class);
				startActivity(scanIntent);
				break;
			case R.id.layout_my_qrcode:
				contactPopWindow.dismiss();
				Intent myQrIntent = new Intent(NewChatActivity.this,
						QrPreviewActivity.class);
				myQrIntent.putExtra("userId", SettingUtil.getInstance()
						.getUserId());
				startActivity(myQrIntent);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Make the window as wide as the screen
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = d.getWidth();
		getWindow().setAttributes(lp);
		int size = tabLayout.getChildCount();
		for (int i = 0; i < size; i++) {
			tabLayout.getChildAt(i).setLayoutParams(
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
		}
		super.onConfigurationChanged(newConfig);
	}

    public class RealTimeLocUserIdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            realTimeLocTopView.notifyUserHeader();
        }
    }
}
