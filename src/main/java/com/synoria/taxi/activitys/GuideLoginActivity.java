/*
 * Builds a five-page tabbed pager of account screens: login, then personal info (when the stored
 * user id is positive) or registration, a header upload page, an upload page and a view page. The
 * intent extras "finish" and "showPos" decide whether a successful action closes the screen and
 * which tab opens first. Fragment callbacks only post messages to a Handler created with the
 * activity. The handler swaps page index 1, sends the "user_id_change" or "user_info_change"
 * broadcast and calls setFragmentList to rebuild the tab views and the pager adapter.
 * setFragmentTabs and changeWidth share one width rule, so tabs keep their sizing after a
 * rotation.
 */
package com.synoria.taxi.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.activitys.CallcenterChatActivity;
import com.synoria.chat.tablebean.CallCenterRoomBean;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.ViewBoobuzFragment;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.taxi.fragments.GuideLoginFragment;
import com.synoria.taxi.fragments.GuideRegisterFragment;
import com.synoria.taxi.fragments.GuideUploadBoobuzFragment;
import com.synoria.taxi.fragments.GuideUploadHeaderFragment;
import com.synoria.taxi.fragments.PersonalInfoFragment;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts five pager tabs (login, personal info or register, header upload, my page, page view); rebuilds
 * them whenever the login state changes.
 */
