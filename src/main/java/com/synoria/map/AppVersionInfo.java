/*
 * Works out which build variant the app is, its version, and where its map data and configuration
 * folders live on storage. The constructor parses the package name into a type, an SD data folder
 * name and a map code. It then starts a background cleanup of a previous storage move, and
 * searches the StorageManager roots and the common SD card paths for a folder that holds a "0"
 * subdirectory. If no such folder is found, it creates folders or falls back to a default
 * location. The results stay in instance fields, read through the getters and changed later
 * through setDataPathRoot and setDataState. StorageManager's static paths and count are shared
 * state that this class reads and, in one case, rewrites.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.synoria.utils.SettingUtil;
import com.synoria.worldlist.ChangeStorageActivity;
import com.synoria.worldlist.cityinfo.FileUtils;

import java.io.File;
import java.lang.reflect.Method;

public class AppVersionInfo {
    private static final String TAG = "AppVersionInfo";

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEST = 1;
    public static final int TYPE_CNSDCARD = 2;
    public static final int TYPE_CNTRAVELLER = 3;
    public static final int TYPE_GOOGLEPLAY = 4;
    public static final int TYPE_PREMIUM = 5;
    public static final int TYPE_FOREIGNSDCARD = 6;

    //package name like: com.synoria.finland.sd
    private String mPackageName = null;
    private String mAppName = null;
    private String mAppVersionName = null;
    private int mAppVersionCode = 0;
    /**
     * Holds one of the TYPE_ constants, chosen in the constructor from the last part of the
     * package name.
     */
    private int mAppType = 0;
    /**
     * Set to "synoria" for test builds, "synoria_<PART>_SD" for "sd" builds, and empty otherwise;
     * it is only joined to a root for the SD-card types.
     */
    private String mSDDataFolderName = null;
    /**
     * Stays -1 unless the package name has exactly four parts.
     */
    private int mMapCode = -1;

    private String mDataPath = null;
    /**
     * Can end up null when neither the app folder nor the parent of the external files directory
     * exists.
     */
    private String mConfigPath = null;
    /**
     * Becomes true when a folder with a "0" subdirectory is found, or when non-world-list builds
     * create their app folder.
     */
    private boolean mHasData = false;
    /**
     * True when an explicit package was passed in; that mode looks up one app folder only and
     * never marks freshly created folders as holding data.
     */
    private boolean mIsWorldListVer = false;

    public static final int BILLING_PROVIDER_NONEED = 0;
    public static final int BILLING_PROVIDER_GOOGLEPLAY = 1;
    public static final int BILLING_PROVIDER_CHINESE = 2;
    public static final int BILLING_PROVIDER_PAYPAL = 3;

    /**
     * A null strPkg means the running app's own package and a fixed display name. The version name
     * and code always come from act's own package, even when strPkg names another one.
     */
    public AppVersionInfo(final Activity act, String strPkg, String strAppName) {

        try {
            if (strPkg != null) {
                mPackageName = strPkg;
                mAppName = strAppName;
                mIsWorldListVer = true;
            } else {
                mPackageName = Utils.getPackageName(act);
                mAppName = "erlinyou旅图";
                mIsWorldListVer = false;
            }

            PackageInfo info = act.getPackageManager().
                    getPackageInfo(act.getPackageName(), 0);

            mAppVersionName = info.versionName;
            mAppVersionCode = Utils.getVersionCode(act);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Only a four-part name is parsed. For example, "com.synoria.finland.sd" gives type
        // CNSDCARD, folder "synoria_FINLAND_SD" and a map code looked up for "finland". Any other
        // part count is treated as TYPE_TEST.
        String[] arr = mPackageName.split("\\.");
        if (arr.length != 4) {
            mAppType = TYPE_TEST;
            mSDDataFolderName = "synoria";
            mMapCode = -1;
        } else {
            if (arr[3].equals("sd")) {
                mAppType = TYPE_CNSDCARD;
                mSDDataFolderName = "synoria_" + arr[2].toUpperCase() + "_SD";
            } else if (arr[3].equals("viewer")) {
                mAppType = TYPE_GOOGLEPLAY;
                mSDDataFolderName = "";
            } else if (arr[3].equals("chinese")) {
                mAppType = TYPE_CNTRAVELLER;
                mSDDataFolderName = "";
            } else if (arr[3].equals("premium")) {
                mAppType = TYPE_PREMIUM;
                mSDDataFolderName = "";
            } else {
                mAppType = TYPE_UNKNOWN;
                mSDDataFolderName = "";
            }
            // The map code is looked up for every four-part name, including unrecognised suffixes
            // that end as TYPE_UNKNOWN.
            mMapCode = MapCode.getAPKMapCode(arr[2]);
        }
        // Runs before the cleanup thread and the searches below, which read StorageManager.paths
        // and StorageManager.count.
        StorageManager.determineStorageOptions(act);
        // The constructor does not wait for this thread, so the deletion can still be running
        // after the object is built.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String changeStroageInfo = SettingUtil.getInstance().getChangeStroageInfo();
                if (TextUtils.isEmpty(changeStroageInfo)) {
                    return;
                }
                String path = "";
                // inside2Outside picks the second storage root and outside2Inside picks the first.
                // Any other value, or a missing root, leaves path empty and returns without
                // clearing the setting, so a later construction tries again.
                if (changeStroageInfo.equals(ChangeStorageActivity.inside2Outside)) {
                    if (StorageManager.paths != null && StorageManager.paths.length > 1) {
                        path = StorageManager.paths[1];
                    }
                } else if (changeStroageInfo.equals(ChangeStorageActivity.outside2Inside)) {
                    if (StorageManager.paths != null && StorageManager.paths.length != 0) {
                        path = StorageManager.paths[0];
                    }
                }
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(act.getPackageName())) {
                    return;
                }
                // For example, path "/storage/sdcard1" gives
                // "/storage/sdcard1/Android/data/<package>/".
                String deletePath = path + "/Android/data/" + Utils.getPackageName(act) + "/";
                FileUtils.deleteDirectory(deletePath);
                // Clearing the setting only after the delete makes the cleanup run once per
                // storage change.
                SettingUtil.getInstance().putChangeStorageInfo("");
            }
        }).start();
        // SD-card builds keep map data in a separate SD folder and their configuration in the app
        // folder.
        if (mAppType == TYPE_CNSDCARD || mAppType == TYPE_FOREIGNSDCARD) {
            // The first storage root that holds data wins, because of the break.
            for (int i = 0; i < StorageManager.count; i++) {
                String strDir = StorageManager.paths[i] + File.separator + mSDDataFolderName;
                if (checkDataState(strDir)) {
                    mDataPath = strDir;
                    mConfigPath = Utils.getAppFolder(StorageManager.paths[i], mPackageName);
                    mHasData = true;
                    break;
                }
            }

            if (!mHasData) {
                String[] strs = Utils.getCommonSDCardPaths();
                // This loop has no break, so the last matching common path wins.
                for (int i = 0; i < strs.length; i++) {
                    String strDir = strs[i] + File.separator + mSDDataFolderName;
                    if (checkDataState(strDir)) {
                        mDataPath = strDir;
                        mConfigPath = Utils.getAppFolder(strs[i], mPackageName);
                        mHasData = true;
                    }
                }
            }
            if (mHasData) {
                File f = new File(mConfigPath);
                if (!f.exists()) {
                    // Called for its side effect: Android creates the app's external files
                    // directory, which can also bring the config folder into existence.
                    act.getExternalFilesDir(null);
                    if (!f.exists()) {
                        if (!f.mkdirs()) {
                            if (android.os.Build.VERSION.SDK_INT >= 19) {
                                Method m;
                                try {
                                    // lets the system create the app's external folders
                                    m = act.getClass().getMethod("getExternalCacheDirs");
                                    File[] dirs = (File[]) m.invoke(act);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Fallback: use the parent of the external files directory. For example,
                    // ".../Android/data/com.synoria.finland.sd/files" loses its last six
                    // characters, "/files", and becomes ".../Android/data/com.synoria.finland.sd".
                    if (!f.exists()) {
                        File fileFolder = act.getExternalFilesDir(null);
                        String path = fileFolder == null ? "" : fileFolder.getAbsolutePath();

                        if (path.endsWith("files")) {
                            path = path.substring(0, path.length() - 6);
                        }
                        File dbFolder = new File(path);
                        if (dbFolder.exists()) {
                            mConfigPath = path;
                        } else {
                            mConfigPath = null;
                        }
                    }
                }
            } else if (StorageManager.paths.length > 0) {
                // When no data is found, the paths still point at the first root so callers have a
                // location, but mHasData stays false.
                mDataPath = StorageManager.paths[0] + File.separator + mSDDataFolderName;
                mConfigPath = Utils.getAppFolder(StorageManager.paths[0], mPackageName);
            }

            // This runs whether or not data was found. It overrides the config path whenever the
            // external files parent exists, so the choices made above only survive when it does
            // not.
            File fileFolder = act.getExternalFilesDir(null);
            if (fileFolder != null) {
                String path = fileFolder.getAbsolutePath();

                if (path.endsWith("files")) {
                    path = path.substring(0, path.length() - 6);
                }
                File dbFolder = new File(path);
                if (dbFolder.exists()) {
                    mConfigPath = path;
                }
            }
        } else {
            // Non-SD builds use one app folder for both data and configuration.
            if (strPkg == null) {
                for (int i = 0; i < StorageManager.count; i++) {
                    String strDir = Utils.getAppFolder(StorageManager.paths[i], mPackageName);
                    if (checkDataState(strDir) == true) {
                        // Records the index of the chosen root and its path under
                        // "storageDiskTrip" so the selection persists.
                        SettingUtil.getInstance().putSelectPos(i);
                        Utils.setConfig("storageDiskTrip", StorageManager.paths[i]);
                        mDataPath = strDir;
                        mConfigPath = mDataPath;
                        mHasData = true;
                        break;
                    }
                }

                if (!mHasData) {
                    // Here the last matching common path wins, and no selection or config value is
                    // saved.
                    String[] strs = Utils.getCommonSDCardPaths();
                    for (int i = 0; i < strs.length; i++) {
                        String strDir = Utils.getAppFolder(strs[i], mPackageName);
                        if (checkDataState(strDir)) {
                            mDataPath = strDir;
                            mConfigPath = mDataPath;
                            mHasData = true;
                        }
                    }
                }
            } else {
                // World-list mode uses the single-argument app folder and stores that folder
                // itself, not a root, under "storageDiskTrip".
                String strDir = Utils.getAppFolder(mPackageName);
                if (checkDataState(strDir) == true) {
                    Utils.setConfig("storageDiskTrip", strDir);
                    mDataPath = strDir;
                    mConfigPath = mDataPath;
                    mHasData = true;
                }
            }
            // When no data was found anywhere, the constructor tries to create the app folder on
            // every storage root.
            if (!mHasData && StorageManager.count > 0) {
                act.getExternalFilesDir(null);
                int count = StorageManager.count;
                boolean mIsCantCreate = false;
                for (int i = 0; i < count; i++) {
                    File dataPath = new File(Utils.getAppFolder(StorageManager.paths[i], mPackageName));
                    if (!dataPath.exists()) {
                        if (!dataPath.mkdirs()) {
                            mIsCantCreate = true;
                        }
                    }
                }

                if (mIsCantCreate && android.os.Build.VERSION.SDK_INT >= 19) {
                    Method m;
                    try {
                        m = act.getClass().getMethod("getExternalCacheDirs");
                        File[] dirs = (File[]) m.invoke(act);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mIsCantCreate = false;
                // Checks the roots again after the reflective call; one missing folder is enough
                // to trigger the fallback below.
                for (int i = 0; i < count; i++) {
                    File dataPath = new File(Utils.getAppFolder(StorageManager.paths[i], mPackageName));
                    if (!dataPath.exists()) {
                        mIsCantCreate = true;
                        break;
                    }
                }
                // fall back to the primary external storage only
                if (mIsCantCreate) {
                    // This rewrites shared StorageManager state, so later getDiskList calls return
                    // a single entry.
                    StorageManager.count = 1;
                    StorageManager.paths[0] = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
                mDataPath = Utils.getAppFolder(StorageManager.paths[0], mPackageName);
                mConfigPath = mDataPath;

                // Only non-world-list builds create the folder structure and treat the fresh
                // folder as holding data.
                if (strPkg == null) {
                    Utils.createOFolder(mDataPath);
                    mHasData = true;
                }
            }
        }
    }

    /**
     * A folder counts as holding data only when it has a directory named "0"; a plain file with
     * that name does not count.
     */
    private boolean checkDataState(String strDir) {
        File f = new File(strDir + "/0");
        return f.exists() && f.isDirectory();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getAppVersionCode() {
        return mAppVersionCode;
    }

    public String getAppVersionName() {
        return mAppVersionName;
    }

    public String getDataPath() {
        return mDataPath;
    }

    /**
     * For example, root "/mnt/sdcard1" on a CNSDCARD build gives the data path
     * "/mnt/sdcard1/synoria_FINLAND_SD" with the config in the app folder under that root. Every
     * other type, FOREIGNSDCARD included, uses the app folder for both.
     */
    public void setDataPathRoot(String strRoot) {
        mConfigPath = Utils.getAppFolder(strRoot, mPackageName);
        if (mAppType == TYPE_CNSDCARD) {
            mDataPath = strRoot + File.separator + mSDDataFolderName;
        } else {
            mDataPath = mConfigPath;
        }
    }

    public String getConfigPath() {
        return mConfigPath;
    }

    public int getMapCode() {
        return mMapCode;
    }

    public boolean getDataState() {
        return mHasData;
    }

    public void setDataState(boolean val) {
        mHasData = val;
    }

    /**
     * True for every type except TYPE_PREMIUM.
     */
    public boolean isTrialVer() {
        return (mAppType == TYPE_TEST || mAppType != TYPE_PREMIUM);
    }

    public boolean isCnSdCardVer() {
        return mAppType == TYPE_CNSDCARD;
    }

    public boolean isCnTravellerVer() {
        return mAppType == TYPE_CNTRAVELLER;
    }

    public boolean isGooglePlayVer() {
        return mAppType == TYPE_GOOGLEPLAY;
    }

    public boolean isForeignSdCardVer() {
        return mAppType == TYPE_FOREIGNSDCARD;
    }

    /**
     * When the fallback has shrunk count below the array length, this returns a copy of the first
     * count entries. Otherwise it returns the shared array itself, so changing the result changes
     * StorageManager.paths.
     */
    public String[] getDiskList() {
        if (StorageManager.count != StorageManager.paths.length) {
            String[] arr = new String[StorageManager.count];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = StorageManager.paths[i];
            }
            return arr;
        } else {
            return StorageManager.paths;
        }
    }

    public boolean isWorldListVer() {
        return mIsWorldListVer;
    }

    public String getAppName() {
        return mAppName;
    }
}
