/*
 * Downloads map zip packages as a started Android service: the start Intent names a city or the
 * base package (id -1), the service resolves a version, builds the file name and URL from id and
 * version, and passes the transfer to xUtils HttpUtils. Request callbacks update notification 100
 * and DownloadLogic, then either finish the package (save state, broadcast, unzip, start waiting
 * items) or report an error. During a transfer a Timer runs SaveTask every five seconds to
 * estimate time left and persist progress. A receiver registered in onCreate handles pause,
 * network loss and return, and unzip completion.
 */
package com.synoria.worldlist.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.bean.DownloadInfoSaveBean;
import com.synoria.map.Utils;
import com.synoria.map.fragments.DownloadingFragment;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fields hold the state of the latest transfer and are shared by the request callbacks,
 * SaveTask on the Timer thread, and the receiver.
 */
public class MapDownloadService extends Service{
    private Receiver receiver;
    private Context context;
    /**
     * Set from each start Intent; true selects the package named <id>t-<version>.zip, false the
     * one named <id>-<version>.zip.
     */
    private boolean isTravelNav = false;
    private int basepackageVersion;
    /**
     * Versions from the Intent; download() overwrites these two fields from the app's version list
     * when a city record lacks a version, and downloadService reads these fields rather than the
     * record.
     */
    private String tourMapVersion = "";
    private String navMapVersion ="";
    private int cityId;
    NotificationCompat.Builder mBuilder;
    RemoteViews view_custom;
    Notification notify;
    /**
     * File size at the last tick where the file grew (first taken at start); the difference to the
     * current size is what one five-second interval wrote.
     */
    private long startFileSize = 0;
    /**
     * Total reported by the latest onLoading call; it stays 0 until the first progress callback,
     * and SaveTask saves no progress while it is 0.
     */
    private long totalByte = 0;
    /**
     * Time-left text sent with progress; this placeholder stays until SaveTask has a speed.
     */
    private String callBackTime = "-- :-- : --";
    /**
     * Seconds of counted transfer, raised by 5 only on ticks where the file grew, so stalled ticks
     * don't lower the speed estimate.
     */
    private int second = 0;
    private long downloadedBytes = 0;
    /**
     * Record that SaveTask persists progress into; the base package gets it from DownloadUtils, a
     * city by its id.
     */
    private DownloadInfo saveDownloadInfo;
    /**
     * Bytes done per the latest onLoading, copied into saveDownloadInfo by SaveTask.
     */
    private long finishByte;
    private Timer timer;
    /**
     * Path SaveTask measures, built in onStartCommand with the same naming scheme as
     * downloadService's target path.
     */
    private String downloadFile;
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, which the system may deliver when it restarts the service, starts
        // nothing.
        if(intent==null){
            return super.onStartCommand(intent, flags, startId);
        }
        // -10 marks a missing extra; -1 is the base package; -10 and 0 start no download.
        cityId = intent.getIntExtra("cityId", -10);
        isTravelNav = intent.getBooleanExtra("isTravelNav", false);
        basepackageVersion = intent.getIntExtra("basePackageVersion", 0);
        tourMapVersion = intent.getStringExtra("tourMapVersion");
        navMapVersion = intent.getStringExtra("navMapVersion");
        // The version is set on the record after downloadBasePackage has already started the
        // request; downloadService takes the base version from the field, not the record.
        if (cityId == -1) {   //base package
            downloadBasePackage();
            saveDownloadInfo = DownloadUtils.getBasePacakgeDownloadInfo();
            saveDownloadInfo.setBasePackageVersion(basepackageVersion);
        } else if (cityId != -10 && cityId != 0) {
            saveDownloadInfo = DownloadUtils.getDownloadInfoById(cityId);
            saveDownloadInfo.setTravelNav(isTravelNav); //set isTravelNav
            saveDownloadInfo.setExp1(tourMapVersion);//Tour version
            download(saveDownloadInfo);
        }
        // Example: city 12 with travel navigation and tour version "3" gives <zip path>12t-3.zip;
        // the base package at version 5 gives <zip path>-1-5.zip.
        String path = Utils.getZipPath();
        if(cityId == -1){
            downloadFile = path + cityId + "-" + saveDownloadInfo.getBasePackageVersion() + ".zip";
        }else{
            if(saveDownloadInfo.isTravelNav()){
                downloadFile = path + cityId + "t-" + saveDownloadInfo.getExp1() + ".zip";
            }else{
                downloadFile = path + cityId + "-" + saveDownloadInfo.getExp2() + ".zip";
            }
        }
        // Taken after the download starts, so the first SaveTask interval counts only bytes
        // written from now on, not a partial file left by an earlier run.
        startFileSize = DownloadUtils.getFileSize(downloadFile);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Starts the base package only when it has an entry in the shared download queue; position -1
     * means it is absent.
     */
    public void downloadBasePackage() {
        int downloadQueuePos = DownloadUtils.getDownloadQueuePos(-1);
        if(downloadQueuePos != -1){
            DownloadInfo downloadInfo = SynoriaApplication.downloadQueue.get(downloadQueuePos);
            download(downloadInfo);
        }
    }

