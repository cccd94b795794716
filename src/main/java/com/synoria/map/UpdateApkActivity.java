/*
 * Offers an app update and drives its download. onCreate reads the force flag and remainTime from
 * the intent, checks whether the APK for the advertised version already exists in the unzip temp
 * folder, and registers a receiver for "update_apk" broadcasts. The update button either installs
 * that file or starts UpdateApkService. The service's broadcasts feed the progress bar, close the
 * screen on success, and put it into a retry state when they carry a message. In force mode, Back
 * asks to exit the app instead of leaving the screen.
 */
package com.synoria.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.services.AppStatusService;
import com.synoria.services.LocationService;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.download.DownloadUtils;
import com.synoria.worldlist.download.UpdateApkService;

import java.io.File;

public class UpdateApkActivity extends BaseActivity implements View.OnClickListener {
	private TextView forceUpdateNotice;
	private TextView updateContent;
	private TextView updateBtn;
	private TextView cancelBtn;
	private View updateLayout,uploadingView,cancelDownload;
	private TextView backgroundText;
	private View backgroundUpdate;
	private ProgressBar updateProgress;
	private TextView sizeText,deleteMapNotice;
	private Context mContext;
	private UpdateApkReceiver receiver;
	//true for force update apk
	private boolean isForceUpdateApk = false;
	/**
	 * 100 is the default and means no countdown. Any other value is shown in the warning tip.
	 */
	private int remainTime;
	private String apkName;
	/**
	 * Set when the APK file is already present or a download reports success. It turns the update
	 * button into an install button.
	 */
	private boolean alreadyDownload=false;
	/**
	 * Set when a broadcast carries a message. The later and background buttons then retry the
	 * download instead of finishing.
	 */
	private boolean isDownloadFailed=false;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_apk);
		getIntentData();
		mContext = this;
		if (SynoriaApplication.apkVersionInfo!=null) {
			String unZipTempPath = Utils.getUnZipTempPath();
			int versionCode = SynoriaApplication.apkVersionInfo.getCheckNewVersion();
			// For example, version 12 gives the temp path followed by "Update12.apk".
			apkName = unZipTempPath + "Update" + versionCode + ".apk";
			File file=new File(apkName);
			if(file.exists()){
				alreadyDownload=true;
			}
		}
		// The receiver is registered before the views exist, but it only touches views when a
		// broadcast arrives.
		initReceiver();
		initView();
		int versionCode = Tools.getVersionCode();
		if(null != SynoriaApplication.apkVersionInfo)
		{
			// Shows the delete-map notice only when the installed version code is lower than the
			// advertised APK version.
			if (versionCode < SynoriaApplication.apkVersionInfo.getApkVersion()) {
				deleteMapNotice.setVisibility(View.VISIBLE);

			}
		}
	}
	
	public void getIntentData()
	{
		Intent intent = getIntent();
		isForceUpdateApk = intent.getBooleanExtra("isForceUpdate", false);
		remainTime = intent.getIntExtra("remainTime", 100);
	}
	
	public void initReceiver()
	{
		receiver = new UpdateApkReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("update_apk");
		registerReceiver(receiver, intentFilter);
	}
	
	public void initView()
	{
		forceUpdateNotice = (TextView) findViewById(R.id.update_notice);
		updateContent = (TextView) findViewById(R.id.update_content);
		updateBtn = (TextView) findViewById(R.id.update_now);
		cancelBtn = (TextView) findViewById(R.id.update_later);
		
		updateBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		backgroundUpdate = findViewById(R.id.background_update);
		backgroundUpdate.setOnClickListener(this);
		updateLayout = findViewById(R.id.update_layout);
		uploadingView = findViewById(R.id.uploading_view);
		updateProgress = (ProgressBar)findViewById(R.id.update_progress);
		sizeText = (TextView) findViewById(R.id.size_text);
		deleteMapNotice= (TextView) findViewById(R.id.delete_map_notice);
		// A non-null shared handler means a download is already running, so the progress view is
		// shown right away.
		if(SynoriaApplication.updateApkHandler != null)
		{
			updateLayout.setVisibility(View.GONE);
			uploadingView.setVisibility(View.VISIBLE);
		}
		
		if(isForceUpdateApk)
		{
			cancelBtn.setVisibility(View.GONE);
			forceUpdateNotice.setText(mContext.getString(com.common.utils.R.string.sUpdateApkWarn));
			forceUpdateNotice.setVisibility(View.VISIBLE);
		}
		else
		{
			if(remainTime != 100)
			{
				forceUpdateNotice.setVisibility(View.VISIBLE);
				forceUpdateNotice.setText(String.format(mContext.getString(com.common.utils.R.string.sUpdateApkWarnTip), remainTime));
				cancelBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				cancelBtn.setVisibility(View.VISIBLE);
			}
		}
		if(alreadyDownload){
			updateBtn.setText(mContext.getString(com.common.utils.R.string.sInstallNow));
		}
		cancelDownload = findViewById(R.id.cancel_update);
		cancelDownload.setOnClickListener(this);
		backgroundText = (TextView)findViewById(R.id.background_text);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back only in force mode. Otherwise the normal back handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK && isForceUpdateApk)
		{
			creatDialogOfExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void creatDialogOfExit() {
		DialogShowLogic.showExitDialog(com.common.utils.R.string.sExitPrompt_trip, this, new ClickCallBack() {

			// After the user confirms, both background services are stopped before the activity
			// closes.
			public void onCallBack(int pos) {
				AppStatusService.actionStop();
				LocationService.actionStop();
				UpdateApkActivity.this.close();
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_now:
			// An APK that is already downloaded is installed directly, with no network check.
			if (alreadyDownload){
				Tools.installApk(apkName,mContext);
				finish();
				return;
			}
			if(Tools.isNetworkConnected())
			{
				uploadingView.setVisibility(View.VISIBLE);
				updateLayout.setVisibility(View.GONE);
				
				// A forced update cannot be sent to the background or cancelled once it starts.
				if(isForceUpdateApk){
					backgroundUpdate.setVisibility(View.GONE);
					cancelDownload.setVisibility(View.GONE);
				}
				download();
			}
			else
			{
				Tools.showToast(mContext.getString(com.common.utils.R.string.sAlertNetError));
			}
			break;
		case R.id.update_later:
		case R.id.background_update:
			// update_later and background_update share this branch. After a failure, the
			// missing-network toast is only a warning, and the download is restarted anyway.
			if(isDownloadFailed){
				if(!Utils.isNetworkConnected())
					Tools.showToast(mContext.getString(com.common.utils.R.string.sAlertNetError));
				isDownloadFailed=false;
				backgroundText.setText(mContext.getString(com.common.utils.R.string.sUpdateBackground));
				download();
			}else
			finish();
			break;
		case R.id.cancel_update:
			// Cancels the running download and clears the shared reference, so initView will not
			// show the progress view next time.
			if(SynoriaApplication.updateApkHandler != null)
			{
				SynoriaApplication.updateApkHandler.cancel();
				SynoriaApplication.updateApkHandler = null;
			}
			Tools.cancelNotification(101, this);
			stopService(new Intent(SynoriaApplication.getInstance(), UpdateApkService.class));
			finish();
			break;
		}

	}
	
	public void download()
	{
		Intent intent = new Intent(mContext, UpdateApkService.class);
		mContext.startService(intent);
		
	}
	
	class UpdateApkReceiver extends BroadcastReceiver
	{

		public void onReceive(Context context, Intent intent) {
			if(intent == null) return;
			if(intent.getAction().equals("update_apk"))
			{
				long total = intent.getLongExtra("total",0);
				long current = intent.getLongExtra("current", 0);
				boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
				String msg = intent.getStringExtra("msg");
				// The long totals are cast to int for the ProgressBar.
				updateProgress.setMax((int)total);
				updateProgress.setProgress((int)current);
				
				String totalMb = DownloadUtils.kb2Mb(total);
				String currentMb = DownloadUtils.kb2Mb(current);
				// On success the screen closes. A later failure message would still overwrite the
				// size text, because it is checked afterwards.
				if(isSuccess)
				{
					updateLayout.setVisibility(View.VISIBLE);
					uploadingView.setVisibility(View.GONE);
					sizeText.setText(mContext.getString(com.common.utils.R.string.sCompleted));
					alreadyDownload=true;
					finish();
			    } else{
			    	sizeText.setText(mContext.getString(com.common.utils.R.string.sCompleted)+":"+currentMb+"/"+totalMb);
			    }
					
				// A non-empty msg marks the download as failed, changes the background button's
				// text, and shows the message in place of the size.
				if(!TextUtils.isEmpty(msg)){
					isDownloadFailed=true;
					backgroundText.setText(mContext.getString(com.common.utils.R.string.download_started));
					sizeText.setText(msg);
				}
			
			}
		}
		
	}

	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
	}
}
