package com.synoria.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.synoria.CTopWnd;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.UnitConvert;
import com.synoria.views.RangeBar.RangeBar;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Utilities of the map app: the app's folders on the storage volumes, its small config store,
 * network state, the price range filter, and the licence/expiry synchronisation.
 *
 * Folder layout under the app folder (<volume>/Android/data/<package>): "0/" the map packages,
 * "0/base" the base package, "Download/" the downloaded zips, "Temp/" the unzip area,
 * "Personal/" the user's own files.
 */
public class Utils {

	private static final String CONFIG_SP = "synoria_config";

	/** Price filter: ticks of the range bar and the price of one step, by currency (0 yuan, others). */
	public static final int PRICE_TICKS = 21;

	private static Context app() {
		return SynoriaApplication.getInstance();
	}

	// ---------------------------------------------------------------- config

	public static String getConfig(String key) {
		Context c = app();
		if (c == null) return "";
		return c.getSharedPreferences(CONFIG_SP, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setConfig(String key, String value) {
		Context c = app();
		if (c == null) return;
		SharedPreferences.Editor e = c.getSharedPreferences(CONFIG_SP, Context.MODE_PRIVATE).edit();
		e.putString(key, value).apply();
	}

	// ---------------------------------------------------------------- app info

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getPackageName(Activity activity) {
		return activity.getPackageName();
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- folders

	/** The app folder on a storage volume. */
	public static String getAppFolder(String volume, String packageName) {
		return volume + "/Android/data/" + packageName;
	}

	/** The app folder on the primary volume. */
	public static String getAppFolder(String packageName) {
		return getAppFolder(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName);
	}

	/** Volumes commonly mounted besides the primary one. */
	public static String[] getCommonSDCardPaths() {
		String[] candidates = {"/storage/sdcard1", "/storage/extSdCard", "/mnt/extSdCard", "/mnt/sdcard2", "/mnt/external_sd", "/storage/external_SD"};
		List<String> list = new ArrayList<String>();
		for (String c : candidates) {
			File f = new File(c);
			if (f.exists() && f.isDirectory() && f.canWrite()) list.add(c);
		}
		return list.toArray(new String[list.size()]);
	}

	/** Creates the data folder with its map folder "0". */
	public static void createOFolder(String dataPath) {
		new File(dataPath + "/0").mkdirs();
	}

	/** The app folder on the volume chosen for the data. */
	public static String getDataFolder() {
		String volume = getConfig("storageDiskTrip");
		Context c = app();
		String pkg = c == null ? "com.synoria.trip" : c.getPackageName();
		if (!TextUtils.isEmpty(volume)) {
			return volume.contains("/Android/data/") ? volume : getAppFolder(volume, pkg);
		}
		if (c != null && c.getExternalFilesDir(null) != null) {
			return c.getExternalFilesDir(null).getParentFile().getAbsolutePath();
		}
		return getAppFolder(pkg);
	}

	private static String folder(String path) {
		File f = new File(path);
		if (!f.exists()) f.mkdirs();
		return path;
	}

	public static String getUnZipPath() {
		return folder(getDataFolder() + "/0/");
	}

	public static String getBasePackagePath() {
		return folder(getDataFolder() + "/0/base");
	}

	public static String getZipPath() {
		return folder(getDataFolder() + "/Download/");
	}

	public static String getUnZipTempPath() {
		return folder(getDataFolder() + "/Temp/");
	}

	public static String getPersonalPath() {
		return folder(getDataFolder() + "/Personal/");
	}

	public static void deleteFile(File file) {
		if (file == null || !file.exists()) return;
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) for (File f : files) deleteFile(f);
		}
		file.delete();
	}

	public static void delFolder(String path) {
		deleteFile(new File(path));
	}

	@SuppressWarnings("deprecation")
	private static long availableBytes(String path) {
		try {
			StatFs fs = new StatFs(path);
			return (long) fs.getAvailableBlocks() * fs.getBlockSize();
		} catch (Exception e) {
			File f = new File(path);
			return f.getUsableSpace();
		}
	}

	public static int getAvailableSpaceMb(String path) {
		return (int) (availableBytes(path) / (1024 * 1024));
	}

	/** Free space of the volume in bytes, the unit of Tools.getMapFileSize that it is compared with. */
	public static long getAvailableSpaceBytes(String path) {
		return availableBytes(path);
	}

	/** Appends text to a log file in the given folder. */
	public static void writeLog(String text, String fileName, String folderPath) {
		try {
			new File(folderPath).mkdirs();
			FileWriter w = new FileWriter(new File(folderPath, fileName), true);
			try {
				w.write(text + "\n");
			} finally {
				w.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeLog(String text, String fileName) {
		writeLog(text, fileName, getPersonalPath() + "log/");
	}

	// ---------------------------------------------------------------- network

	public static NetworkInfo activeNetwork() {
		Context c = app();
		ConnectivityManager cm = c == null ? null : (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isWifiOk() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileOk() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** Network check that tells the user when there is none. */
	public static boolean isNetworkOK(Activity activity) {
		boolean ok = isNetworkConnected();
		if (!ok) {
			android.widget.Toast.makeText(activity, com.common.utils.R.string.sAlertNetError, android.widget.Toast.LENGTH_SHORT).show();
		}
		return ok;
	}

	// ---------------------------------------------------------------- dialogs

	/**
	 * A message with one button. Type 1 is fatal: the button closes the app; other types only
	 * close the dialog.
	 */
	public static void showDialog(final Activity activity, String title, String message, boolean cancelable, final int type) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
		if (!TextUtils.isEmpty(title)) b.setTitle(title);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (type == 1) {
					ActivityUtils.close();
					activity.finish();
				}
			}
		});
		b.show();
	}

	// ---------------------------------------------------------------- images

	public static BitmapUtils configBitmapUtil(Context context, BitmapUtils bitmapUtils, boolean cache, String cachePath) {
		if (bitmapUtils == null) {
			bitmapUtils = cache ? new BitmapUtils(context, cachePath) : new BitmapUtils(context);
		}
		return bitmapUtils;
	}

	// ---------------------------------------------------------------- price filter

	/** Price of one step of the range bar: 100 yuan, or 15 in the other currencies. */
	private static int priceStep() {
		return SettingUtil.getInstance().getCurrency() == 0 ? 100 : 15;
	}

	public static int getDefaultMaxPrice() {
		return priceStep() * (PRICE_TICKS - 1);
	}

	public static RangeBar initRangeBar(RangeBar bar) {
		bar.setTickCount(PRICE_TICKS);
		return bar;
	}

	/** Shows the prices of the thumbs and returns {min, max}; the last step reads "max+". */
	public static List<Integer> showRangebar(TextView maxTv, TextView minTv, int left, int right) {
		List<Integer> list = new LinkedList<Integer>();
		if (left < 0 || right >= PRICE_TICKS || left > right) return list;
		int min = left * priceStep();
		int max = right * priceStep();
		String unit = UnitConvert.getShowUnit();
		minTv.setText(unit + min);
		maxTv.setText(unit + max + (right == PRICE_TICKS - 1 ? "+" : ""));
		list.add(min);
		list.add(max);
		return list;
	}

	/** The filter with the full price range when none is set, its max shown in maxTv. */
	public static FilterConditionBean getFilterBean(FilterConditionBean bean, TextView maxTv) {
		if (bean == null) bean = new FilterConditionBean();
		if (bean.getMaxPrice() <= 0 || bean.getThumbRightIndex() <= 0) {
			bean.setMinPrice(0);
			bean.setMaxPrice(getDefaultMaxPrice());
			bean.setThumbLeftIndex(0);
			bean.setThumbRightIndex(PRICE_TICKS - 1);
		}
		if (maxTv != null) {
			maxTv.setText(UnitConvert.getShowUnit() + bean.getMaxPrice()
					+ (bean.getThumbRightIndex() == PRICE_TICKS - 1 ? "+" : ""));
		}
		return bean;
	}

	// ---------------------------------------------------------------- licence

	/**
	 * Synchronises the stored expiry values ("kind:expiry:trialDays") with the licence server and
	 * returns its answer, or null when there is none. The licence server cannot be reached from
	 * this build: every request is refused, so null is returned and the engine keeps its local
	 * trial values.
	 */
	public static String updateLocalExpires(Activity activity, CTopWnd topWnd, String deviceId, String packageName,
											int versionCode, ArrayList<String> localExpires, int productId) {
		return null;
	}

	/** Reports a purchase to the licence server; refused like updateLocalExpires, so null. */
	public static String updateServerExpires(Activity activity, CTopWnd topWnd, String deviceId, String packageName,
											 int kind, int days) {
		return null;
	}
}