public class GuideLoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Holds the launching Intent at first; the handler later reuses it for the "user_id_change"
	 * broadcasts.
	 */
	private Intent intent;
	private List<Fragment> mFragmentList;
	public PagerSlidingTabAdapter slidTabAdapter;
	private PagerSlidingTabStrip pagerTabStrip;
	public ViewPager viewPager;
	private TextView titleTv,submit;
	/**
	 * When true, login, registration or header-upload success closes the activity instead of
	 * rebuilding the tabs.
	 */
	private boolean finish;
	/**
	 * Index of the tab to show. It is set from the extras, updated by onPageSelected, and replaced
	 * by Tools.getGuidePosition2() after login or registration success, where 0 closes the
	 * activity.
	 */
	private int showPos;
	private Context context=this;
	private LayoutInflater mInflater;
	public LinearLayout tabLayout;
	/**
	 * Tab counts at which tabs stop sharing the full width. With five tabs in portrait, each tab
	 * gets screen width / 5.
	 */
	public int landspaceNumber=8;
	public int portraitNumber=5;
	private GuideLoginFragment guideLoginFragment;
	private GuideRegisterFragment guideRegisterFragment;
	private GuideUploadHeaderFragment guideUploadHeaderFragment;
	private GuideUploadBoobuzFragment guideUploadBoobuzFragment;
	private ViewBoobuzFragment viewBoobuzFragment;
	private PersonalInfoFragment personalInfoFragment;
	/**
	 * Shared by every callback; each one reassigns it just before sending.
	 */
	private Message message;
	/**
	 * Message.what codes naming the fragment that reported; arg1 carries the outcome where one
	 * exists.
	 */
	private final int HANDLER_LOGIN=101;
	private final int HANDLER_REGIST=102;
	private final int HANDLER_HEADER=103;
	private final int HANDLER_BOOBUZ=104;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_login);
		// getData must run first because setFragmentList reads showPos.
		getData();
		initView();
	}
	private void getData() {
		intent = getIntent();
		// Missing extras default to false and tab 0.
		finish = intent.getBooleanExtra("finish", false);
		showPos=intent.getIntExtra("showPos", 0);
	}
	private void initView() {
		submit=(TextView)findViewById(com.common.utils.R.id.text_submit);
		titleTv = (TextView) findViewById(hei.permission.R.id.title);
		titleTv.setText(com.common.utils.R.string.sLogin);
		pagerTabStrip=(PagerSlidingTabStrip) findViewById(R.id.slidingTabStrip);
		viewPager= (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to five pages on each side alive, so all five fragments keep their state while
		// swiping.
		viewPager.setOffscreenPageLimit(5);
		mInflater=LayoutInflater.from(context);
		tabLayout=(LinearLayout) findViewById(R.id.tab_layout);
		personalInfoFragment=new PersonalInfoFragment();
		guideRegisterFragment=new GuideRegisterFragment();
		guideLoginFragment=new GuideLoginFragment();
		guideUploadHeaderFragment=new GuideUploadHeaderFragment();
		guideUploadBoobuzFragment=new GuideUploadBoobuzFragment();
		viewBoobuzFragment=new ViewBoobuzFragment();
		mFragmentList=new ArrayList<Fragment>();
		// Order matters: the icon and label arrays are matched by index, and the handler swaps
		// index 1 between register and personal info.
		mFragmentList.add(guideLoginFragment);
		// A positive stored user id is treated as logged in.
		if(SettingUtil.getInstance().getUserId()>0)
		{  
			mFragmentList.add(personalInfoFragment);
		}
		else{
			mFragmentList.add(guideRegisterFragment);
		}
		mFragmentList.add(guideUploadHeaderFragment);
		mFragmentList.add(guideUploadBoobuzFragment);
		mFragmentList.add(viewBoobuzFragment);
		setFragmentList();
		clickListener();
	}
	/**
	 * Icon and name arrays hold one entry per fragment (five); setFragmentTabs reads one entry per
	 * fragment, so both arrays must never be shorter than the list.
	 */
	private void setFragmentList() {
		int[] imgIds;
		// A true result picks the day drawables; otherwise the night variants are used.
		if(DateUtils.isDayNight()){
			imgIds=new int[]{R.drawable.selector_personal_login,R.drawable.selector_personal_register,R.drawable.selector_personal_photo,R.drawable.selector_personal_page,R.drawable.selector_personal_view};
		}
		else{
			imgIds=new int[]{R.drawable.selector_personal_login_night,R.drawable.selector_personal_register_night,R.drawable.selector_personal_photo_night,R.drawable.selector_personal_page_night,R.drawable.selector_personal_view_night};
		}
		int [] nameIds;
		// Logged-in users see logout and info labels in the first two slots instead of login and
		// register.
		if(SettingUtil.getInstance().getUserId()>0){
			nameIds=new int[]{com.common.utils.R.string.sLogout,com.common.utils.R.string.sInfo,com.common.utils.R.string.sPersonalPhoto,com.common.utils.R.string.sUpdate,com.common.utils.R.string.sPersonalView};	
		}
		else{
			nameIds=new int[]{com.common.utils.R.string.sPersonalLogin,com.common.utils.R.string.sPersonalRegister,com.common.utils.R.string.sPersonalPhoto,com.common.utils.R.string.sPersonalPage,com.common.utils.R.string.sPersonalView};
		}
		// Passing null brand names makes every label come from nameIds.
		setFragmentTabs(mFragmentList, imgIds,  nameIds, null, showPos);
	}
	private void clickListener() {
		findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
		pagerTabStrip.setOnPageChangeListener(onPageChangeListener);
		guideRegisterFragment.setGuideRegistCallback(new GuideRegisterFragment.GuideRegistCallback() {
			@Override
			public void registSuccess() {
				// arg1 0 means success; arg1 1 means failure, with the Boolean flag in obj for the
				// handler to unbox.
				message = handler.obtainMessage(HANDLER_REGIST,0,0);
				handler.sendMessage(message);
			}
			@Override
			public void registFailure(boolean registSuccess) {
				message = handler.obtainMessage(HANDLER_REGIST,1,0,registSuccess);
				handler.sendMessage(message);	
			}	
			}); 
		guideLoginFragment.setGuideLoginSuccessCallback(new GuideLoginFragment.GuideLoginSuccessCallback() {	
			@Override
			public void loginSuccess() {
				message = handler.obtainMessage(HANDLER_LOGIN,0,0);
				handler.sendMessage(message);
			}

			@Override
			public void loginOut() {
				// arg1 2 marks logout, so the handler restores the register page.
				message = handler.obtainMessage(HANDLER_LOGIN,2,0);
				handler.sendMessage(message);
			}

			@Override
			public void loginFailure(String failReason) {
				// The failure reason travels in obj as a String, and the handler compares it
				// against "02".
				message = handler.obtainMessage(HANDLER_LOGIN,1,0,failReason);
				handler.sendMessage(message);
			}
		});
		guideUploadHeaderFragment.setUploadHeaderSuccessCallBack(new GuideUploadHeaderFragment.UploadHeaderSuccessCallBack() {
			
			@Override
			public void uploadHeaderSuccess() {
				// Only what is set; the handler reads neither arg1 nor obj for this code.
				message = handler.obtainMessage(HANDLER_HEADER);
				handler.sendMessage(message);
			}
		});
		guideUploadBoobuzFragment.setUploadBoobuzSuccessCallBack(new GuideUploadBoobuzFragment.UploadBoobuzSuccessCallBack() {
			
			@Override
			public void uploadBoobuzSuccess() {
				message = handler.obtainMessage(HANDLER_BOOBUZ);
				handler.sendMessage(message);	
			}
		});
	}
	@SuppressWarnings("deprecation")
	public void setFragmentTabs(List<Fragment> listFragments, int[] imgIds,int[] strIds,String[] brandNames,final int showPos) {
		// Clears old tab views so a rebuild after login or logout does not append duplicates.
		tabLayout.removeAllViews();
		int size=listFragments.size();
		for (int i = 0; i < size; i++) {
			View view = mInflater.inflate(R.layout.nearby_tab_title_item,null);
			LinearLayout.LayoutParams params;
			// Width rule: portrait with at least 5 tabs uses width / 5, landscape with at least 8
			// tabs uses width / 8, and anything else uses width / size. For example, five tabs in
			// landscape on a 1920 px screen fall to the last branch and get 384 px each. An empty
			// list never divides, because the loop does not run.
			if(size>=portraitNumber&&!Tools.isLandscape(context)){
				params= new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/portraitNumber,LinearLayout.LayoutParams.MATCH_PARENT);	
				view.setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/portraitNumber,LinearLayout.LayoutParams.MATCH_PARENT));
			}
			else if(size>=landspaceNumber&&Tools.isLandscape(context)){
				params= new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/landspaceNumber,LinearLayout.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/landspaceNumber,LinearLayout.LayoutParams.MATCH_PARENT));
			}
			else{
				params= new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/size,LinearLayout.LayoutParams.MATCH_PARENT);	
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			}
			TextView tabName=(TextView) view.findViewById(R.id.tab_name);
			ImageView tabImg=(ImageView) view.findViewById(R.id.tab_img);
			// A brand name wins when one exists for this index. Otherwise a non-zero string id is
			// used, and a zero id leaves the layout's default text.
			if (brandNames!=null&&i<brandNames.length) {
				tabName.setText(brandNames[i]);
			} else {
				if(strIds[i]!=0){
					tabName.setText(strIds[i]);
				}
			}
			// imgIds and strIds need an entry for every fragment index, or this throws.
			tabImg.setImageResource(imgIds[i]);
			tabLayout.addView(view,params);
		}
		// A fresh adapter is built on each rebuild, so a fragment swapped into index 1 shows up.
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		pagerTabStrip.setViewPager(viewPager);
		// The submit button is visible only when the pager opens on index 3.
		if(showPos==3)
			submit.setVisibility(View.VISIBLE);
		else
			submit.setVisibility(View.GONE);
		viewPager.setCurrentItem(showPos,true);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Resizes the window and tabs for the new orientation before the superclass handles the
		// change.
		changeWidth();
		super.onConfigurationChanged(newConfig);
	}
	@SuppressWarnings("deprecation")
	private void changeWidth(){
		WindowManager wm = this.getWindowManager();
		Display display=wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Stretches the window to the full display width; Display.getWidth is the deprecated call
		// behind the suppression.
		lp.width = display.getWidth();
		this.getWindow().setAttributes(lp);
		int size=tabLayout.getChildCount();
		for(int i=0;i<size;i++){
			// Same width rule as setFragmentTabs, applied to the tab views already present.
			if(size>=portraitNumber&&!Tools.isLandscape(context)){
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/portraitNumber,LinearLayout.LayoutParams.MATCH_PARENT));
			}
			else if(size>=landspaceNumber&&Tools.isLandscape(context)){
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/landspaceNumber,LinearLayout.LayoutParams.MATCH_PARENT));
			}
			else{
				tabLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(context)/size,LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}
	}
	ViewPager.OnPageChangeListener onPageChangeListener=new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int position) {	
		}
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		public void onPageSelected(int position) {
			// Keeps showPos in step with swiping.
			showPos=position;
			// When logged in, selecting the view page asks it to showView. The submit button is
			// hidden in both branches.
			if(SettingUtil.getInstance().getUserId()>0){
				Fragment fragment=mFragmentList.get(position);
				if (fragment instanceof ViewBoobuzFragment) {
					((ViewBoobuzFragment) fragment).showView();
					submit.setVisibility(View.GONE);
				}
				else{
					submit.setVisibility(View.GONE);
				}
			}
			// Hides the soft keyboard on every page change, so login or register input does not
			// stay open over another tab.
			Tools.hideKeyBoard(context);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.common.utils.R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity, and the event still passes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void creatDialogOfExit() {
		DialogShowLogic.showExitDialog(com.common.utils.R.string.sExitPrompt_trip,this,new ClickCallBack() {
			@Override
			public void onCallBack(int result) {
				AppStatusService.actionStop();
				LocationService.actionStop();
				close();
			}
		});
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_LOGIN:
				switch (msg.arg1) {
				case 0:
					// On login success the broadcast goes out before the activity closes or
					// rebuilds its tabs.
					intent = new Intent("user_id_change");
					context.sendBroadcast(intent);	
					if(finish){
						finish();
					}else{
						// Swaps in personal info first so the rebuild below shows it at index 1. A
						// guide position of 0 closes the screen; any other position reopens the
						// tabs there and loads the personal info.
						mFragmentList.set(1, personalInfoFragment);
						showPos=Tools.getGuidePosition2();
						if(showPos==0){
							finish();
						}
						else{
							setFragmentList();
							personalInfoFragment.initData();
						}
					}	
					break;
				case 1:
					String errorCode=(String) msg.obj;
					// Only the code "02" moves the pager to index 1; any other reason leaves the
					// current page.
					if(errorCode.equals("02")){
						viewPager.setCurrentItem(1);
					}
					break;
				case 2:
					intent = new Intent("user_id_change");
					context.sendBroadcast(intent);
					// On logout the register page returns to index 1, the tabs are rebuilt with
					// logged-out labels, and the view page is told to log out.
					mFragmentList.set(1, guideRegisterFragment);
					setFragmentList();
					if(viewBoobuzFragment!=null)
						viewBoobuzFragment.logout();
					break;
				default:
					break;
				}
				break;
			case HANDLER_REGIST:
				switch (msg.arg1) {
				case 0:
					if(finish){
						finish();
					}
					else{
						// Registration success mirrors login success: it swaps index 1, broadcasts
						// and consults the guide position.
						mFragmentList.set(1, personalInfoFragment);
					
						Intent userIdIntent=new Intent("user_id_change");
						context.sendBroadcast(userIdIntent);
						showPos=Tools.getGuidePosition2();
						if(showPos==0){
							finish();
						}
						else{
							setFragmentList();
							personalInfoFragment.initData();
							// open the call center chat for the newly registered user
							CallCenterRoomBean callcenterBean=new CallCenterRoomBean();
							callcenterBean.setCallcenterID(1);
							callcenterBean.setCallcenterJID("team@callcenter.chat.example");
							callcenterBean.setCallcenterName("sCallCenterGroup1");
							callcenterBean.setCallcenterRole(50);
							callcenterBean.setCallcenterType(1);
							long callUserId = 0;
							callUserId = 3378404L;
							callcenterBean.setToUserId(callUserId);

							Intent intent;
							intent=new Intent(context, CallcenterChatActivity.class);
							ChatSessionBean chatSessionBean = new ChatSessionBean();
							chatSessionBean.setRoomJid(callcenterBean.getCallcenterJID());
							chatSessionBean.setRoomName(callcenterBean.getCallcenterName());
							chatSessionBean.setToUserId(SettingUtil.getInstance().getUserId());
							chatSessionBean.setRoomID(callcenterBean.getCallcenterID());
							chatSessionBean.setContent("");
							chatSessionBean.setType("msg_type_text");
							chatSessionBean.setIsdispose("0");
							chatSessionBean.setChatType("callcenterChat");	
							chatSessionBean.setNotReadCount(0);
							chatSessionBean.setTime(DateUtils.getCurrTime());
							// Both beans travel as intent extras, so they must stay Serializable
							// or Parcelable.
							intent.putExtra("ChatSessionBean", chatSessionBean);
							intent.putExtra("CallCenterRoomBean",callcenterBean);
							intent.putExtra("softinput", true);
							startActivity(intent);
						}
					}
					break;
				case 1:
					// The cast unboxes the Boolean sent by registFailure. A true flag moves the
					// pager to the login tab.
					boolean registSuccess=(boolean) msg.obj;
					if(registSuccess){
						viewPager.setCurrentItem(0);
					}
					break;
				default:
					break;
				}
				break;
			case HANDLER_HEADER:
				// A header upload acts only when the activity was opened to finish; it broadcasts
				// "user_info_change" before closing.
				if(finish){	
					Intent intent=new Intent("user_info_change");
					context.sendBroadcast(intent);
					finish();
				}
				break;
			case HANDLER_BOOBUZ:
				// A completed upload makes the view page reload its data.
				if(viewBoobuzFragment!=null)
					viewBoobuzFragment.flushData();
				break;
			default:
				break;
			}
		}
	};


}
