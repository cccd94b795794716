/*
 * Base activity for fragment screens. On creation it adds itself to ActivityUtils' shared activity
 * list, applies the theme, records day/night and sets a title-less window; on destroy it removes
 * itself. If Tools.isHasActivity then reports none remain, it stops the background services,
 * cancels notifications and the theme alarm, and quits the application window object. Resume state
 * is tracked for isResume(), and orientation changes are dispatched to landscape/portrait hooks
 * for subclasses. Most other methods delegate stack trimming to ActivityUtils.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.common.utils.R;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.services.SynoriaForeService;
import com.synoria.services.LocationService;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PoiUtils;
import com.synoria.utils.Tools;
import com.synoria.worldlist.download.DownloadContinentService;
import com.synoria.worldlist.download.DownloadTTSService;
import com.synoria.worldlist.download.MapDownloadService;
import com.synoria.worldlist.download.UpdateApkService;

public class BaseFragmentActivity extends FragmentActivity {
	
	 public boolean isDayNight;
	 private boolean isResume;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.add(this);
        ThemeChangeLogic.setTheme(this);
        // Evaluated once per creation; it is not refreshed while the activity lives.
        isDayNight = DateUtils.isDayNight();
        // requestWindowFeature must run before any content is set, so subclasses need to call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		PoiUtils.stopInformationTTS();
	}
	
	public boolean isResume() {
		return isResume;
	}

	/**
	 * Returns the most recently added tracked activity; with an empty list the index is -1 and get
	 * throws.
	 */
	public static Activity getLastActivity(){
		return ActivityUtils.activities.get(ActivityUtils.activities.size() - 1);
	}

	public void closeSpecial(){
		ActivityUtils.closeSpecial();
	}
	
	/**
	 * Stops five background services, marks the application as no longer existing, cancels
	 * notifications, then closes every tracked activity through ActivityUtils.
	 */
	public void close() {
		stopService		(	new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
		stopService		(	new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
		stopService		(	new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
		stopService		(	new Intent(SynoriaApplication.getInstance(), DownloadContinentService.class));
		stopService		(	new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
		SynoriaApplication.isExist = false;
		Tools.cancelAllNotification(this);
		Tools.cancelNotification(R.string.sShare,this);
		Tools.cancelNotification(100,this);
		Tools.cancelNotification(99,this);
		Tools.cancelNotification(101,this);
        ActivityUtils.close();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the application-wide background flag whenever any subclass comes to the front.
		SynoriaApplication.isBackgroud = false;
		isResume = true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(com.synoria.trip.R.layout.view_null);
		ActivityUtils.remove(this);
		// The full teardown runs only when this check reports no activity left, which normally
		// means the last destroyed screen.
		if(!Tools.isHasActivity()){
			Tools.cancelNotification(R.string.sMenuNotification, this);
			Tools.cancelNotification(R.string.sShare,this);
			stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), MapDownloadService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), DownloadContinentService.class));
			stopService(new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class));
			Tools.cancelNotification(100,this);
			Tools.cancelAllNotification(this);
			Tools.cancelNotification(99,this);
			Tools.cancelNotification(101,this);
			Intent intentOpenGPS = new Intent(this, LocationService.class);
			stopService(intentOpenGPS);
			ThemeChangeLogic.cancelThemeAlarm();
			// m_topWnd is set to null after quitting, so a later teardown skips QuitApplication.
			if (SynoriaApplication.m_topWnd != null)
			{
				SynoriaApplication.m_topWnd.QuitApplication();
				SynoriaApplication.m_topWnd = null;
			}
			
		}
	}

	public void clearAllExceptLast(){
		ActivityUtils.clearAllExceptLast();
	}

	public void clearAllExcepterSynoria(){
		ActivityUtils.clearAllExcepterSynoria();
	}
	
	public void clearAllExcepterLastMap(){
		ActivityUtils.clearAllExcepterLastMap();
	}
	
	public void back2SearchActivity(){
		ActivityUtils.back2SearchActivity(this);
	}
	
	public boolean isUnique(){
		return ActivityUtils.isUnique();
	}
	
	public void clearImageTextAboveActivity(){
		ActivityUtils.clearImageTextAboveActivity();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only landscape and portrait are dispatched; any other orientation value is ignored.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	portrait();
        }
	}
	
	/**
	 * Empty hooks that subclasses override to rearrange their layout.
	 */
	public void landscape(){};
	public void portrait(){};
	
	/**
	 * Only the btnBack view finishes the activity; clicks from any other view are ignored.
	 */
	public void onClickBack(View view) {
		switch (view.getId()) {
		case R.id.btnBack:
			finish();
			default:
				break;
		}
	}
	/**
	 * Must be called after setContentView, because it reads the first child of the content view
	 * and that is null before content exists. On API 19 and later it adds a colored view of
	 * status-bar height to the decor view, and fitsSystemWindows keeps the root layout below it.
	 */
	public void initStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
			int statusBarHeight= getResources().getDimensionPixelSize(resourceId);
			View rectView = new View(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			rectView.setLayoutParams(params);
			rectView.setBackgroundColor(ContextCompat.getColor(this,hei.permission.R.color.colorPrimaryDark));
			ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
			decorView.addView(rectView);
			ViewGroup contentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
			ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);
		}
	}

}