    /**
     * Shows the notification first, then makes sure version info exists before handing over to
     * downloadService.
     */
    public void download(final DownloadInfo downloadInfo) {
        showMapDownloadNotification(downloadInfo);
        // Without the app's version info, version data is fetched first and the download proceeds
        // from the callback whether or not the fetch succeeded.
        if(SynoriaApplication.apkVersionInfo == null){
            Toast.makeText(context, R.string.sGetFailed, Toast.LENGTH_SHORT).show();
            Tools.setVersionCode(new NewMapDownloadActivity.VersionCallBack() {
                @Override
                public void setVersion(boolean isSuccess) {
                    downloadService(downloadInfo);
                }
            });
        }else{
            // When either version is missing, both are copied from the first map entry with the
            // same city id into the record and the service fields; with no match both stay as they
            // were.
            if((downloadInfo.getExp1()==null || downloadInfo.getExp2()==null)){
                for(int i=0;i<SynoriaApplication.apkVersionInfo.getMapVersionInfos().size();i++) {
                    if(downloadInfo.getCityId() == SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getMapId()) {
                        tourMapVersion = "" + SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getTourMapVersion();
                        navMapVersion = "" + SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getNavMapVersion();
                        downloadInfo.setExp1("" + SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getTourMapVersion());
                        downloadInfo.setExp2("" + SynoriaApplication.apkVersionInfo.getMapVersionInfos().get(i).getNavMapVersion());
                        break;
                    }
                }

            }
            downloadService(downloadInfo);
        }

    }


