/*
 * Base activity for the app's screens: onCreate registers each instance in the ActivityUtils list,
 * applies the theme, samples day or night, hides the title bar and stops information speech when
 * another screen opens. onResume and onPause keep an isResume flag. close() ends any live location
 * share, stops the background services, flushes the request log, clears notifications and closes
 * every tracked activity. onDestroy removes the instance from the list and, unless a
 * configuration-change flag is set, tears the app down once no tracked activity is left.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.chat.logic.ChatLogic;
import com.synoria.chat.logic.MultiChatLogic;
import com.synoria.db.HttpReqOperDb;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.SynoriaForeService;
import com.synoria.services.LocationService;
import com.synoria.taxi.logic.PositionLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.download.DownloadContinentService;
import com.synoria.worldlist.download.MapDownloadService;
import com.synoria.worldlist.download.UpdateApkService;

public class BaseActivity extends Activity{
	/**
	 * Sampled once in onCreate; it is not refreshed if the time of day changes while the screen
	 * stays open.
	 */
	public boolean isDayNight;//current day or night
	/**
	 * True only between onResume and onPause, unless a subclass overrides it through setResume.
	 */
	private boolean isResume=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLastActivity, the lookup in onDestroy and the close and clear helpers all read this
		// list, so every screen must pass through here; onDestroy removes the entry.
		ActivityUtils.add(this);
        ThemeChangeLogic.setTheme(this);
		isDayNight = DateUtils.isDayNight();
		// requestWindowFeature has to run before any setContentView, so subclasses must call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String className=getClass().getName();
		// The check compares full class names, so moving or renaming either of these two screens
		// would make opening them stop the running speech.
		if(!className.equals("com.synoria.map.TbWebViewActivity") && !className.equals("com.synoria.map.InformationActivity") && SynoriaApplication.informationTTSPlayId!=0)
			PoiUtils.stopInformationTTS();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		SynoriaApplication.isBackgroud = false;
		isResume = true;
	}
	
	public boolean isResume()
	{
		return isResume;
	}
	
	public void setResume(boolean bResume)
	{
		isResume = bResume;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isResume = false;
	}
	
	/**
	 * Assumes ActivityUtils.activities has at least one entry. On an empty list the index is -1 and get
	 * throws.
	 */
	public static Activity getLastActivity(){
		return ActivityUtils.activities.get(ActivityUtils.activities.size()-1);
	}
	public void closeSpecial() {
		ActivityUtils.closeSpecial();
	}
	public void close(){
		// A nonzero realTimeLocId marks a live share. The value "singlechat" takes the one-to-one
		// path, and any other type takes the group path through roomJid and roomName. Both paths
		// cancel the shared timer, drop the current user from userIds and zero the id, so a second
		// close() skips this block.
		if(SynoriaApplication.realTimeLocId!=0){
			//如果有实时定位,结束定位
			if(SynoriaApplication.realTimeLocType.equals("singlechat") ) {
				//先通知对方停止定位
				ChatLogic.getInstance().sendRealTimeLocation("real_time_location_end", SynoriaApplication.realTimeLocId, SynoriaApplication.realTimeNickName, null);
				if(SynoriaApplication.timer!=null)
				{
					SynoriaApplication.timer.cancel();
					SynoriaApplication.timer=null;
				}
				SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
				SynoriaApplication.realTimeLocId=0;
				if(Constant.bInitNavSystem)
				{
					//正在导航发送位置，导航结束,先告诉底层
					PositionLogic.exitChatShareLocation();
				}
			}
			else{
				//群聊实时定位中
				MultiChatLogic.getInstance().sendRealTimeLocation(SynoriaApplication.roomJid, SynoriaApplication.realTimeLocId, "real_time_location_end", SynoriaApplication.roomName, null);
				if(SynoriaApplication.timer!=null)
				{
					SynoriaApplication.timer.cancel();
					SynoriaApplication.timer=null;
				}
				SynoriaApplication.userIds.remove(Long.valueOf(SettingUtil.getInstance().getUserId()));
				SynoriaApplication.realTimeLocId=0;
				if(Constant.bInitNavSystem)
				{
					//正在导航发送位置，导航结束,先告诉底层
					PositionLogic.exitChatShareLocation();
				}
			}
		}
		// Each service is stopped through an intent built on the application instance, not on this
		// activity.
		stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
		stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
		stopService(new Intent(SynoriaApplication.getInstance(), DownloadContinentService.class));
		stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
		// The log is written and notifications are cleared before ActivityUtils.close(), while the
		// activities still exist.
		HttpReqOperDb.getInstance().writeLog2Sd();
		Tools.cancelNotification(R.string.sMenuNotification,this);
		Tools.cancelAllNotification(this);
		Tools.cancelNotification(R.string.sShare,this);
		Tools.cancelNotification(100,this);
		Tools.cancelNotification(99,this);
		Tools.cancelNotification(101,this);
		ActivityUtils.close();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Replacing the content with the view_null layout detaches the view tree this screen built
		// from its window.
		setContentView(com.synoria.trip.R.layout.view_null);
		// Removing this instance first makes the last entry the screen beneath it, not this one.
		ActivityUtils.remove(this);
		if(ActivityUtils.activities.size()>0){
			Activity act=ActivityUtils.activities.get(ActivityUtils.activities.size()-1);
			// When NewSetActivity is back on top after a storage move, the native window quits and
			// its reference is cleared so the shutdown at 161 does not call QuitApplication a
			// second time.
			if(act instanceof NewSetActivity && SynoriaApplication.isChangeStoragePosition){
				if(SynoriaApplication.m_topWnd!=null)
				{
					SynoriaApplication.m_topWnd.QuitApplication();    
					SynoriaApplication.m_topWnd=null;
				}
			}
		}
		// isChangeSystemConfigu is a one-shot flag: when it is set, this destroy skips all
		// teardown and clears the flag, so the next destroy runs normally.
		if(!SynoriaApplication.isChangeSystemConfigu){
			// A full shutdown happens only when no activity remains and this is not the welcome or
			// splash screen, so finishing those screens on the way in leaves the services running.
			if(!Tools.isHasActivity() && !(this instanceof WelcomePageActivity) && !(this instanceof SplashActivity)){
				HttpReqOperDb.getInstance().writeLog2Sd();
				stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
				Tools.cancelNotification(R.string.sMenuNotification,this);
				Tools.cancelAllNotification(this);
				Tools.cancelNotification(R.string.sShare,this);
				Tools.cancelNotification(100,this);
				Tools.cancelNotification(99,this);
				Tools.cancelNotification(101,this);
				stopService(new Intent(BaseActivity.this,LocationService.class));
				if(SynoriaApplication.m_topWnd!=null)
				{
					SynoriaApplication.m_topWnd.QuitApplication();
					SynoriaApplication.m_topWnd=null;
				}
				SynoriaApplication.isExist=false;
				if(SynoriaApplication.downloadHandler!=null){
					SynoriaApplication.downloadHandler=null;
				}
			}
			// Download and update services stop on every destroy that is not a configuration
			// change, even while other screens remain open.
			stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), DownloadContinentService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
		}else{
			SynoriaApplication.isChangeSystemConfigu=false;				
		}
	}
	public void clearAllExceptLast() {
		ActivityUtils.clearAllExceptLast();
	}
	
	public void clearAllExcepterLastMap() {
		ActivityUtils.clearAllExcepterLastMap();
	}
	
	public void clearAllExcepterSynoria() {
		ActivityUtils.clearAllExcepterSynoria();
	}
	public boolean isUnique() {
		return ActivityUtils.isUnique();
	}
	
	/**
	 * If the layout has no top_bar_title view the call does nothing; the String overload below
	 * behaves the same way.
	 */
	public void SetTitleText(int stringId)
	{
		TextView tvTitleTextView=(TextView) findViewById(R.id.top_bar_title);
		if (tvTitleTextView!=null) {
			tvTitleTextView.setText(stringId);
		}
	}
	
	public void back2SearchActivity(){
		ActivityUtils.back2SearchActivity(this);
	}
	
	public void SetTitleText(String title)
	{
		TextView tvTitleTextView=(TextView) findViewById(R.id.top_bar_title);
		if (tvTitleTextView!=null) {
			tvTitleTextView.setText(title);
		}
	}
	
	/**
	 * Android delivers this callback only for changes the activity declares it handles.
	 * Orientations other than landscape and portrait reach neither hook.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检查屏幕方向  
		if (newConfig.orientation== Configuration.ORIENTATION_LANDSCAPE) { 
			landscape();
		}else if(newConfig.orientation== Configuration.ORIENTATION_PORTRAIT){ 
			portrait();
		}
	}
	/**
	 * Empty hooks for subclasses to override.
	 */
	public void landscape(){
		
	}
	public void portrait(){
		
	}
	
	/**
	 * Meant as a click handler; ids other than btnBack are ignored.
	 */
	public void onClickBack(View v){
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		}
	}
	
	/**
	 * Must run after setContentView, because it takes the first child of the content frame. On API
	 * 19 and higher the status bar becomes translucent. A view as tall as the system
	 * status_bar_height is added to the decor view in colorPrimaryDark, and the root view is set
	 * to fit system windows, so its content is padded below that colored strip.
	 */
	public void initStatusBar(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			//透明状态栏
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			//获取自定义的状态栏高度
			int statusHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			statusHeight = getResources().getDimensionPixelSize(resourceId);
			//创建自定义的状态栏
			View mTintView = new View(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusHeight);
			mTintView.setLayoutParams(layoutParams);
			mTintView.setBackgroundColor(ContextCompat.getColor(this, hei.permission.R.color.colorPrimaryDark));

			//获取根视图
			ViewGroup decorView = (ViewGroup)getWindow().getDecorView();
			//添加自定义状态栏视图
			decorView.addView(mTintView);
			ViewGroup rootView = (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);
		}
	}
}
