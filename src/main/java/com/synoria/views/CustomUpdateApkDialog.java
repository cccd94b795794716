/*
 * Shows an update prompt in one of three modes: app update by default, new map data after
 * showUpdateNote, or map expired after showMapExpiredDialog. The two buttons then act according to
 * that mode. The layout is inflated and the window sized in the constructor, so the show methods
 * only change texts and visibility. For an app update, download() fetches the package with the
 * xUtils HttpUtils client and shows a progress notification with id 101. It checks the file's
 * signatures against the installed app before starting the system installer. The callback hears
 * success or cancel in expired mode, and success once the installer has been started.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.synoria.map.MapActivity;
import com.synoria.map.SplashActivity;
import com.synoria.map.Utils;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.download.DownloadUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class CustomUpdateApkDialog extends Dialog implements  View.OnClickListener{
	
	
	private TextView updateTitle;
	private TextView updateContent;
	private TextView updateNote;
	private TextView updateBtn;
	private TextView cancelBtn;
	
	private Context mContext;
	/**
	 * When true, the update button opens the map download screen instead of fetching the app
	 * package.
	 */
	private boolean isUploadMap=false;
	private View view;
	
	/**
	 * Built by showUpdateApkNotification when the download starts; onLoading then edits
	 * view_custom and re-posts notify under the same id.
	 */
	RemoteViews view_custom;
	Notification notify;
	NotificationManager manager;
	NotificationCompat.Builder mBuilder;
	private SplashActivity.updateDialogCallBack callBack;
	/**
	 * Checked before isUploadMap in onClick, so expired mode wins if both flags are set.
	 */
	private boolean isMapExpired = false;
	
	public CustomUpdateApkDialog(Context context,SplashActivity.updateDialogCallBack callBack) {
		super(context, R.style.customDialog);
		mContext=context;
		this.callBack = callBack;
		initView();
	}
	
	/**
	 * Switches to map-update mode; info becomes the body text below the fixed tip, title and
	 * button wording.
	 */
	public void showUpdateNote(String info){
		updateNote.setText(mContext.getString(com.common.utils.R.string.sUpdateMapTip));
		updateTitle.setText(mContext.getString(com.common.utils.R.string.sNewMapAvailable));
		updateBtn.setText(mContext.getString(com.common.utils.R.string.sCheckNow));
		updateContent.setText(info);
		isUploadMap=true;
	}
	
	/**map is expired and show this tip**/
	public void showMapExpiredDialog(){
		// Expired mode: title and note are hidden, and both buttons only report to the callback,
		// never starting a download.
		isMapExpired = true;
		updateTitle.setVisibility(View.GONE);
		updateNote.setVisibility(View.GONE);
		updateContent.setText(com.common.utils.R.string.sNavigationExpireTip);
		updateContent.setVisibility(View.VISIBLE);
		updateBtn.setText(com.common.utils.R.string.sBuyNow);
		cancelBtn.setText(com.common.utils.R.string.sBuyLater);
		view.findViewById(R.id.blue_divider).setVisibility(View.VISIBLE);
	}

	/**
	 * Repeats the window setup from initView for a given context; if context is not an Activity,
	 * the ClassCastException is swallowed and the window is left as it was.
	 */
	public void setWindow(Context context){
		try {
			Window window = getWindow();  
			window.getDecorView().setPadding(100, 0, 100, 0); 
			window.setWindowAnimations(R.style.dialogAnim);  //添加动画
			WindowManager windowManager = ((Activity)context).getWindowManager();    
	        Display display = windowManager.getDefaultDisplay();    
	        WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
	        // Full display width; the decor padding of 100 on each side keeps the content off the
	        // edges.
	        lp.width = display.getWidth();  
	        this.getWindow().setAttributes(lp);
		} catch (Exception e) {
		}  
	
	}
	
	/**
	 * Returns "" when no version info or no update entries exist; otherwise it returns the text
	 * for the current language setting.
	 */
	public String getUpdateString(){
		String ret="";
		if (SynoriaApplication.apkVersionInfo==null||SynoriaApplication.apkVersionInfo.getUpdateInfos().size()==0) {
			return ret;
		}
	     int nLanOptionPos = SettingUtil.getInstance().getLanguage();
	    String language;
	    // Setting 0 maps to CN, 1 to EN and 2 to FR; any other value falls back to EN.
	    switch (nLanOptionPos) {
		case 0:
			language="CN";
			break;
		case 1:
			language = "EN";
			break;
		case 2:
			language="FR";
			break;

		default:
			language = "EN";
			break;
		}
	    // The loop does not stop on a match, so the last matching entry wins; with entries [EN,
	    // CN, EN] and setting 1, the text of the third entry is returned.
	    for (int i = 0; i < SynoriaApplication.apkVersionInfo.getUpdateInfos().size(); i++) {
	    	if (SynoriaApplication.apkVersionInfo.getUpdateInfos().get(i).getLanType().equals(language)) {
				ret = SynoriaApplication.apkVersionInfo.getUpdateInfos().get(i).getUpdateInfo();
			}
		}
	    return ret;
	}
	private void initView() {
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_update, null);
		updateTitle=(TextView) view.findViewById(R.id.update_title);
		updateContent=(TextView) view.findViewById(R.id.update_content);
		updateNote=(TextView) view.findViewById(R.id.update_note);
		// Divider, note and content start hidden; the show methods reveal what their mode needs.
		view.findViewById(R.id.blue_divider).setVisibility(View.GONE);
		updateNote.setVisibility(View.GONE);
		updateContent.setVisibility(View.GONE);
		if (SynoriaApplication.apkVersionInfo!=null) {
			updateContent.setText(getUpdateString());
			int versionCode = Tools.getVersionCode();
				// The notice appears only when the installed version code is below the server's
				// apk version, for example 41 against 42.
				if (versionCode<SynoriaApplication.apkVersionInfo.getApkVersion()) {
					view.findViewById(R.id.update_notice).setVisibility(View.VISIBLE);
				}
			}
		
		updateBtn=(TextView) view.findViewById(R.id.update_now);
		updateBtn.setOnClickListener(this);
		cancelBtn=(TextView) view.findViewById(R.id.update_later);
		cancelBtn.setOnClickListener(this);
		Window window = getWindow();  
		 window.setGravity(Gravity.CENTER);
		 window.getDecorView().setPadding(100, 0, 100, 0); 
		 window.setWindowAnimations(R.style.dialogAnim);  //添加动画
		// The context must be an Activity, or this cast throws out of the constructor.
		WindowManager windowManager = ((Activity)mContext).getWindowManager();    
	        Display display = windowManager.getDefaultDisplay();    
	        WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
	        lp.width = display.getWidth();  
	        this.getWindow().setAttributes(lp);  
		 setContentView(view);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_now:
			if (isMapExpired) {// map is expired
				callBack.success();
				dismiss();
			} else {
				// Opens the map download screen with the extra currentItem set to 1.
				if (isUploadMap) {
					Intent jumpMapPage = new Intent();
					jumpMapPage.setClass(mContext, NewMapDownloadActivity.class);
					jumpMapPage.putExtra("currentItem", 1);
					mContext.startActivity(jumpMapPage);
				} else {
					// A non-zero package id starts the automatic map download next to the app
					// download; zero skips it.
					int getCurrentGPSPackageId = Tools.GetCurrentGPSPackageId();
					if (getCurrentGPSPackageId!=0) {
						Tools.autoDownload(getCurrentGPSPackageId, mContext);
					}

					download();
				}
				dismiss();
			}
			break;
		case R.id.update_later:
			if (isMapExpired) {// map is expired
				callBack.cancel();
				dismiss();
			} else {
				// Outside expired mode, "later" still starts the automatic map download before
				// closing.
				int getCurrentGPSPackageId = Tools.GetCurrentGPSPackageId();
				if (getCurrentGPSPackageId != 0) {
					Tools.autoDownload(getCurrentGPSPackageId, mContext);
				}
				dismiss();

			}
			break;
		}

	}
	
	
	 /**
	  * The custom layout shows an indeterminate bar (max 100, progress 50, indeterminate) until
	  * the first onLoading call switches it to real byte counts.
	  */
	 public void showUpdateApkNotification() {
	    	manager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE); 
	    		  mBuilder = new NotificationCompat.Builder(this.mContext); 
	    		  view_custom = new RemoteViews(this.mContext.getPackageName(), R.layout.tts_notification_layout);
	    		  view_custom.setImageViewResource(R.id.city_icon, R.drawable.icon);
	    		  view_custom.setTextViewText(R.id.city_name,mContext.getString(com.common.utils.R.string.sUpdating));
	    		  view_custom.setProgressBar(R.id.progressbar, 100, 50, true);
	    		  view_custom.setViewVisibility(R.id.city_down, View.GONE);
	    		  mBuilder = new NotificationCompat.Builder(this.mContext);  
	    		   mBuilder.setContent(view_custom) 
	    		   .setContentIntent(getDefalutIntent(mContext))
	    		   .setWhen(0) 
	    		   .setTicker("apk "+mContext.getString(com.common.utils.R.string.sUpdating))
	    		   .setSmallIcon(R.drawable.icon);
	    		  notify =mBuilder.build(); 
	    		  // The same RemoteViews is also assigned directly to contentView, so later edits
	    		  // from onLoading appear when notify is re-posted.
	    		  notify.contentView = view_custom; 
	    		 // Id 101 is shared with onLoading and with both cancelNotification calls in
	    		 // download().
	    		 manager.notify(101, notify);
	    	  }
	    public PendingIntent getDefalutIntent(Context mContext){
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClass(mContext, MapActivity.class);
			// NEW_TASK is needed because the activity is launched from outside an activity through
			// the PendingIntent; FLAG_UPDATE_CURRENT reuses any matching pending intent and
			// updates its extras.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
			return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
			
		}
	    
	    
