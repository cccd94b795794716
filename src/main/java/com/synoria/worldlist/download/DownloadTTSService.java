/*
 * Service that downloads one voice package per start request, chosen by the "ttsId" extra, and
 * shows its progress in a custom notification with id 99. On success it broadcasts
 * "download_success" and unzips on a separate thread. It then moves the head of ttsWaittingList
 * into ttsDownloadingList and restarts itself for that package, stopping when nothing is left. A
 * one-second SaveTask adds newly written bytes to a persisted total and reports a network error
 * when wifi drops. Receiver restarts the current package when the network returns and updates the
 * notification on loss or pause.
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
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.synoria.map.LanguageActivity;
import com.synoria.map.Utils;
import com.synoria.trip.R;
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

public class DownloadTTSService extends Service {

    private Receiver receiver;

    private int ttsId;

    private String path;

    /**
     * Holds the file size when the download started, then the size after each SaveTask tick, so
     * each tick measures only the bytes added since the previous one.
     */
    private long startFileSize = 0;
    /**
     * Local zip path of the current package, read by SaveTask; it is assigned right after
     * download() is called.
     */
    private String downloadFile;

    private Timer timer;

    RemoteViews view_custom;

    NotificationCompat.Builder mBuilder;

    private Context context;

    Notification notify;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("internet_inavailable");
        intentFilter.addAction("internet_available");
        intentFilter.addAction("pause_download");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // context must be set before download(), because showTTSNotification reads strings through
        // it.
        context = this;

        // A null intent, as delivered when the system restarts a sticky service, starts no
        // download.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        path = Utils.getZipPath();
        // When the extra is missing, the id is -10, and it is passed to Tools.getTTSDownloadInfo
        // as is.
        ttsId = intent.getIntExtra("ttsId", -10);

        LanguageActivity.TTSDownloadInfo downloadInfo = Tools.getTTSDownloadInfo(SynoriaApplication.getInstance(), ttsId);

        download(downloadInfo);

        downloadFile = path + downloadInfo.getTtsUrl();

        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Can not Start Service");
    }

    public void download(final LanguageActivity.TTSDownloadInfo downloadInfo) {

        showTTSNotification(downloadInfo);

        HttpUtils httpUtils = new HttpUtils();

        // The URL and the local path both append getTtsUrl, so the zip keeps that name under the
        // zip folder.
        String url = VersionDef.DOWNLOADURL + downloadInfo.getTtsUrl();

        final String fileName = path + downloadInfo.getTtsUrl();

        // The handler is stored globally; the Receiver treats a null handler as no download
        // running.
        SynoriaApplication.ttsHandler = httpUtils.download(url, fileName, true, true, new RequestCallBack<File>() {
            @Override
            public void onStart() {


                startFileSize = DownloadUtils.getFileSize(fileName);
                // Each onStart creates a new timer; onSuccess, onCancelled and onFailure each
                // cancel it.
                timer = new Timer();
                SaveTask saveTask = new SaveTask();
                timer.schedule(saveTask, 0, 1000);

                super.onStart();
            }

            // Steps run in this order: broadcast success, unzip on a separate thread, clear the
            // notification, promote the first waiting package, then stop if none was promoted.
            public void onSuccess(ResponseInfo<File> responseInfo) {

                Intent intent = new Intent();
                intent.setAction("download_success");
                intent.putExtra("cityId", ttsId);
                sendBroadcast(intent);

                // Unzipping runs on its own thread, so this callback continues without waiting for
                // it.
                new UnZipTTSThread(fileName, DownloadTTSService.this, ttsId).start();
                if (SynoriaApplication.ttsNotificationManager != null) {
                    SynoriaApplication.ttsNotificationManager.cancel(99);
                }

                if (SynoriaApplication.ttsDownloadingList != null) {
                    SynoriaApplication.ttsDownloadingList.clear();
                }

                // The head of ttsWaittingList becomes the current package: a start request for its
                // id, a move into ttsDownloadingList, and state 1 in ttsDownloadQueue when
                // getTTSDownloadPos finds it (-1 means not found).
                if (SynoriaApplication.ttsWaittingList != null && SynoriaApplication.ttsWaittingList.size() > 0) {

                    int cityId = SynoriaApplication.ttsWaittingList.get(0).getCityId();

                    Intent intent1 = new Intent(context, DownloadTTSService.class);
                    intent1.putExtra("ttsId", cityId);

                    context.startService(intent1);

                    SynoriaApplication.ttsDownloadingList.add(SynoriaApplication.ttsWaittingList.get(0));

                    SynoriaApplication.ttsWaittingList.remove(0);

                    int ttsPos = DownloadUtils.getTTSDownloadPos(cityId);

                    if (ttsPos != -1) {

                        SynoriaApplication.ttsDownloadQueue.get(ttsPos).setDownloadState(1);

                    }
                }

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                if (SynoriaApplication.ttsDownloadingList == null || SynoriaApplication.ttsDownloadingList.isEmpty()) {
                    Intent service = new Intent(SynoriaApplication.getInstance(), DownloadTTSService.class);
                    stopService(service);
                }

            }

            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

                // The division applies before the cast, so counts above the int range still fit.
                // For example, 5,242,880 bytes becomes 5,120 KB.
                String totalMB = UnitConvert.getFileSizeStr((int) (total / 1024), true);
                String currentMB = UnitConvert.getFileSizeStr((int) (current / 1024), true);
                // view_custom is built in showTTSNotification before the request starts, and this
                // edits that same object.
                view_custom.setTextViewText(R.id.download_message, currentMB + "/" + totalMB);
                // The progress bar's max and value are KB counts.
                view_custom.setProgressBar(R.id.progressbar, (int) (total / 1024), (int) (current / 1024), false);

                // The notification is refreshed only while SynoriaApplication.isExist is set and
                // a manager exists.
                if (SynoriaApplication.isExist) {
                    if (SynoriaApplication.ttsNotificationManager != null) {
                        SynoriaApplication.ttsNotificationManager.notify(99, notify);
                    }
                }
                // Progress also goes to every DownloadLogic listener, with ttsId as the city id
                // and an empty time string.
                DownloadLogic.getInstance().notification(ttsId, current, total, "");
            }

            @Override
            public void onCancelled() {
                // Cancelling only stops the timer; the notification and the lists are left as they
                // are.
                super.onCancelled();

                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // IF netError
                if (!Utils.isWifiOk()) {
                    netError();
                }
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                // With any connection present, the text becomes the retry message, replacing the
                // one netError may have just set. The notification is then reposted under id 99.
                if (SynoriaApplication.isExist) {
                    if (SynoriaApplication.ttsNotificationManager != null) {

                        if (view_custom != null && Utils.isNetworkConnected()) {
                            view_custom.setTextViewText(R.id.download_message, context.getString(com.common.utils.R.string.download_failed_try_again));
                        }
                        SynoriaApplication.ttsNotificationManager.notify(99, notify);
                    }
                }
            }
        });

    }

    /**
     * Marks the download as network-failed through DownloadUtils and broadcasts
     * "flush_download_state" so listeners refresh. It then reposts the notification with a
     * network-paused message. It is called from onFailure, SaveTask and Receiver, so it may run on
     * the timer's thread.
     */
    public void netError() {

        DownloadUtils.netError(true);
        Intent broadcast = new Intent();
        broadcast.setAction(("flush_download_state"));
        context.sendBroadcast(broadcast);

        if (view_custom != null) {
            view_custom.setTextViewText(R.id.download_message, context.getString(com.common.utils.R.string.network_error_paused));
        }

        if (SynoriaApplication.ttsNotificationManager != null) {
            if (notify != null) {
                SynoriaApplication.ttsNotificationManager.notify(99, notify);
            }
        }

    }

    /**
     * Tapping the notification opens NewMapDownloadActivity in a new task; FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent with request code 1.
     */
    public PendingIntent getDefalutIntent() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.setClass(context, NewMapDownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public void showTTSNotification(LanguageActivity.TTSDownloadInfo downloadInfo) {

        // The manager is stored globally so the download callbacks can repost or cancel
        // notification 99.
        SynoriaApplication.ttsNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);

        int notificationId = 99;
        view_custom = new RemoteViews(getPackageName(), R.layout.tts_notification_layout);
        view_custom.setImageViewResource(R.id.city_icon, R.drawable.icon);

        view_custom.setImageViewResource(R.id.city_down, com.common.utils.R.drawable.download_start);
        view_custom.setTextViewText(R.id.city_name, downloadInfo.getTtsTitle());
        // The bar starts as indeterminate; onLoading replaces it with KB values.
        view_custom.setProgressBar(R.id.progressbar, 100, 50, true);

        mBuilder = new NotificationCompat.Builder(this);

        mBuilder.setContent(view_custom)

                .setContentIntent(getDefalutIntent())

                .setWhen(0)

                .setTicker(context.getString(com.common.utils.R.string.sNavigationTTS) + " " + context.getString(com.common.utils.R.string.downloading)).setSmallIcon(com.common.utils.R.drawable.download_start_w);

        notify = mBuilder.build();
        // The same RemoteViews that the callbacks edit is attached, so each repost of notify shows
        // the latest text and progress.
        notify.contentView = view_custom;
        SynoriaApplication.ttsNotificationManager.notify(notificationId, notify);
    }

    class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("internet_available")) {
                DownloadUtils.netConnected(true);

                // Restart the current TTS download if no download handler is active
                if (SynoriaApplication.ttsHandler == null) {
                    if (SynoriaApplication.ttsDownloadingList.size() > 0) {

                        DownloadInfo downloadInfo = SynoriaApplication.ttsDownloadingList.get(0);
                        Intent intent1 = new Intent(context, DownloadTTSService.class);
                        intent1.putExtra("ttsId", downloadInfo.getCityId());
                        context.startService(intent1);
                    }

                    // The refresh broadcast goes out whenever no handler is stored, even when
                    // there was nothing to restart.
                    Intent broadcast = new Intent();
                    broadcast.setAction(("flush_download_state"));
                    context.sendBroadcast(broadcast);
                }

            } else if (action.equals("internet_inavailable")) {

                netError();
            } else if (action.equals("pause_download")) {

                // Pausing only changes the notification text; the download itself is not cancelled
                // here.
                if (view_custom != null) {
                    view_custom.setTextViewText(R.id.download_message, context.getString(com.common.utils.R.string.paused));
                }

                if (SynoriaApplication.ttsNotificationManager != null) {
                    if (notify != null) {
                        SynoriaApplication.ttsNotificationManager.notify(99, notify);
                    }
                }
            }
        }
    }

    class SaveTask extends TimerTask {

        @Override
        public void run() {

            // Wifi loss is reported on every tick until the timer is cancelled, so netError and
            // its broadcast repeat once a second.
            if (!Utils.isWifiOk()) {
                netError();
            }

            long takeupSpace = DownloadUtils.getFileSize(downloadFile);
            // For example, a file at 3,000,000 bytes and then 3,400,000 adds 400,000.
            // startFileSize is set to the file's size when the download starts, so bytes already
            // present in a resumed file are not counted.
            long alreadyDownloadSize = takeupSpace - startFileSize;
            startFileSize = takeupSpace;

            // Each tick's bytes are added to the total stored through SettingUtil, which is read
            // and written back every second.
            long downloadMapSize = SettingUtil.getInstance().getDownloadMapSize();
            downloadMapSize += alreadyDownloadSize;
            SettingUtil.getInstance().saveDownloadMapSize(downloadMapSize);
        }
    }
}
