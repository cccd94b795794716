/*
 * Service that works out which continent packages the city maps need and downloads them one at a
 * time over wifi. onStartCommand calls downloadContinent only when wifi is up and no city download
 * is listed. downloadContinent gathers city ids, queues each missing continent in
 * SynoriaApplication.continentList, then starts an xUtils download of the first one. A one-second
 * SaveTask and a network Receiver cancel the download through the shared continentHandler. The
 * flags and lists on SynoriaApplication are the only state shared with the rest of the app.
 */
package com.synoria.worldlist.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.synoria.map.Utils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.utils.VersionDef;
import com.synoria.worldlist.cityinfo.ContinentDownloadInfo;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadContinentService extends Service {

    private Receiver receiver ;

    private Context mContext;

    private String zipPath;

    private Timer timer ;

    /**
     * Total size from the latest onLoading call; onSuccess compares the file on disk against it.
     * It stays 0 if onLoading never ran.
     */
    private long totalByte = 0 ;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this ;
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        // IntentFilter matches actions exactly, so these strings must equal the ones in the
        // broadcasts character for character.
        filter.addAction("internet_inavailable");
        filter.addAction("internet_available");
        registerReceiver(receiver,filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so this service can only be started with startService.
        throw new UnsupportedOperationException("Can not Start Service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A continent download starts only on wifi, and only when downloadingList is null or
        // empty.
        if(Utils.isWifiOk()){
            if (SynoriaApplication.downloadingList == null) {
                downloadContinent();
            } else if (SynoriaApplication.downloadingList.size() == 0) {
                downloadContinent();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void downloadContinent(){

        // City ids come from three sources: maps already on disk, the in-memory download queue and
        // saved download data. Duplicates are harmless, because the continent check below skips a
        // continent already in continentList.
        ArrayList<Integer> downloadedMaplist = Tools.GetDownloadedMaplist();

        if(SynoriaApplication.downloadQueue != null && SynoriaApplication.downloadQueue.size() > 0){
            for(int i=0;i<SynoriaApplication.downloadQueue.size();i++){
                downloadedMaplist.add(SynoriaApplication.downloadQueue.get(i).getCityId());
            }
        }

        List<DownloadInfo> downloadData = DownloadUtils.getDownloadData();
        if(downloadData != null){
            for(int i=0;i<downloadData.size();i++){
                int cityId = downloadData.get(i).getCityId();
                downloadedMaplist.add(cityId);
            }
        }

        String unZipPath = Utils.getUnZipPath();

        zipPath = Utils.getZipPath() ;

        // Each city with item info queues its continent unless that continent is already listed or
        // its folder exists under the unzip path. For example, two cities in one continent add a
        // single entry, because the second finds the first in the list.
        for(int i=0;i<downloadedMaplist.size();i++){
            int mapId = downloadedMaplist.get(i);
            DownloadInfo downloadInfoById = DownloadUtils.getDownloadInfoById(mapId);
            if(downloadInfoById != null) {
                if (downloadInfoById.getCityItemInfo() != null) {
                    String continent = downloadInfoById.getCityItemInfo().getContinent();
                    boolean isExist = false ;
                    for (int j=0 ; j<SynoriaApplication.continentList.size() ; j++){
                        ContinentDownloadInfo downloadInfo = SynoriaApplication.continentList.get(j);
                        String continentId = downloadInfo.getContinentId();
                        if(continentId.equals(continent)){
                            isExist = true ;
                            break;
                        }
                    }
                    if(!isExist){
                        String fileName = unZipPath + continent ;
                        File continentFile = new File(fileName);
                        if(!continentFile.exists()){
                            final ContinentDownloadInfo downloadInfo = new ContinentDownloadInfo();
                            downloadInfo.setContinentId(continent);
                            // State 0 marks a queued continent; it becomes 1 when its download
                            // starts.
                            downloadInfo.setDownloadState(0);
                            SynoriaApplication.continentList.add(downloadInfo);
                        }
                    }
                }
            }
        }

        ContinentDownloadInfo downloadInfo = null ;

        // onFailure and onCancelled leave the entry in continentDownloadingList, so the next call
        // picks that same continent again before anything in the queue.
        if(SynoriaApplication.continentDownloadingList.size() != 0){
            // Go on download If download is interrupted
            downloadInfo = SynoriaApplication.continentDownloadingList.get(0);
        } else if(SynoriaApplication.continentList.size() != 0){
            downloadInfo = SynoriaApplication.continentList.get(0);
        }

        // isContinentDownloading is set in onStart and cleared on failure, on cancel or on a size
        // mismatch, but it stays set after a successful download.
        if(downloadInfo == null || SynoriaApplication.isContinentDownloading){
            return ;
        }

        final String continentId = downloadInfo.getContinentId();
        downloadInfo.setDownloadState(1);
        SynoriaApplication.continentDownloadingList.add(downloadInfo);

        // The URL and the local file both end in "<continentId>-1.zip"; the two true flags passed
        // to the xUtils download are autoResume and autoRename.
        String url = VersionDef.DOWNLOADURL + downloadInfo.getContinentId() + "-1.zip";

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(5);

        final String fileName = zipPath + downloadInfo.getContinentId() + "-1.zip";

        // The handler is stored globally so SaveTask and Receiver can cancel this download.
        SynoriaApplication.continentHandler =  httpUtils.download(url,fileName, true, true, new RequestCallBack<File>() {

            @Override
            public void onStart() {
                super.onStart();

                SynoriaApplication.isContinentDownloading = true ;
                // The timer checks wifi every second while the download runs; every completion
                // callback below cancels it.
                timer = new Timer();
                SaveTask  saveTask = new SaveTask();
                timer.schedule(saveTask, 0, 1000);

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);

                UnitConvert.getDownloadMb(current);

                UnitConvert.getDownloadMb(total);
                totalByte = total ;
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                long takeupSpace = DownloadUtils.getFileSize(fileName);
                // The zip counts as complete only when its size on disk equals the last reported
                // total. For example, a total of 104,857,600 bytes with a file of 104,857,600
                // bytes gets unzipped. A file of 104,000,000 bytes is deleted, so the next attempt
                // starts over.
                if (takeupSpace == totalByte) {

                    // On a full file, continents are marked complete, the downloading list is
                    // emptied and the head of continentList is dropped, all before unzipping by
                    // continentId.
                    SettingUtil.getInstance().setContinentComplete(true);
                    SynoriaApplication.continentDownloadingList.clear();
                    // unZip data
                    SynoriaApplication.continentList.remove(0);
                    DownloadUtils.unZipPackage(mContext, 0, continentId);

                } else {

                    File file = new File(fileName);
                    if (file.exists()) {

                        file.delete();
                    }
                    SynoriaApplication.isContinentDownloading = false;
                }

                if(timer != null){
                    timer.cancel();
                    timer.purge();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                SynoriaApplication.isContinentDownloading = false ;
                if(timer != null){
                    timer.cancel();
                    timer.purge();
                }

                // While wifi is still up, a failure retries at once by rerunning the whole
                // selection, which picks the interrupted entry first.
                if(Utils.isWifiOk()){
                    downloadContinent();
                }
            }

            public void onCancelled() {
                super.onCancelled();

                if(timer != null){
                    timer.cancel();
                    timer.purge();
                }

                SynoriaApplication.isContinentDownloading = false ;

            }

        });

    }

    class SaveTask extends TimerTask {

        @Override
        public void run() {

            // When wifi is gone, the running download is cancelled and the global handler is
            // cleared; the null check keeps later ticks from cancelling again.
            if(!Utils.isWifiOk()){
                if(SynoriaApplication.continentHandler != null){
                    SynoriaApplication.continentHandler.cancel();
                    SynoriaApplication.continentHandler = null ;
                }
            }
        }
    }

    class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null){
                return ;
            }
            String action = intent.getAction();
            // A lost network cancels the continent download; a restored network hands the restart
            // to DownloadUtils.downloadContinent.
            if(action.equals("internet_inavailable")){
                if(SynoriaApplication.continentHandler != null){
                    SynoriaApplication.continentHandler.cancel();
                    SynoriaApplication.continentHandler = null ;
                }
            } else if(action.equals("internet_available")){
                DownloadUtils.downloadContinent(mContext);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the receiver registered in onCreate is released here; a running download and its
        // timer are left alone.
        unregisterReceiver(receiver);
    }
}