public void download(){
		
		HttpUtils http = new HttpUtils();
		String url = com.synoria.utils.VersionDef.NEW_APK_URL;
		String unZipTempPath = Utils.getUnZipTempPath();
		final String fileName = unZipTempPath+"Update.apk";
		
		// Any earlier Update.apk is removed first, so the download writes a new file at the same
		// path.
		File file = new File(fileName);
		if(file.exists()){
			file.delete();
		}
		
		http.download(url, fileName, true, true,new RequestCallBack<File>() {

			@Override
			public void onStart() {
				showUpdateApkNotification();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Tools.cancelNotification(101, mContext);
				try{
					// The installer starts only when signatures match; otherwise the file is
					// deleted and the callback is not called, with the notification already gone.
					if (!isSameSigner(fileName)) {
						new File(fileName).delete();
						return;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
					mContext.startActivity(intent);
					dismiss();
					if (callBack!=null) {
						callBack.success();
					}
				}catch (Exception e) {
					
				}
				
			}
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				// Progress text reads "current/total" using the sizes formatted by kb2Mb.
				String totalMb = DownloadUtils.kb2Mb(total);
				String currentMb = DownloadUtils.kb2Mb(current);
				view_custom.setTextViewText(R.id.download_message, currentMb+"/"+totalMb);
				// Byte counts are cast to int, so sizes above Integer.MAX_VALUE would wrap in the
				// progress bar.
				view_custom.setProgressBar(R.id.progressbar, (int)total, (int)current, false);
					if(manager!=null){ 
							  manager.notify(101,notify);
					  	} 
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				Tools.cancelNotification(101, mContext);
				Tools.showToast(com.common.utils.R.string.sDownloadFail);
			}
		});
	}

	/**
	 * Returns false when the archive cannot be read, has no signatures, has a different package
	 * name, or the installed app's signatures are missing. Otherwise it compares both signature
	 * arrays as sets, so order and repeats do not matter.
	 */
	private boolean isSameSigner(String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !mContext.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
