/*
 * Launcher activity that first requests location and storage permissions through
 * PermissionActivity.checkPermission. Startup continues only after a permission callback runs.
 * Startup records statistics, applies the language, reads launch extras and calls startProject.
 * startProject builds an AppVersionInfo, may start SynoriaForeService, and hands off to
 * startNavigator. startNavigator creates or reuses the CTopWnd kept in
 * SynoriaApplication.m_topWnd, starts a background expiry check for trial versions, then opens
 * SplashActivity or GuideActivity and finishes. When storage or data is missing, ShowErrMsg shows
 * a dialog whose Exit button stops the service, clears notifications and closes the activity.
 */
package com.synoria.map;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.services.SynoriaForeService;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.OtherAppIntentUtil;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.worldlist.GuideActivity;
import com.tencent.stat.StatConfig;

import hei.permission.PermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class Synoria extends PermissionActivity {
    private static final String TAG = "zorro";

    /**
     * Sets the length of mConsumableProducts, giving ten flags.
     */
    private final static int MAX_PRODUCTS_COUNT = 10;
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000). This is the wait between retries in
     * the checkExpires thread.
     */
    private static final long SLEEP_TIME = 10 * 60 * 1000;
    /**
     * Sent as the third field of the navigation entry built in checkExpires.
     */
    public final static int TRIAL_DAYS_NAV = 30;
    /**
     * Sent as the third field of the traffic-info entry built in checkExpires.
     */
    public final static int TRIAL_DAYS_TRFCINFO = 30;

    /**
     * Stays null until startProject runs. getAppName dereferences it, so it must not be called
     * before then.
     */
    private AppVersionInfo mAppVerInfo = null;

    private Activity mActivity = this;
    private boolean[] mConsumableProducts = new boolean[MAX_PRODUCTS_COUNT];
    public static boolean ROTATION = true;

    /**
     * Set by both permission callbacks. onCreate reads it right after checkPermission returns to
     * decide whether to run startup inline.
     */
    private boolean isPermissionChecked = false;
    private boolean isStartApp;
    /**
     * Read from the extras only when isStartApp is true. It is passed on unchanged to
     * SplashActivity in startNavigator.
     */
    private Intent realIntent;
    private boolean isSetJumpClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermission(new CheckPermListener() {
                            @Override
                            public void superPermission() {
                                isPermissionChecked = true;
                            }

                            @Override
                            public void onPermissionsGranted(List mPerms) {
                                // Startup runs only when both location permissions appear in the
                                // granted list. If only storage is granted, nothing is started,
                                // but the flag is still set below.
                                if (mPerms.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && mPerms.contains(Manifest.permission.ACCESS_FINE_LOCATION)){
                                    OtherAppIntentUtil.getInstance().getOtherAppUriData(Synoria.this);
                                    JumpUtils.dealJumpLogic(Synoria.this);
                                    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                                        finish();
                                        return;
                                    }//if brought to front of an existing task. no need to init app.
                                    StaticRecordLogic.getInstance().addRecord(100000014);
                                    SettingUtil.getInstance().saveAppStartRunnTime();
                                    Tools.setSysLan2DefLan();
                                    Tools.setLanguage(Synoria.this, true, false);

                                    final Intent intent = getIntent();
                                    // isSetJumpClass defaults to true when the extra is absent. It
                                    // and realIntent are forwarded to SplashActivity only on the
                                    // isStartApp path.
                                    isStartApp = intent.getBooleanExtra("isStartApp",false);
                                    if(isStartApp){
                                        realIntent = intent.getParcelableExtra("realIntent");
                                        isSetJumpClass = intent.getBooleanExtra("isSetJumpClass",true);
                                    }
                                    final String startMode = intent.getStringExtra("startMode");
                                    // Only a startMode of exactly "worldlist" passes the caller's
                                    // packageName and appName. A missing or different mode calls
                                    // startProject with nulls, which takes the service-starting
                                    // branches there.
                                    if(startMode != null && startMode.equals("worldlist")){
                                        startProject(intent.getStringExtra("packageName"), intent.getStringExtra("appName"));
                                    }
                                    else{
                                        startProject(null, null);
                                    }
                                    // Clearing the flag right after recording keeps this record to
                                    // one entry while SettingUtil keeps the flag false.
                                    if(SettingUtil.getInstance().isFirstRunApp()){
                                        StaticRecordLogic.getInstance().addRecord(100003103);
                                        SettingUtil.getInstance().setFirstRunApp(false);
                                    }
                                }
                                isPermissionChecked = true;
                            }
                        }, R.string.about,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This block repeats the sequence from onPermissionsGranted. It runs only if a callback
        // set isPermissionChecked before checkPermission returned.
        if (isPermissionChecked){
            OtherAppIntentUtil.getInstance().getOtherAppUriData(this);
            JumpUtils.dealJumpLogic(this);
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }//if brought to front of an existing task. no need to init app.
            StaticRecordLogic.getInstance().addRecord(100000014);
            SettingUtil.getInstance().saveAppStartRunnTime();
            Tools.setSysLan2DefLan();
            Tools.setLanguage(this, true, false);

            final Intent intent = getIntent();
            isStartApp = intent.getBooleanExtra("isStartApp",false);
            if(isStartApp){
                realIntent = intent.getParcelableExtra("realIntent");
                isSetJumpClass = intent.getBooleanExtra("isSetJumpClass",true);
            }
            final String startMode = intent.getStringExtra("startMode");
            if(startMode != null && startMode.equals("worldlist")){
                startProject(intent.getStringExtra("packageName"), intent.getStringExtra("appName"));
            }
            else{
                startProject(null, null);
            }
            if(SettingUtil.getInstance().isFirstRunApp()){
                StaticRecordLogic.getInstance().addRecord(100003103);
                SettingUtil.getInstance().setFirstRunApp(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks the start path from packageStr and the version checks. For example, packageStr "x"
     * with disks present goes straight to startNavigator without the service. A null packageStr
     * starts SynoriaForeService first, unless isCnTravellerVer is true.
     */
    void startProject(String packageStr, String appNameStr) {
        mAppVerInfo = new AppVersionInfo(mActivity, packageStr, appNameStr);

        if(packageStr == null) {
            // Native crash reporting is set up only on a normal launch, not when started with a
            // caller's packageName.
            StatConfig.initNativeCrashReport(this, null);
        }

        // With no disks reported, only the error dialog appears and the navigator is never
        // started.
        if (mAppVerInfo.getDiskList().length <= 0)
        {
            ShowErrMsg(getString(R.string.storage_permission_tip));
        }
        else {
            if (packageStr != null) {
                startNavigator();
            }
            else {
                if (mAppVerInfo.isCnSdCardVer())
                {
                    startService(new Intent(this, SynoriaForeService.class));
                    startNavigator();
                }
                else if (mAppVerInfo.isCnTravellerVer()) {
                    startNavigator();
                }
                else
                {
                    startService(new Intent(this, SynoriaForeService.class));
                    startNavigator();
                }
            }
        }
    }

    /**
     * m_topWnd is created once and shared through SynoriaApplication, so a later launch reuses it
     * and only refreshes the version info and activity.
     */
    private void startNavigator() {
        if (SynoriaApplication.m_topWnd == null)
            SynoriaApplication.m_topWnd = new CTopWnd();

        SynoriaApplication.m_topWnd.SetAppVerInfo(mAppVerInfo);
        SynoriaApplication.m_topWnd.SetSynoriaActivity();

        // The expiry check applies only to trial versions. It runs after SetAppVerInfo, because
        // checkExpires reads values from m_topWnd.
        if (mAppVerInfo.isTrialVer()) {
            checkExpires();
        }

        if (mAppVerInfo.getDataState()) {
            // A null config path shows a dialog through Utils.showDialog but does not call finish
            // here.
            if(mAppVerInfo.getConfigPath() == null)
            {
                Utils.showDialog(mActivity, "", "Failed to create folder, synoria will exit.", false, 1);
            } else {
                Tools.SetUtilDataPathForZip(mAppVerInfo.getDataPath());

                // isStartApp launches go to SplashActivity with the saved extras. All others go to
                // GuideActivity.
                if(isStartApp){
                    Intent intent = new Intent(this, SplashActivity.class);
                    intent.putExtra("realIntent",realIntent);
                    intent.putExtra("isStartApp",true);
                    intent.putExtra("isSetJumpClass",isSetJumpClass);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(this, GuideActivity.class);
                    startActivity(intent);
                }
                // Finishing removes this launcher screen, so going back from the next screen does
                // not return here.
                finish();
            }
        } else {
            String sMsg;
            // The message depends only on isGooglePlayVer. Non-Google-Play versions get the first
            // text, others the English text.
            if( !mAppVerInfo.isGooglePlayVer()) {
                sMsg = "旅图未正常安装或无法访问磁盘";
            } else {
                sMsg = "boobuz is not installed correctly or your storage card is not accessable.";
            }
            ShowErrMsg(sMsg);
        }
    }


    /**
     * Index 0 holds the navigation expiry and index 1 the traffic-info expiry. Each entry is built
     * as "index:expiry:days". For example, a navigation expiry of 0 gives "0:0:30". A zero value,
     * or the config key "expiresfromserver" equal to "true", starts the background update.
     */
    void checkExpires() {
        long lNavExpiry = SynoriaApplication.m_topWnd.JavaGetExpireValue(0);
        long lTrfcInfoExpiry = SynoriaApplication.m_topWnd.JavaGetExpireValue(1);

        if (lNavExpiry == 0 || lTrfcInfoExpiry == 0 || Utils.getConfig("expiresfromserver").equals("true")) { // initial
            final ArrayList<String> localExpires = new ArrayList<String>();
            localExpires.add(String.valueOf(0) + ":" + String.valueOf(lNavExpiry) + ":" + String.valueOf(TRIAL_DAYS_NAV));
            localExpires.add(String.valueOf(1) + ":" + String.valueOf(lTrfcInfoExpiry) + ":" + String.valueOf(TRIAL_DAYS_TRFCINFO));

            new Thread() {
                @Override
                public void run() {
                    // The loop stops once m_topWnd becomes null, or once updateLocalExpires
                    // returns a non-empty string. After a null or empty result it waits SLEEP_TIME
                    // and tries again.
                    while (SynoriaApplication.m_topWnd != null) { // App not quit
                        String ret = Utils.updateLocalExpires(mActivity, SynoriaApplication.m_topWnd, CTopWnd.getDeviceIDOrSdCardID(mActivity, mAppVerInfo.isCnSdCardVer()), mAppVerInfo.getPackageName(), Utils.getVersionCode(mActivity), localExpires, -1);
                        if (ret != null && ret.length() != 0) {
                            break;
                        }

                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            // An interrupt only prints the stack trace. The loop then retries at
                            // once without waiting.
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }
    /**
     * Shows a dialog with the given text and a single Exit button. The activity stays open until
     * that button is pressed. Pressing it stops SynoriaForeService, cancels the notifications
     * named here and any others, and then finishes.
     */
    public void ShowErrMsg(String sMsg) {

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(sMsg);
        ad.setPositiveButton(
            "Exit",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        stopService(new Intent(SynoriaApplication.getInstance(), SynoriaForeService.class));
                        Tools.cancelNotification(R.string.sMenuNotification, Synoria.this);
                        Tools.cancelAllNotification(Synoria.this);
                        Tools.cancelNotification(6, Synoria.this);
                        finish();
                    }
                });
        ad.show();
    }

    /**
     * Product ids 4 and 5 give category 1. Ids 1 to 3 and every other id give category 0, the
     * starting value.
     */
    private int getProductCategory(int nProductID) {
        int nCategory = 0;

        switch (nProductID)
        {
            case 1:
            case 2:
            case 3:
                nCategory = 0;
                break;
            case 4:
            case 5:
                nCategory = 1;
                break;
        }

        return nCategory;
    }

    /**
     * Maps a product id to a duration in days: 1 gives 90, 2 and 4 give 365, and 3 and 5 give
     * 30000. Any other id gives 0.
     */
    private int getProductDays(int nProductID) {
        int nDays;

        switch (nProductID)
        {
            case 1:
                nDays = 90;
                break;
            case 2:
                nDays = 365;
                break;
            case 3:
                nDays = 30000;  // Always
                break;
            case 4:
                nDays = 365;
                break;
            case 5:
                nDays = 30000;  // Always
                break;
            default:
                nDays = 0;
                break;
        }

        return nDays;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Requires startProject to have set mAppVerInfo first.
     */
    public String getAppName()
    {
        return mAppVerInfo.getAppName();
    }

}
