/*
 * Downloads the new app APK in a started service, showing progress in notification 101 and
 * mirroring it in "update_apk" broadcasts. onStartCommand calls downloadApk at once when version
 * info is loaded, otherwise after a successful version lookup. downloadApk builds the notification
 * first, because the download callbacks update the RemoteViews and Notification it creates. On
 * success or failure the download handle in SynoriaApplication is cancelled and cleared, and the
 * service stops itself.
 */
package com.synoria.worldlist.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.synoria.map.UpdateApkActivity;
import com.synoria.map.Utils;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class UpdateApkService extends Service {
	
	private Context mContext;
	
	NotificationManager manager;
	NotificationCompat.Builder mBuilder;
	Notification notify;
	RemoteViews view_custom;
	
	/**
	 * Binding is refused, so the service is used only through startService.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		throw new UnsupportedOperationException("Can not Start Service");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		if(SynoriaApplication.apkVersionInfo != null){
			downloadApk();
		} else {
			// If the lookup reports failure, the callback does nothing: no notification is shown
			// and no download starts.
			Tools.setVersionCode(new NewMapDownloadActivity.VersionCallBack() {
				@Override
				public void setVersion(boolean bSuccess) {
					if(bSuccess)
						downloadApk();
				}
			});
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public void downloadApk(){
		showUpdateApkNotification();
		HttpUtils http = new HttpUtils();
		String url = com.synoria.utils.VersionDef.NEW_APK_URL;
		
		String path = Utils.getUnZipTempPath();
		
		// Stays 0 when no version info is loaded, which gives "Update0.apk".
		int nApkVersion = 0;
		if(SynoriaApplication.apkVersionInfo != null){
			nApkVersion = SynoriaApplication.apkVersionInfo.getCheckNewVersion();
		}
		
		// Data is written under the ".download" name and renamed to ".apk" only in onSuccess, so a
		// partial download never passes the exists check below. For version 42 the files are
		// "Update42.download" and "Update42.apk" in the unzip temp path.
		final String fileName = path + "Update"+nApkVersion+".download";
		final String apkName = path + "Update"+nApkVersion+".apk";
		final File downloadFile = new File(fileName);
		final File apkFile = new File(apkName);
		// An APK already downloaded for this version is installed directly without a network
		// request.
		if(apkFile.exists()){
			Tools.cancelNotification(101, mContext);
			Tools.installApk(apkName, mContext);
			stopSelf();
		} else {
			// The two true arguments are xUtils' autoResume and autoRename options.
			SynoriaApplication.updateApkHandler = http.download(url, fileName, true, true, new RequestCallBack<File>() {
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					Tools.cancelNotification(101, mContext);
					sendUpdateBroadCast(0, 0,"",true);
					downloadFile.renameTo(apkFile);
					Tools.installApk(apkName, mContext);
					if(SynoriaApplication.updateApkHandler != null){
						SynoriaApplication.updateApkHandler.cancel();
						SynoriaApplication.updateApkHandler = null;
					}
					stopSelf();
				}
				
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					String szTotal = DownloadUtils.kb2Mb(total);
					String szCurrent = DownloadUtils.kb2Mb(current);
					view_custom.setTextViewText(R.id.download_message, szCurrent+"/"+szTotal);
					// Byte counts are cast to int for the progress bar; kb2Mb only formats the
					// text shown beside it.
					view_custom.setProgressBar(R.id.progressbar, (int)total, (int)current, false);
					if(manager!=null){
						manager.notify(101, notify);
					}
					sendUpdateBroadCast(total, current,"",false);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					view_custom.setTextViewText(R.id.download_message, mContext.getString(com.common.utils.R.string.sFailed));
					// The failure broadcast is sent only when manager is set, which
					// showUpdateApkNotification does before the download starts.
					if(manager != null){
						manager.notify(101, notify);
						sendUpdateBroadCast(0, 0,mContext.getString(com.common.utils.R.string.sDownloadFail),false);
					}
					 if(SynoriaApplication.updateApkHandler != null){
						SynoriaApplication.updateApkHandler.cancel();
						SynoriaApplication.updateApkHandler = null;
					}
					stopSelf();
				}
			});
		}
	}
	
	/**
	 * isSuccess true marks completion and a non-empty msg carries failure text; progress ticks
	 * send an empty msg and false.
	 */
	public void sendUpdateBroadCast(long total, long current,String msg,boolean isSuccess){
		Intent intent = new Intent();
		intent.setAction("update_apk");
		intent.putExtra("current",current);
		intent.putExtra("total",total);
		intent.putExtra("isSuccess", isSuccess);
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
	}

	public void showUpdateApkNotification(){
		manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		view_custom = new RemoteViews(getPackageName(), R.layout.tts_notification_layout);
		view_custom.setImageViewResource(R.id.city_icon , R.drawable.icon);
		view_custom.setImageViewResource(R.id.city_down, com.common.utils.R.drawable.download_start);
		view_custom.setTextViewText(R.id.city_name, mContext.getString(com.common.utils.R.string.sUpdating));
		// The bar stays indeterminate until the first onLoading call replaces it with real
		// progress.
		view_custom.setProgressBar(R.id.progressbar, 100, 50, true);
		mBuilder = new NotificationCompat.Builder(this);
		String tickerString=this.mContext.getString(com.common.utils.R.string.sMap)+" "+this.mContext.getString(com.common.utils.R.string.downloading);
		mBuilder.setContent(view_custom).setContentIntent(getDefalutIntent()).setWhen(0).setTicker(tickerString).setSmallIcon(com.common.utils.R.drawable.download_start_w);
		notify = mBuilder.build();
		notify.contentView = view_custom;
		manager.notify(101, notify);
	}
	
	/**
	 * Tapping the notification opens UpdateApkActivity as a new task; FLAG_CANCEL_CURRENT replaces
	 * any earlier PendingIntent with request code 1.
	 */
	public PendingIntent getDefalutIntent(){
		Intent intent = new Intent(Intent.ACTION_MAIN);  
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(mContext, UpdateApkActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.putExtra("msg", "msg") ;
		return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