    /**
     * Works out version and target path, checks version and free space, then starts the request;
     * any failed check shows a toast and returns without downloading.
     */
    public void downloadService(final DownloadInfo downloadInfo){

        final int cityId = downloadInfo.getCityId();
        String version;
        String fullUrl;
        String targetPath;
        final String path = Utils.getZipPath();
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(5);
        if(cityId == -1){
            version = "" + basepackageVersion;
            targetPath = path+cityId + "-" + version + ".zip";
        }else{
            if(isTravelNav){
                version = tourMapVersion;
                targetPath = path+cityId + "t-" + version + ".zip";
            }else{
                version = navMapVersion;
                targetPath = path+cityId + "-" + version + ".zip";
            }
        }
        // A free size of 0 skips the space check. Otherwise a city needs at least three times its
        // map size divided by 1024, and the base package three times basePackageSize/1024.
        int freeSize = DownloadUtils.getStorageSize();
        if(cityId != -1){
            // An empty or "0" version means version data is unusable, so it is refreshed and this
            // download is abandoned.
            if(TextUtils.isEmpty(version) || version.equals("0")){
                Toast.makeText(context, R.string.sGetFailed, Toast.LENGTH_SHORT).show();
                Tools.setVersionCode(null);
                return;
            }
            if(freeSize != 0 && freeSize < downloadInfo.getCityItemInfo().getmMapSizeMB()/1024*3){
                Toast.makeText(context, context.getString(R.string.sNotEnoughSpace), Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            if(freeSize != 0 && freeSize < DownloadingFragment.basePackageSize/1024f*3){
                Toast.makeText(context, context.getString(R.string.sNotEnoughSpace), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // URL and target path share the file name; the base package always uses the plain
        // -<version> form.
        if(cityId != -1){
            if(isTravelNav){
                fullUrl = VersionDef.DOWNLOADURL + cityId + "t-" + version + ".zip";
            }else{
                fullUrl = VersionDef.DOWNLOADURL + cityId + "-" + version+".zip";
            }
        }else{
            fullUrl = VersionDef.DOWNLOADURL + cityId + "-" + version+".zip";
        }
        // Any pending automatic retry for this id is removed before the new request starts.
        DownloadUtils.deleteAutoDownloadTask(cityId);
        Debuglog.i("@@##", "start Download Url-->" + fullUrl);
        // The handler is kept globally; the internet_available branch restarts a download only
        // while it is null.
        SynoriaApplication.downloadHandler = httpUtils.download(fullUrl,
                targetPath, true, true,new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        // Each new request resets the speed counters and starts a fresh
                        // five-second SaveTask timer; listeners first see 0 of 0 bytes.
                        callBackTime = "-- :-- : --";
                        second = 0;
                        downloadedBytes = 0;
                        totalByte = 0;
                        if (SynoriaApplication.continentHandler != null) {
                            SynoriaApplication.continentHandler.cancel();
                            SynoriaApplication.continentHandler = null;
                        }
                        if (null != DownloadLogic.listener) {
                            DownloadLogic.listener.loading(cityId, 0, 0, callBackTime);
                        }
                        timer = new Timer();
                        SaveTask saveTask = new SaveTask();
                        timer.schedule(saveTask, 5000, 5000);
                        super.onStart();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The file name is rebuilt from the record, and the download counts as
                        // done only if its size equals the last total from onLoading; otherwise,
                        // when still online, listeners get download_error and the queue moves on:
                        // cities start the waiting list, the base package pauses all waiting
                        // tasks.
                        String downloadFile ;
                        if(downloadInfo.getCityId() == -1){
                            downloadFile = path+cityId + "-" + downloadInfo.getBasePackageVersion() + ".zip";
                        }else{
                            if(downloadInfo.isTravelNav()){
                                downloadFile = path+cityId + "t-" + downloadInfo.getExp1() + ".zip";
                            }else{
                                downloadFile = path+cityId + "-" + downloadInfo.getExp2() + ".zip";
                            }
                        }
                        long fileSize = DownloadUtils.getFileSize(downloadFile);
                        if(fileSize == totalByte){
                            downloadSuccess(downloadInfo);
                        }else{
                            if (Utils.isNetworkConnected()) {
                                Intent intent1 = new Intent();
                                intent1.setAction("download_error");
                                intent1.putExtra("cityId", cityId);
                                sendBroadcast(intent1);
                                if(cityId != -1){
                                    SynoriaApplication.downloadingList.clear();
                                    DownloadUtils.startWaittingList(context);
                                }else{
                                    SynoriaApplication.downloadingList.clear();
                                    DownloadUtils.pauseAllWaittingTask();
                                }
                            }
                            // The timer is stopped on a size mismatch here; on success
                            // downloadSuccess stops it.
                            if(timer != null){
                                timer.cancel();
                                timer.purge();
                            }
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Kept for onSuccess's size check and SaveTask's estimates.
                        totalByte = total;
                        finishByte = current;
                        // Sizes are shown in KB, and the progress bar takes KB counts as its max
                        // and value.
                        String strTotal = UnitConvert.getFileSizeStr((int) (total/1024), true);
                        String strCurrent = UnitConvert.getFileSizeStr((int) (current/1024), true);
                        view_custom.setTextViewText(com.synoria.trip.R.id.download_message, strCurrent + "/" + strTotal);
                        view_custom.setProgressBar(com.synoria.trip.R.id.progressbar, (int)(total/1024), (int)(current/1024), false);
                        // The notification is reposted only while SynoriaApplication.isExist is
                        // set; the view is updated either way.
                        if(SynoriaApplication.notificationManager!=null && SynoriaApplication.isExist){
                            SynoriaApplication.notificationManager.notify(100, notify);
                        }
                        // DownloadLogic gets raw byte counts plus the latest time-left text.
                        DownloadLogic.getInstance().notification(cityId, current, total, callBackTime);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failure can still leave a complete file: if the saved total for this
                        // id is non-zero and equals the file size, it is handled as a success.
                        String downloadFile ;
                        if(downloadInfo.getCityId() == -1){
                            downloadFile = path+cityId + "-" + downloadInfo.getBasePackageVersion() + ".zip";
                        }else{
                            if(downloadInfo.isTravelNav()){
                                downloadFile = path+cityId + "t-" + downloadInfo.getExp1() + ".zip";
                            }else{
                                downloadFile = path+cityId + "-" + downloadInfo.getExp2() + ".zip";
                            }
                        }
                        long fileSize = DownloadUtils.getFileSize(downloadFile);
                        DownloadInfoSaveBean saveDownloadInfo = DownloadUtils.getDownloadDataById(cityId);
                        if(saveDownloadInfo != null && saveDownloadInfo.getTotalSize()!= 0 && fileSize == saveDownloadInfo.getTotalSize())
                        {
                            downloadSuccess(downloadInfo);
                        }else{
                            // With mobile downloads allowed any connection will do; otherwise
                            // Wi-Fi is required, and without it netError marks the download as
                            // paused.
                            if(SynoriaApplication.isMobileDownload){
                                if (!Utils.isNetworkConnected()) {
                                    netError();
                                }
                            } else {
                                if (!Utils.isWifiOk()) {
                                    netError();
                                }
                            }
                            // Still online means the failure was not network loss: report it, move
                            // the queue on as in onSuccess, and add the id to the automatic
                            // download list.
                            if (Utils.isNetworkConnected()) {
                                Intent intent = new Intent();
                                intent.setAction("download_error");
                                intent.putExtra("cityId", cityId);
                                sendBroadcast(intent);
                                if (cityId != -1) {
                                    SynoriaApplication.downloadingList.clear();
                                    DownloadUtils.startWaittingList(context);
                                } else {
                                    SynoriaApplication.downloadingList.clear();
                                    DownloadUtils.pauseAllWaittingTask();
                                }
                                DownloadUtils.addAutoDownloadList(context, cityId);
                            }
                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        // Cancelling resets the counters and stops the timer but leaves the
                        // notification as it is.
                        callBackTime = "-- :-- : --";
                        second = 0;
                        downloadedBytes = 0;
                        if(timer != null){
                            timer.cancel();
                            timer.purge();
                        }
                    }
                });
    }

    /**
     * The saved partial data is deleted and the record stored with state 9 before the success
     * broadcast, so receivers read the final state; the waiting list starts before unzipping.
     */
    public void downloadSuccess(DownloadInfo downloadInfo) {
        int cityId = downloadInfo.getCityId();
        DownloadUtils.deleteDownloadData(downloadInfo);
        downloadInfo.setDownloadState(9);
        DownloadUtils.saveDownloadInfo(downloadInfo);
        SynoriaApplication.downloadingList.clear();
        DownloadUtils.startWaittingList(context);
        Intent intent = new Intent();
        intent.setAction("download_success");
        // The broadcast and unzip use the city id of downloadInfo.
        intent.putExtra("cityId", cityId);
        StaticRecordLogic.getInstance().addRecord(downloadInfo.getCityId());
        sendBroadcast(intent);
        DownloadUtils.unZipPackage(context, cityId, "");
        // The queue entry for this id, if any, is set to state 10.
        int pos = DownloadUtils.getDownloadQueuePos(cityId);
        if(pos!= -1){
            DownloadInfo waittingInfo = SynoriaApplication.downloadQueue.get(pos);
            waittingInfo.setDownloadState(10);
        }
        // Marks the base package as being unzipped.
        if(cityId == -1){
            SynoriaApplication.isBasePckageUnZiping = true;
        }
        // Removes the progress notification and stops the progress timer.
        Tools.cancelNotification(100, context);
        if(timer != null){
            timer.cancel();
            timer.purge();
        }
        String name = "";
        if(downloadInfo!= null){
            name = downloadInfo.getCityItemInfo().getmTitle();
        }
    }

    /**
     * Marks downloads as stopped by the network, asks screens to refresh through
     * flush_download_state, and shows the network-error text on notification 100.
     */
    public void netError() {
        DownloadUtils.netError(false);
        Intent intent = new Intent();
        intent.setAction("flush_download_state");
        context.sendBroadcast(intent);
        if(view_custom!=null){
            view_custom.setTextViewText(com.synoria.trip.R.id.download_message, context.getString(R.string.network_error_paused));
        }
        if(SynoriaApplication.notificationManager!=null){
            SynoriaApplication.notificationManager.notify(100, notify);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pause_download");
        filter.addAction("internet_inavailable");
        filter.addAction("internet_available");
        filter.addAction("unzip_done");

        registerReceiver(receiver, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Can not Start Service");
    }

    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null) {
                String action = intent.getAction();
                // This branch only changes the notification text; it does not touch the running
                // request.
                if(action.equals("pause_download")){
                    if(view_custom!=null){
                        view_custom.setTextViewText(com.synoria.trip.R.id.download_message, getString(R.string.paused));
                    }
                    if(SynoriaApplication.notificationManager!=null){
                        SynoriaApplication.notificationManager.notify(100, notify);
                    }
                }else if(action.equals("internet_inavailable")){
                    netError();
                }else if(action.equals("internet_available")){
                    // Resumes the first item of downloadingList only when no request handler
                    // exists, then asks screens to refresh.
                    DownloadUtils.netConnected(false);
                    if (SynoriaApplication.downloadHandler == null) {
                        if (SynoriaApplication.downloadingList.size() > 0) {
                            DownloadInfo downloadInfo = SynoriaApplication.downloadingList.get(0);
                            download(downloadInfo);
                        }
                        Intent intent1 = new Intent();
                        intent1.setAction("flush_download_state");
                        context.sendBroadcast(intent1);
                    }
                }else if(action.equals("unzip_done")){
                    // TTS ids get no toast; the base package uses its own name, a city its title,
                    // or an empty name if its record is missing.
                    int cityId = intent.getIntExtra("cityId", -10);
                    if(cityId != -10){
                        String packageName = "";
                        if(!DownloadUtils.isTTSId(cityId)){
                            if(cityId == -1){
                                packageName = context.getString(R.string.sBasePackage);
                            }else{
                                DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(cityId);
                                if(downloadInfo != null){
                                    packageName = downloadInfo.getCityItemInfo().getmTitle();
                                }
                            }
                            String msg = String.format(context.getString(R.string.sMapDownloadDone), packageName);
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        }
    }

    /**
     * Runs on the Timer thread every five seconds: checks the allowed network, then, if the file
     * grew since the last tick, updates the time-left estimate and persists progress.
     */
    class SaveTask extends TimerTask{
        @Override
        public void run() {
            if(SynoriaApplication.isMobileDownload){
                if (!Utils.isNetworkConnected()) {
                    netError();
                }
            } else {
                if (!Utils.isWifiOk()) {
                    netError();
                }
            }
            // Example: two ticks that each add 1,000,000 bytes give second 10, downloadedBytes
            // 2,000,000 and a speed of 200,000 bytes per second; with shengyuByte at 3,000,000 the
            // estimate is 15 seconds.
            long currentFileSize = DownloadUtils.getFileSize(downloadFile);
            long tempByte = currentFileSize - startFileSize;
            String everByte = UnitConvert.getFileSizeStr((int) (tempByte/1024), true);
            String total = UnitConvert.getFileSizeStr((int) (totalByte/1024), true);
            // shengyuByte is totalByte minus the current file size and is the numerator of the
            // time-left estimate.
            long shengyuByte = totalByte - currentFileSize;
            String shengyu = UnitConvert.getFileSizeStr((int) (shengyuByte/1024), true);
            if(tempByte != 0){
                second += 5;
                downloadedBytes = downloadedBytes + tempByte;
                // Speed starts at 1 so the division below cannot be by zero; if integer division
                // makes it 0, the previous time-left text stays.
                long downloadSpeed = 1;
                if(downloadedBytes != 0 && second != 0){
                    downloadSpeed = (downloadedBytes)/second;
                }
                if(downloadSpeed != 0){
                    long remainSecond = (shengyuByte)/downloadSpeed;
                    callBackTime = DateUtils.second2String(remainSecond);
                }
                // The next tick measures growth from here.
                startFileSize = currentFileSize;

                // A running byte total across all downloads is kept in settings and grows by this
                // tick's bytes.
                long totalMapSize = SettingUtil.getInstance().getDownloadMapSize();
                totalMapSize = totalMapSize + tempByte;
                SettingUtil.getInstance().saveDownloadMapSize(totalMapSize);

                saveDownloadInfo.getCityItemInfo().setCompleteSize(finishByte);
                saveDownloadInfo.getCityItemInfo().setTotalSize(totalByte);
                // Progress is saved only once a total is known; a failing update is ignored, so
                // the exception cannot end the Timer thread.
                if(totalByte != 0){
                    try{
                        DownloadUtils.updateDownloadInfo(saveDownloadInfo);
                    }catch (Exception e){

                    }
                }
            }
        }
    }

    /**
     * Builds the custom view with an indeterminate bar and the item's title (left out when it has
     * no item info) and posts it as id 100, the id that later updates and the final cancel use;
     * the manager is stored globally for the other methods.
     */
    public void showMapDownloadNotification(DownloadInfo downloadInfo) {
        SynoriaApplication.notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        view_custom = new RemoteViews(getPackageName(), com.synoria.trip.R.layout.tts_notification_layout);
        view_custom.setImageViewResource(com.synoria.trip.R.id.city_icon, com.synoria.trip.R.drawable.icon);
        view_custom.setImageViewResource(com.synoria.trip.R.id.city_down, R.drawable.download_start);
        if(downloadInfo.getCityItemInfo() != null){
            view_custom.setTextViewText(com.synoria.trip.R.id.city_name,  downloadInfo.getCityItemInfo().getmTitle());
        }
        view_custom.setProgressBar(com.synoria.trip.R.id.progressbar, 100, 50, true);
        mBuilder = new NotificationCompat.Builder(this);
        String tickerText = context.getString(R.string.sMap) + " "+context.getString(R.string.downloading);
        mBuilder.setContent(view_custom)
                .setContentIntent(getDefalutIntent())
                .setWhen(0)
                .setTicker(tickerText)
                .setSmallIcon(R.drawable.download_start_w);
        notify = mBuilder.build();
        notify.contentView = view_custom;
        SynoriaApplication.notificationManager.notify(100, notify);
    }

    @SuppressWarnings("deprecation")
    public PendingIntent getDefalutIntent(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, NewMapDownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


}
