/*
 * Lists downloaded maps and downloaded TTS packages. After isUpdatePage(true), it lists only maps
 * whose installed package version is older than the version in their update info. flushListView
 * rebuilds downloadInfoList from the downloaded id list, marks each entry as current, updatable or
 * already queued, builds a sort name and sorts by language setting; the adapter shares that list.
 * Progress and state arrive through the DownloadLogic listener, EventBus MapDownloadEvent and an
 * "unzip_done" broadcast, each finding its row by using the city id as a view id. Taps and
 * long-press choices become MapUpdateEvent notifications, purchase screens, or a map jump finished
 * by mHandler message 6.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.utils.R;
import com.common.utils.tools.Jump2MapUtils;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.MapUpdateBean;
import com.synoria.billing.GooglePlayLogic;
import com.synoria.map.MapActivity;
import com.synoria.map.MapPurchaseActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.MapDownloadedListViewAdapter;
import com.synoria.map.bean.MapDownloadEvent;
import com.synoria.map.bean.MapUpdateEvent;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.DeleteMapDialog;
import com.synoria.views.SelectDownloadMapDialog;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.download.DeleteMapCallBack;
import com.synoria.worldlist.download.DownloadLogic;
import com.synoria.worldlist.download.DownloadUtils;
import com.synoria.worldlist.download.MapUpdateLogic;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MapDownloadedFragment extends Fragment implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener{
    private ListView downloadedListView;
    private List<DownloadInfo> downloadInfoList;
    private Context context;
    private TextView updateTipView;
    private View footerView;
    private View updateAllView;
    private View enterDownload;
    private MapDownloadedListViewAdapter adapter;
    private View noResultView;
    private DownloadedReceiver receiver;
    /**
     * Scratch list rebuilt on every "update all" click; it holds the entries handed to
     * adapter.updateMapPackage for that click only.
     */
    private List<DownloadInfo> mapUpdateList =new LinkedList<>();
    /**
     * Selects update-page mode; set it through isUpdatePage before onResume, because
     * flushListView, onResume and the unzip receiver all branch on it.
     */
    boolean isUpdate = false;

    private DeleteMapDialog deleteDialog;//正在显示的删除地图的对话框
    /**
     * Sent by mHandler message 0 to the purchase screen.
     */
    private int countryId;//当前购买历程的item的countryId
    private String countryName;
    /**
     * Y position of the last ACTION_DOWN on the list; a later move farther than 2 dp from it, up
     * or down, hides the soft keyboard.
     */
    private float downY;
    private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveY = event.getY();
                    float disY = moveY - downY;
                    if(Math.abs(disY) > Tools.dp2Px(context, 2)){
                        Tools.hideKeyBoard(context);
                    }
                    break;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.synoria.trip.R.layout.fragment_map_downloaded, container, false);

        updateTipView = (TextView) view.findViewById(com.synoria.trip.R.id.no_update_tips);
        updateAllView = view.findViewById(com.synoria.trip.R.id.update_all);
        enterDownload = view.findViewById(com.synoria.trip.R.id.enter_download);

        // The footer is inflated without a parent and is added to the list only in update mode, in
        // onResume.
        footerView = inflater.inflate(com.synoria.trip.R.layout.footer_view, null);
        footerView.setOnClickListener(null);

        // The same listener object is removed from DownloadLogic in onDestroy, so progress
        // callbacks reach this fragment from creation of its view until destruction.
        DownloadLogic.getInstance().setDownloadListener(downloadingListener);
        // Registered here and unregistered in onDestroy, so MapDownloadEvent delivery also
        // continues while the fragment is stopped but not yet destroyed.
        EventBus.getDefault().register(this);
        // The receiver is only created here; it is registered in onStart and unregistered in
        // onStop.
        receiver = new DownloadedReceiver();


        // Must run before the adapter is built: it sets context and downloadedListView, which are
        // both passed to the adapter constructor below.
        initView(view);

        // The adapter keeps this list instance; flushListView clears and refills it in place, so
        // notifyDataSetChanged is enough for the adapter to show new contents.
        downloadInfoList = new LinkedList<>();
        adapter = new MapDownloadedListViewAdapter(context, downloadInfoList, downloadedListView);
        // A purchase tap on a row opens the map purchase flow for that row's country id.
        adapter.setOnMapPurchaseClick(new MapDownloadedListViewAdapter.OnMapPurchaseClick() {
            @Override
            public void click(int countryId,String pid) {
                Jump2MapUtils.jump2MapPurchaseInMapAPP(context, countryId);
            }
        });
        downloadedListView.setAdapter(adapter);
        downloadedListView.setOnItemLongClickListener(this);
        downloadedListView.setOnItemClickListener(this);
        downloadedListView.setOnTouchListener(listTouchListener);
        updateAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the entries that can start an update. An entry not in the download queue
                // is taken as listed; a queued one is taken from the queue only when its download
                // state is 0 or 2, where 2 is shown as paused in showDownloadView. Other states
                // and null queue slots are skipped.
                mapUpdateList.clear();
                for(int i=0; i<downloadInfoList.size(); i++){
                    int pos = DownloadUtils.getDownloadQueuePos(downloadInfoList.get(i).getCityId());
                    if(pos == -1){
                        mapUpdateList.add(downloadInfoList.get(i));
                    }else{
                        // Uses the queue's own DownloadInfo object instead of the list entry, so
                        // the update acts on the record the download queue is working with.
                        DownloadInfo downloadInfo = SynoriaApplication.downloadQueue.get(pos);
                        if (null != downloadInfo){
                            int downloadState = downloadInfo.getDownloadState();
                            if (downloadState == 0 ||
                                    downloadState == 2){
                                mapUpdateList.add(downloadInfo);
                            }
                        }
                    }
                }
                // Each collected entry is handed to the adapter separately, in list order.
                for(int i=0; i<mapUpdateList.size(); i++){
                    adapter.updateMapPackage(mapUpdateList.get(i), downloadedListView);
                }
            }
        });
        return view;
    }

    /**
     * Only stores the flag; the visible list changes at the next onResume or flushListView call.
     */
    public void isUpdatePage(boolean isUpdate){
        this.isUpdate = isUpdate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Re-applies the window settings of the last delete dialog created in longClickListView
        // after a configuration change such as rotation; null until the first delete dialog is
        // made.
        if(deleteDialog != null){
            deleteDialog.setWindow(context);
        }
    }

    private void initView(View view) {
        // context is the hosting Activity; showDownloadView later casts it to Activity to read
        // theme attributes.
        context = getActivity();

        downloadedListView = (ListView) view.findViewById(com.synoria.trip.R.id.downloaded_list_view);
        noResultView = view.findViewById(com.synoria.trip.R.id.no_downloaded_view);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing and nulling the listener stops the shared DownloadLogic from calling into this
        // destroyed fragment; the null check makes a repeated call do nothing.
        if (null != downloadingListener) {
            DownloadLogic.getInstance().removeListener(downloadingListener);
            downloadingListener = null;
        }
        // Releases the GooglePlayLogic singleton together with this fragment.
        GooglePlayLogic.getInstance().dispose();
        EventBus.getDefault().unregister(this);
        receiver = null;
    }

    @Override
    public void onResume() {

        // Normal mode only refreshes the list; update mode also sets the "no update" tip text,
        // hides the download entry, adds the footer and shows the update-all control.
        if(!isUpdate){
            flushListView();
        }else{
            if(isUpdate){
                flushListView();
                if (null != updateTipView){
                    updateTipView.setText(context.getString(R.string.sNoUpdate));
                }
                if (null != enterDownload){
                    enterDownload.setVisibility(View.GONE);
                }
            }
            // onResume runs on every return to the fragment, so the footer count check keeps the
            // footer from being added twice.
            if(downloadedListView.getFooterViewsCount() == 0){
                downloadedListView.addFooterView(footerView);
            }

            if(updateAllView != null){
                updateAllView.setVisibility(View.VISIBLE);
            }
        }

        super.onResume();
    }

    public void flushListView(){
        String packageName = SynoriaApplication.getInstance().getPackageName();
        // For one specific application package name the whole refresh is skipped and the list
        // keeps its old contents; every other package rebuilds it.
        if(!packageName.equals("com.synoria.wd.sd")){//特殊处理
            if (null != downloadInfoList){
                downloadInfoList.clear();
            }
            // Starts from the downloaded map ids; an id without a DownloadInfo, without city item
            // info, or without update info from Tools.getUpdateMapDownloadInfo is left out of the
            // list entirely.
            ArrayList<Integer> downloadedMapIdList = Tools.GetDownloadedMaplist();
            for(int i = 0; i < downloadedMapIdList.size(); i++){
                DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(downloadedMapIdList.get(i));
                if(downloadInfo == null || downloadInfo.getCityItemInfo() == null){
                    continue;
                }
                MapUpdateBean mapUpdateBean = Tools.getUpdateMapDownloadInfo(downloadInfo.getCityId());
                if(mapUpdateBean != null) {
                    int downloadQueuePos = DownloadUtils.getDownloadQueuePos(downloadInfo.getCityId());
                    int packageVersion;
                    // Compares against the tour map version when the tour package is the
                    // downloaded one, otherwise against the navigation map version.
                    if(downloadInfo.isTravelDownloaded()){
                        packageVersion = mapUpdateBean.getTourMapVersion();
                    }else{
                        packageVersion = mapUpdateBean.getNavMapVersion();
                    }

                	// Three outcomes: an installed version at least equal to the latest is marked
                	// new; an older one not in the queue gets the fresh sizes and NOT_NEW_VERSION;
                	// an older one already queued gets the sizes and UPLOADING. Example: installed
                	// 5, latest 7, queue position -1 gives NOT_NEW_VERSION.
                	if(downloadInfo.getPacakgeVersion() >= packageVersion){//已是最新版本
                        downloadInfo.setNewVersion(true);
                        downloadInfo.setUploadState(DownloadingFragment.IS_NEW_VERSION);
                    }else if (downloadQueuePos == -1){//地图有新版本可用
                        downloadInfo.setNewVersion(false);
                        downloadInfo.setTourMapSize(mapUpdateBean.getTourMapSize());
                        downloadInfo.setNavMapSize(mapUpdateBean.getNavMapSize());
                        downloadInfo.setUploadState(DownloadingFragment.NOT_NEW_VERSION);
                    }else{
                        downloadInfo.setNewVersion(false);
                        downloadInfo.setTourMapSize(mapUpdateBean.getTourMapSize());
                        downloadInfo.setNavMapSize(mapUpdateBean.getNavMapSize());
                        downloadInfo.setUploadState(DownloadingFragment.UPLOADING);
                    }

                    // The sort name is the country name, with " - " and the city title added only
                    // when they differ: country X with title Y gives "X - Y", while X with title X
                    // gives just "X".
                    int statePos = downloadInfo.getStatePos();
                    int countryPos = downloadInfo.getCountryPos();
                    String countryName = DownloadUtils.getCountryNameByPos(statePos, countryPos);
                    downloadInfo.setCountryName(countryName);

                    if (countryName.equals(downloadInfo.getCityItemInfo().getmTitle())){
                        downloadInfo.setPaiXunName(countryName);
                    }else {
                        downloadInfo.setPaiXunName(countryName + " - " + downloadInfo.getCityItemInfo().getmTitle());
                    }

                    // In update mode only entries flagged as not new are kept, so the page shows
                    // just maps with an available update; normal mode keeps every entry.
                    if(isUpdate){
                        if(!downloadInfo.isNewVersion()){
                            downloadInfoList.add(downloadInfo);
                        }
                    }else{
                        downloadInfoList.add(downloadInfo);
                    }
                }
            }//for end
            if(downloadInfoList != null){
                // The language setting is an index into Constant.LANGUAGE_LIST; only two of the
                // values found there sort the list, and any other leaves the order of the
                // downloaded id list.
                int nLanOptionPos = SettingUtil.getInstance().getLanguage();
                int nLan = Constant.LANGUAGE_LIST[nLanOptionPos];
                switch (nLan) {
                    case 8:
                        // Plain String.compareTo on sort names, so ordering follows char codes; a
                        // null entry or null sort name makes the comparator return 1.
                        Collections.sort(downloadInfoList, new Comparator<DownloadInfo>() {
                            @Override
                            public int compare(DownloadInfo downloadInfo, DownloadInfo t1) {
                                int ret = 1;
                                if (downloadInfo == null || t1 == null
                                        || downloadInfo.getPaiXunName() == null
                                        || t1.getPaiXunName() == null) {
                                    return ret;
                                }

                                ret = downloadInfo.getPaiXunName().compareTo(t1.getPaiXunName());

                                return ret;
                            }
                        });
                        break;
                    case 4:
                        // Orders sort names with a Collator for Locale.CHINA, using that locale's
                        // collation rules instead of char codes; the comparison result is reduced
                        // to -1, 0 or 1.
                        final Collator cmp = Collator.getInstance(Locale.CHINA);
                        Collections.sort(downloadInfoList, new Comparator<DownloadInfo>() {
                            @Override
                            public int compare(DownloadInfo downloadInfo, DownloadInfo t1) {
                                return cmp.compare(downloadInfo.getPaiXunName(),
                                        t1.getPaiXunName()) > 0 ? 1
                                        : cmp.compare(
                                        downloadInfo.getPaiXunName(),
                                        t1.getPaiXunName()) < 0 ? -1 : 0;
                            }
                        });
                        break;
                    default:
                        break;
                }
            }//end if(downloadInfoList != null)
            // TTS packages are appended after sorting, so they always come after the maps and
            // appear only outside update mode.
            if(!isUpdate){
                List<DownloadInfo> ttsList = DownloadUtils.getDownloadedTTSInfo();
                if (null == downloadInfoList){
                    downloadInfoList = new LinkedList<>();
                }
                downloadInfoList.addAll(ttsList);
            }
            // Shows the empty view when nothing was added and the list otherwise.
            if(noResultView != null){
                if(downloadInfoList != null && downloadInfoList.size() > 0){
                    noResultView.setVisibility(View.GONE);
                    downloadedListView.setVisibility(View.VISIBLE);
                }else{
                    noResultView.setVisibility(View.VISIBLE);
                    downloadedListView.setVisibility(View.GONE);
                }
            }
            // In update mode the update-all control is hidden when no map needs an update.
            if(isUpdate && updateAllView != null){
                if(downloadInfoList.size() == 0){
                    updateAllView.setVisibility(View.GONE);
                }else{
                    updateAllView.setVisibility(View.VISIBLE);
                }
            }
            // The adapter shares downloadInfoList, so this redraws the rebuilt and sorted
            // contents.
            adapter.notifyDataSetChanged();
        }

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so onItemClick is not also called for the same
        // touch.
        longClickListView(position);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens only for the "unzip_done" action; registering in onStart and unregistering in
        // onStop limits delivery to while the fragment is started.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("unzip_done");

        context.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        context.unregisterReceiver(receiver);
    }


    /**
     * Taps on TTS rows do nothing; a map marked new opens on the map screen, and any other map
     * goes through pauseStartDownload.
     */
    private void clickListView(int position) {
        DownloadInfo downloadInfo = downloadInfoList.get(position);
        if(!DownloadUtils.isTTSId(downloadInfo.getCityId())){
            if(downloadInfo.isNewVersion()){
                jump2Map(downloadInfo);
            }else{
                pauseStartDownload(downloadInfo);
            }
        }
    }

    /**
     * Shows the long-press options for the tapped row. Each choice is identified by its view id,
     * runs one action and closes the dialog; pause/start and cancel close it before acting, the
     * rest after.
     */
    private void longClickListView(int position) {
        final SelectDownloadMapDialog dialog = new SelectDownloadMapDialog(context);
        final DownloadInfo downloadInfo = downloadInfoList.get(position);
            dialog.showDownloadedDialog(downloadInfo, new SelectDownloadMapDialog.DelDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case com.synoria.trip.R.id.cancel_view:
                            dialog.dismiss();
                            break;
                        case com.synoria.trip.R.id.buy_view:
                            buyMap(downloadInfo);
                            dialog.dismiss();
                            break;
                        case com.synoria.trip.R.id.update_view:
                            adapter.updateMapPackage(downloadInfo, downloadedListView);
                            dialog.dismiss();
                            break;
                        case com.synoria.trip.R.id.tour_view:
                            adapter.downloadMap(downloadInfo.getCityId(), true);
                            dialog.dismiss();
                            break;
                        case com.synoria.trip.R.id.pause_start_view:
                            dialog.dismiss();
                            pauseStartDownload(downloadInfo);
                            break;
                        case com.synoria.trip.R.id.cancel_download_view:
                            dialog.dismiss();
                            cancelDownloadInfo(downloadInfo);
                            break;
                        case com.synoria.trip.R.id.nav_view:
                            adapter.downloadMap(downloadInfo.getCityId(), false);
                            dialog.dismiss();
                            break;
                        case com.synoria.trip.R.id.view_map:
                            jump2Map(downloadInfo);
                            dialog.dismiss();
                            break;
                        case com.synoria.trip.R.id.delete_view:
                            // Deletion asks again: choice 0 closes the outer dialog, choice 1
                            // deletes the map by the city item's id and then closes it, and any
                            // other value does nothing.
                            deleteDialog = new DeleteMapDialog(context, new ClickCallBack() {
                                @Override
                                public void onCallBack(int pos) {
                                    if(pos == 0){
                                        dialog.dismiss();
                                    }else if(pos == 1){
                                        int cityId = downloadInfo.getCityItemInfo().getmCityID();
                                        DownloadUtils.deleteDownloadedCompleteItemById(context, cityId, new DeleteMapCallBack() {
                                            @Override
                                            public void deleteSuccess() {
                                                // The refresh is posted to mHandler so it runs on
                                                // the thread whose looper mHandler was created with,
                                                // whichever thread calls deleteSuccess.
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // When hosted by NewMapDownloadActivity, the deleted
                                                        // map is handed back to that activity's city data
                                                        // before this list is rebuilt.
                                                        if(getActivity() instanceof NewMapDownloadActivity){
                                                            NewMapDownloadActivity mapDownloadActivity =
                                                                    (NewMapDownloadActivity)getActivity();
                                                            mapDownloadActivity.addDataToCity(downloadInfo);
                                                        }
                                                        flushListView();
                                                    }
                                                });

                                            }
                                        });
                                        dialog.dismiss();
                                    }
                                }
                            });
                            deleteDialog.show();
                            break;
                    }
                }
            });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        clickListView(position);
    }

    /**
     * Changes no state itself: it sends a MapUpdateEvent carrying the city id and the tour flag,
     * and MapUpdateLogic's notification handles the pause or start.
     */
    public void pauseStartDownload(DownloadInfo downloadInfo){

        MapUpdateEvent event = new MapUpdateEvent();
        event.setCityId(downloadInfo.getCityId());
        event.setTourData(downloadInfo.isTravelNav());
        MapUpdateLogic.getInstance().notification(event);
    }

    /**
     * Same event path as pauseStartDownload, but with the delete flag set and no tour flag.
     */
    public void cancelDownloadInfo(DownloadInfo downloadInfo){

        MapUpdateEvent event = new MapUpdateEvent();
        event.setCityId(downloadInfo.getCityId());
        event.setDeleteData(true);
        MapUpdateLogic.getInstance().notification(event);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the country id string is not a whole
     * number, so the purchase screen is not opened then.
     */
    public void buyMap(DownloadInfo buyInfo) {
        Jump2MapUtils.jump2MapPurchaseInMapAPP(context, Integer.parseInt(buyInfo.getCountryId()));
    }


    /**
     * TTS entries return at once. Map engine calls run on zorroHandler's thread, and message 6
     * sent at the end brings control back to mHandler, which opens MapActivity.
     */
    public void jump2Map(final DownloadInfo downLoadInfo){
        if(DownloadUtils.isTTSId(downLoadInfo.getCityId())){
            return;
        }
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                // Positions the map on the package's centre point with fixed style, level, mode
                // and angle 0 before the map screen is started.
                SynoriaApplication.isPositionChanged = true;
                MPoint mpoint = CTopWnd.GetPackageCenterPt(downLoadInfo.getCityId());
                CTopWnd.SetPosition(mpoint.x, mpoint.y);
                CTopWnd.SetPosStyle(2);
                CTopWnd.SetLevel(6);
                CTopWnd.SetMode(0);
                CTopWnd.SetAngle(0);
                mHandler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * Called with download progress per city. current and total are divided by 1024 before
     * formatting and before setting the progress bar, so 5,242,880 of 10,485,760 gives progress
     * 5120 out of max 10240.
     */
    DownloadLogic.Downloadinglistener downloadingListener = new DownloadLogic.Downloadinglistener() {
        @Override
        public void loading(int cityId, long current, long total, String time) {
            String currentMb= UnitConvert.getFileSizeStr((int)(current/1024), true);
            String totalMb = UnitConvert.getFileSizeStr((int)(total/1024), true);
            // TTS downloads never update a row here.
            if(DownloadUtils.isTTSId(cityId)){
                return;
            }
            // Rows are looked up with the city id as view id; when no attached row has that id,
            // this progress step is not shown.
            View view = downloadedListView.findViewById(cityId);
            if (null != view) {
                TextView downloadMapSize = (TextView) view.findViewById(com.synoria.trip.R.id.downloading_size_text);
                TextView downloadState = (TextView) view.findViewById(com.synoria.trip.R.id.downloading_state_text);
                TextView remainTime = (TextView) view.findViewById(com.synoria.trip.R.id.downloading_remain_time_text);
                // Remaining-time text is optional in the row layout, so it is shown only when the
                // view exists.
                if(remainTime != null){
                    remainTime.setVisibility(View.VISIBLE);
                    remainTime.setText(time);
                }
                downloadState.setVisibility(View.VISIBLE);
                downloadState.setText(context.getString(R.string.sDownloading));
                downloadMapSize.setVisibility(View.VISIBLE);
                downloadMapSize.setText(currentMb + "/" + totalMb);

                ProgressBar progressBar = (ProgressBar) view.findViewById(com.synoria.trip.R.id.downloading_progressbar);
                if(progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                if(progressBar != null){
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax((int)(total/1024));
                    progressBar.setProgress((int) (current/1024));
                }
            }
        }
    };


    /**
     * Every message first dismisses the shared progress dialog, then stops if the fragment is no
     * longer attached. Message 0 opens the purchase screen with countryId and countryName, 3, 4
     * and 5 show toasts, 6 opens MapActivity, and any other value shows the buy-info failure
     * toast. Purchase callbacks send their state here unchanged as the message what.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogShowLogic.dimissDialog();
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 0) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MapPurchaseActivity.class);
                intent.putExtra("countryId", countryId);
                intent.putExtra("countryName", countryName);
                startActivity(intent);
                return;
            }

            switch (msg.what){
                case 3:
                    Tools.showToast(R.string.sTryNavigation);
                    break;
                case 4://networkerror
                    Tools.showToast(R.string.sAlertNetError);
                    break;
                case 5:
                    Tools.showToast("Sorry, In-app purchase not supported on this device!");
                    break;
                case 6:
                    // Message 6 is sent by jump2Map after the map position is set; it clears the
                    // download and map activities and starts MapActivity in mode 0.
                    ActivityUtils.clearDownloadAndMap();
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("mode", 0);
                    intent.setAction(Intent.ACTION_MAIN);
                    context.startActivity(intent);
                    break;
                default:
                    Tools.showToast(R.string.sGetBuyInfoFail);
                    break;
            }
        }
    };

    /**
     * Activity UI thread will call this method to do UI changes
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(MapDownloadEvent event) {
        // A flush-only event just redraws from the current list; any other event updates the
        // single row for its city in place.
        if(event.isFlushList()) {
            adapter.notifyDataSetChanged();
        }else{
            showDownloadView(event);
        }
    }

    /**
     * Chooses between two row layouts. A city not in the download queue whose event state is the
     * default gets the idle layout with an update or buy button; every other case gets the
     * downloading layout, whose text comes from the event and then from the queue entry's state.
     */
    public void showDownloadView(MapDownloadEvent event){
        int cityId = event.getCityId();
        int downloadQueuePos = DownloadUtils.getDownloadQueuePos(cityId);
        View view = downloadedListView.findViewById(cityId);
        // The themed TypedArray is recycled on both exits below, the early return included; any
        // new return path must recycle it too.
        TypedArray typeArrayed = ThemeChangeLogic.getViewTyped((Activity) context);
        if(view != null){
            ImageView downloadBtn = (ImageView) view.findViewById(com.synoria.trip.R.id.download_map_btn);
            View buyBtn = view.findViewById(com.synoria.trip.R.id.buy_map_btn);
            View updateBtn = view.findViewById(com.synoria.trip.R.id.update_map_btn);
            TextView downloadUpdateText = (TextView) view.findViewById(com.synoria.trip.R.id.update_download_text);
            View downloadingView = view.findViewById(com.synoria.trip.R.id.downloading_layout);
            TextView downloadState = (TextView) view.findViewById(com.synoria.trip.R.id.downloading_state_text);
            TextView remainText = (TextView) view.findViewById(com.synoria.trip.R.id.downloading_remain_time_text);
            View updateing = view.findViewById(com.synoria.trip.R.id.updating);
            View cityListInfo1 = view.findViewById(com.synoria.trip.R.id.city_list_info_1);
            View cityListInfo2 = view.findViewById(com.synoria.trip.R.id.city_list_info_2);
            TextView mapSize = (TextView) view.findViewById(com.synoria.trip.R.id.map_size_text);
            View dateView = view.findViewById(com.synoria.trip.R.id.date);

            if(downloadQueuePos == -1 && event.getDownloadState() == DownloadingFragment.DOWNLOAD_STATE_DEFAULT){

                mapSize.setVisibility(View.VISIBLE);
                updateing.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.GONE);
                downloadingView.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                DownloadInfo downloadInfo = DownloadUtils.getDownloadInfoById(cityId);
                if(downloadInfo == null){
                    typeArrayed.recycle();
                    return;
                }
                // An installed version below the city's package version, for example 3 against 4,
                // shows the update text and button; equal or newer shows the buy button instead.
                int cityPackageVersion = DownloadUtils.getCityPackageVersion(cityId, null);
                if(downloadInfo.getPacakgeVersion() < cityPackageVersion){
                    cityListInfo1.setVisibility(View.VISIBLE);
                    cityListInfo2.setVisibility(View.GONE);
                    downloadUpdateText.setVisibility(View.VISIBLE);

                    // The update text includes the online date when the city item has one,
                    // otherwise a general "update available" text.
                    if(!TextUtils.isEmpty(downloadInfo.getCityItemInfo().getOnLineDate())){
                        String date = Tools.getDate(downloadInfo.getCityItemInfo().getOnLineDate());
                        downloadUpdateText.setText(context.getString(R.string.sMapUpdateWithColon) + " " + date);
                    }else{
                        downloadUpdateText.setText(context.getString(R.string.sMapUpdateAvailable)/*map needs update*/);
                    }
                    updateBtn.setVisibility(View.VISIBLE);
                    downloadBtn.setVisibility(View.GONE);
                    buyBtn.setVisibility(View.GONE);

                }else{
                    cityListInfo1.setVisibility(View.GONE);
                    cityListInfo2.setVisibility(View.VISIBLE);
                    downloadUpdateText.setVisibility(View.GONE);
                    downloadBtn.setVisibility(View.GONE);
                    updateBtn.setVisibility(View.GONE);
                    buyBtn.setVisibility(View.VISIBLE);
                }
            }else{
                downloadUpdateText.setVisibility(View.GONE);
                updateing.setVisibility(View.VISIBLE);
                downloadingView.setVisibility(View.VISIBLE);
                mapSize.setVisibility(View.GONE);
                // Waiting or downloading text comes from the event first; the queue entry's state
                // below can replace it.
                if(event.getDownloadState() == DownloadingFragment.DOWNLOAD_STATE_WAITING){
                    downloadState.setText(context.getString(R.string.waiting)/*Waiting for download*/);
                }else{
                    downloadState.setText(context.getString(R.string.downloading));
                }
                dateView.setVisibility(View.GONE);
                cityListInfo1.setVisibility(View.GONE);
                downloadBtn.setVisibility(View.VISIBLE);
                // Theme drawable 301 is set by default; queue state 2 switches it to drawable 300.
                downloadBtn.setImageDrawable(typeArrayed.getDrawable(301));
                updateBtn.setVisibility(View.GONE);
                buyBtn.setVisibility(View.GONE);
                DownloadInfo downloadInfo = DownloadUtils.getDownloadInfo(cityId);
                if(downloadInfo != null && downloadState != null) {
                    // The queue entry's state overrides the event's text: 2 shows paused, 1
                    // downloading, 3 waiting, and each hides the remaining-time text; other states
                    // keep the text set above.
                    switch (downloadInfo.getDownloadState()){

                        case 2:
                            remainText.setVisibility(View.GONE);
                            downloadState.setText(context.getString(R.string.paused));
                            downloadBtn.setImageDrawable(typeArrayed.getDrawable(300));
                            break;
                        case 1:
                            remainText.setVisibility(View.GONE);
                            downloadState.setText(context.getString(R.string.downloading));
                            break;
                        case 3:
                            remainText.setVisibility(View.GONE);
                            downloadState.setText(context.getString(R.string.waiting));
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        typeArrayed.recycle();
    }


    /**
     * Handles "unzip_done" broadcasts; the cityId extra defaults to -1 when absent, in which case
     * no single entry is matched.
     */
    class DownloadedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action =  intent.getAction();
            int cityId = intent.getIntExtra("cityId", -1);
            if(action.equals("unzip_done")){
                // In update mode the unzipped city is dropped from the list instead of being
                // re-flagged, then the empty view and update-all control are refreshed as in
                // flushListView.
                if(isUpdate){
                    if(cityId != -1 && downloadInfoList != null){
                        for(int i=0; i<downloadInfoList.size(); i++){
                            if(downloadInfoList.get(i).getCityId() == cityId){
                                downloadInfoList.remove(i);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if(noResultView != null){
                        if(downloadInfoList != null && downloadInfoList.size() > 0){
                            noResultView.setVisibility(View.GONE);
                            downloadedListView.setVisibility(View.VISIBLE);
                        }else{
                            noResultView.setVisibility(View.VISIBLE);
                            downloadedListView.setVisibility(View.GONE);
                        }
                    }
                    if(updateAllView != null){
                        if(downloadInfoList.size() == 0){
                            updateAllView.setVisibility(View.GONE);
                        }else{
                            updateAllView.setVisibility(View.VISIBLE);
                        }
                    }

                }else{
                    // Outside update mode the list is rebuilt first, then the unzipped city is
                    // marked new even if the version check did not mark it, and the adapter
                    // redraws.
                    flushListView();
                    if(cityId != -1 && downloadInfoList != null){
                        for(int i=0; i<downloadInfoList.size(); i++){
                            if(downloadInfoList.get(i).getCityId() == cityId){
                                if(!downloadInfoList.get(i).isNewVersion()) {
                                    downloadInfoList.get(i).setNewVersion(true);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        }

    }
}
