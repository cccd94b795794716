/*
 * Shows the launch splash, resets the request counters and, after a one-second delay, starts the
 * navigation engine through the shared top window object, handing it the realIntent the caller
 * forwarded. The background image follows the orientation both at creation and on configuration
 * changes. The dialog helpers for a fixed Paris location, an expiring licence and an APK update
 * mostly end by calling initNavSystem, while a successful update finishes the activity instead.
 * Key presses are swallowed while this screen is shown.
 */
package com.synoria.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.synoria.CTopWnd;
import com.synoria.db.HttpReqOperDb;
import com.synoria.services.LocationTrackTestServise;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.UpdateApkDialog;

import java.io.File;

/**
 * Navigation startup screen
 *
 */
public class SplashActivity extends BaseActivity{
	/**
	 * Message code that mHander answers by opening the update web page.
	 */
	private static final int SHOW_UPDATE_DIALOG = 1;

	///Voice broadcast tools
	private TextToSpeech mTts;	
	/**
	 * Read from the launching Intent and passed unchanged to the engine's initNavSystem together
	 * with isSetJumpClass.
	 */
	private Intent realIntent;
	private Context mContext;
	private boolean isSetJumpClass;
	private RelativeLayout splashView;
	Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_UPDATE_DIALOG:
				PhoneUtils.openWebPage(SplashActivity.this.mContext,"https://www.pgyer.com/confidential");
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The time, the request count and the request-count table are all reset on each launch, so
		// counting starts from zero.
		SettingUtil.getInstance().setTime(0);
		SettingUtil.getInstance().setReqCount(0);
		mContext = this;
		setContentView(R.layout.activity_splash);
		HttpReqOperDb.getInstance().delReqCountTab();
		splashView = (RelativeLayout) findViewById(R.id.splashscreen);
		// Portrait gets the vertical splash image; onConfigurationChanged applies the same rule.
		if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
    		splashView.setBackgroundResource(com.common.utils.R.drawable.splash_v_cn);
    	}else{
			splashView.setBackgroundResource(com.common.utils.R.drawable.splash_cn);
    	}
		////Obtain an Intent from the main interface to start navigation after initialization
		Intent intent = this.getIntent();
		realIntent = intent.getParcelableExtra("realIntent");
		// Defaults to true when the caller did not set it.
		isSetJumpClass = intent.getBooleanExtra("isSetJumpClass", true);
		// The engine start is posted 1000 ms later on the main looper, so the splash layout is on
		// screen before initNavSystem runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initNavSystem();
			}
		}, 1000);
		if(Utils.isNetworkConnected())
		{
			Tools.setVersionCode(null);
		}
		SynoriaApplication.packageName = getPackageName();
	}

	private void showParisDialog(){
		CharSequence title = "Do you want fixed location in Paris?" ;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setMessage(title).setCancelable(false)
		    .setPositiveButton(com.common.utils.R.string.sYes, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// The static flag is set before initNavSystem, so the choice is already in
					// place when the engine starts; both buttons continue startup.
					SynoriaApplication.bFixLocationInParis = true;
	        		initNavSystem();
				}

			})
			.setNegativeButton(com.common.utils.R.string.sNo, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
			        SynoriaApplication.bFixLocationInParis = false;
	        		initNavSystem();
				}

		    });
	    AlertDialog dlg = builder.create();
	   
	    dlg.show();
	} 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT){
    		splashView.setBackgroundResource(com.common.utils.R.drawable.splash_v_cn);
    	}else{
			splashView.setBackgroundResource(com.common.utils.R.drawable.splash_cn);
    	}
	}

	/**
	 * Call the navigation engine to initialize the map
	 */
	private void initNavSystem() {
		// Screen size and real horizontal DPI are pushed before the engine is initialised, and
		// both steps are skipped when m_topWnd is null.
		if (SynoriaApplication.m_topWnd != null) {
			DisplayMetrics dm = Tools.getDphw(mContext);
			SynoriaApplication.m_topWnd.SetScreenSize(dm.widthPixels,dm.heightPixels);
			SynoriaApplication.m_topWnd.SetRealDPI((int)dm.xdpi);
		}
		if (SynoriaApplication.m_topWnd != null) {
			SynoriaApplication.m_topWnd.initNavSystem(SplashActivity.this,
					realIntent, isSetJumpClass);
		}
		// create location track test servise
		LocationTrackTestServise t = new LocationTrackTestServise(
				SynoriaApplication.getInstance());
		t.startTrackTest(false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void creatDialogOfExpireDays()
	{
		int expiredays = CTopWnd.GetExpireDays();
		// Seven days or fewer shows a non-cancelable warning: 3 formats the expiry tip with 3,
		// while 8 goes straight to initNavSystem.
		if(expiredays<=7)
		{
			AlertDialog mDialog = new AlertDialog.Builder(SplashActivity.this)
					.setCancelable(false)
					.setMessage(String.format(getString(com.common.utils.R.string.sExpireTip),
							expiredays))
					.setPositiveButton(getString(com.common.utils.R.string.sUpdate),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									PhoneUtils.openWebPage(mContext,"https://www.pgyer.com/confidential");
									// Reopening the check after the page is opened shows the
									// warning again, with the days queried anew, until the user
									// picks Cancel or the count rises above 7.
									creatDialogOfExpireDays();
								}
							})
					.setNegativeButton(getString(com.common.utils.R.string.sCancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									initNavSystem();
								}
							}).create();
			mDialog.show();
		}
		else
		{
     		 initNavSystem();
		}
	}
	
	private void showUpdateDilaog()
	{
		// success finishes the splash without starting the engine; cancel deletes a leftover APK
		// if present and then continues to initNavSystem.
		UpdateApkDialog updateApkDialog = new UpdateApkDialog(mContext,new updateDialogCallBack() {
			@Override
			public void success() {
				SplashActivity.this.finish();
			}
			@Override
			public void cancel()
			{
				//delete old apk
				String filePath = SplashActivity.this.mContext.getExternalFilesDir(null).getAbsolutePath();
				String fileName = filePath+ "Update.apk";
				File file = new File(fileName);
				if(file.exists())
				    file.delete();
				
				initNavSystem();
			}
		},true);
		updateApkDialog.show();
		updateApkDialog.download();
 	}
	
	/**
	 * update version
	 */
	public interface updateDialogCallBack
	{
		void success();
		void cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Returning true consumes every key, Back included, so the splash cannot be left by a key
		// press.
		return true;
	}

}
