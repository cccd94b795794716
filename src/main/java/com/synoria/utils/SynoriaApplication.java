/*
 * Holds process-wide state for the app in static fields and prepares shared services when the
 * process starts. attachBaseContext installs MultiDex before anything else runs. onCreate then
 * sets up the OkHttp client with an SSL factory built from an embedded PEM certificate, starts the
 * translation setup, and creates the GL map view and top window. It also starts two HandlerThreads
 * with handlers and registers a receiver for minute ticks. Activities reach the single instance
 * through getInstance and take the shared map view through getSurfaceView, while the lifecycle
 * callbacks update the configuration and background flags.
 */
package com.synoria.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.android.vending.billing.IabHelper;
import com.common.beans.AppJumpInfoBean;
import com.common.utils.tools.CommonSettingUtil;
import com.common.utils.youdao.TranslateTools;
import com.synoria.CTopWnd;
import com.synoria.bean.ApkVersionInfo;
import com.synoria.map.bean.MomentBean;
import com.synoria.map.bean.ReviewJumpBean;
import com.synoria.receivers.StartServiceReciver;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.views.CusGLSurfaceView;
import com.synoria.views.ShowGpsDialog;
import com.synoria.worldlist.NewMapDownloadActivity;
import com.synoria.worldlist.cityinfo.ContinentDownloadInfo;
import com.synoria.worldlist.cityinfo.DownloadInfo;
import com.synoria.worldlist.cityinfo.WordCity;
import com.synoria.worldlist.download.AutoDownloadTask;
import com.facebook.fresco.helper.Phoenix;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

import javax.microedition.khronos.egl.EGLContext;

import okhttp3.OkHttpClient;

import okio.Buffer;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Static fields are shared by every component in the process and are read and written without
 * locking, so the main thread and the handler threads all see the same values.
 */
public class SynoriaApplication  extends Application {

    public static boolean	bShowedGuide = false;
	public static WordCity showWordCity;

	public static int 		currState;

	public static EGLContext	eglContext	  = null;
	public static boolean isGlOnDestory     = false;
	public static boolean isGlOnCreate     = true;
	public static NotificationManager notificationManager;
	public static ShowGpsDialog showGpsDialog ;

	/**
	 * The value is in seconds, so 300 means one request every five minutes.
	 */
	public static int navi_timer_time_interval=300;//300秒获取一次。

	public static boolean isMap = true;
	public static boolean isSubway = false;
	public static Thread   timerThread;
	public static Timer timer;

	public static boolean isRestoreMainMap = false;
	public static boolean isFromMenu=true;
	/**
	 * onCreate replaces this instance with a new HandlerThread of the same name and starts that
	 * one, so code reading the field after onCreate gets the started thread.
	 */
	public static HandlerThread		msgloopthread    		= new HandlerThread("zorrogps-thread");

	public static boolean isPositionSuccess = false;
	/**
	 * is be unziping the base map package
	 */
	public static boolean isBasePckageUnZiping    = false;
	/**
	 * determine whether need to present the exit dialog. when press quit application
	 */
	public static boolean		isExist			= true;

	public static boolean		isOpenHelp		= false;

    public static CusGLSurfaceView	mGLSurfaceview = null;
    public static CTopWnd			m_topWnd	   = null;
    public static	XMPPConnection xmppConnection  = null;
    public static boolean bAutoDownloaded = false;
    public static boolean bMapActivityAutoDownload = false;
    public static String packageName;
    public static boolean isChangeSystemConfigu = false;
   
    /**
     * This list and the three download lists below are never assigned in this class, so they stay
     * null until other code sets them.
     */
    public static	List<DownloadInfo>	downloadingList;//正在下载
    public static	List<DownloadInfo>	waittingList;//队列成员，带下载
    public static	List<DownloadInfo>	downloadQueue;//状态为暂停或者等待的成员
    public static	List<AutoDownloadTask>	downloadFailedList;//下载失败
    public static WordCity allWordCity;
    /**
     * Unlike the city download lists, the continent lists start as empty LinkedLists, so callers
     * can add to them at once.
     */
    public static	List<ContinentDownloadInfo>	continentDownloadingList = new LinkedList<>();//正在下载
    public static	List<ContinentDownloadInfo>	continentList = new LinkedList<>();
    public static	boolean   bottom0Tip = true;
    public static	boolean   bottom1Tip = true;
    public static	boolean   bottom2Tip = true;
    public static	boolean   bottom3Tip = true;
    public static com.lidroid.xutils.BitmapUtils userBitMapUtils;
    public static AppJumpInfoBean jumpInfoBean;
    public static ReviewJumpBean reviewJumpBean;
    
    public static	boolean   isbeTTSAutodownload = false;
    public static	boolean	isMobileDownload = false;
    public static	List<NewMapDownloadActivity.MapVersionInfo>	mapVersion = new LinkedList<>();
    public static	boolean isCheckVersion = true;
    public static ApkVersionInfo apkVersionInfo;
    /**
     * mainHandler posts to the UI thread, while serviceHandler and zorroHandler run work on their
     * own HandlerThreads; all three are null until onCreate assigns them.
     */
    public static Handler		   mainHandler;
    public static Handler		   serviceHandler;
    public static HandlerThread	   servicethread;
    public static Handler			zorroHandler;	
    public static	String cropheaderName;
    
    public static HttpUtils downloadAvtarUtils;
    public static HttpHandler handleName;
    public static HttpHandler downloadHandler;//新的下载管理类
    public static HttpHandler ttsHandler;
    public static HttpHandler continentHandler;
    public static NotificationManager ttsNotificationManager ;
    public static List<DownloadInfo>	ttsDownloadQueue;//状态为暂停或者等待的成员
    public static List<DownloadInfo>	ttsWaittingList;//队列成员，带下载
    public static List<DownloadInfo>	ttsDownloadingList;//正在下载
    public static HttpHandler updateApkHandler;
    public static String roomJid;
    public static String roomName;
	public static int chatType ;
	public static List<MomentBean> momentBeanList;
    public static String realTimeNickName;
    public static long realTimeLocId;
    public static String realTimeLocType;
    public static ECabOrderBean mECabOrderBean;

	public static boolean bFixLocationInParis = false;
	
	/** Is all key supported by the play service using billing v.3 ? */
	public static boolean				mIsSupportedBillingV3 			= false;
	public static IabHelper				mIabHelper						= null;
	public static List<Integer>			deleteMapList 					= new LinkedList<>();
	public static boolean				isBackgroud						= false;
	public static boolean				isChangeStoragePosition			= false;
	public static boolean				isExperienceChanged				= false;

	public static PowerManager localPowerManager;
	public static PowerManager.WakeLock localWakeLock;

	public static MediaPlayer mediaPlayer;
	public static ExecutorService scheduledExecutorService;
	public static int dayTime;
	public static int nightTime;
	public static boolean isAndroidTTSAvailable;
	public static boolean isGetWorldCallcenter;

	public static boolean threadFlag = true;
	public static long driverTime = 0L;
	public static int taxiDistance = 0;
	public static boolean isTaxiDriving = false;
	public static double dLati = 0.0;
	public static double dLongi = 0.0;
	public static HashMap<Long, String> backMap = new HashMap<>();
	public static boolean isRecyclerViewClcik = false;
	public static boolean isChatListViewClick = false;
	public static long scrollXDistance = -1L;
	public static boolean isRegistTranslate = false;

	public static List<Long> userIds = new ArrayList<>();
	public static long informationTTSPlayId = 0;

	public static boolean isHaveFriendsAdded = false;

	public static boolean isContinentDownloading = false;//标志是否正在大陆地图压缩，处于压缩状态，不能下载地图
	public static boolean isDeleteMap = false;
	public static boolean isAlreadyStart = false;
	public static boolean isPositionChanged = false;//用来判断再获取到路线道路信息时，是否需要重新规划路径  

	/**
	 * Carries the success and failure outcomes of a translation key request; nothing in this class
	 * implements or calls it.
	 */
	public interface TranslationkeyCallback{
		void getSuccess();
		void getFailure();
	}
	
	/**
	 * Instance field with a plain getter and setter, starting at 0; unlike the static fields it
	 * belongs to the Application object.
	 */
	private int unit = 0;
	
	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	private static SynoriaApplication mInstance;

	/**
	 * Setting mInstance here makes getInstance return this object even before onCreate runs, and
	 * currState starts again at 0.
	 */
	public SynoriaApplication()
	{
		mInstance  = this;
		currState = 0;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Returns null only if called before the Application object has been constructed.
	 */
	public static SynoriaApplication getInstance()
	{
		return mInstance;	
	} 

	@Override
	public void onCreate() {
		super.onCreate();

		String serverCertificate = "-----BEGIN CERTIFICATE-----\n" +
				"MIIEIDCCA4mgAwIBAgIEBr+PhzANBgkqhkiG9w0BAQsFADCCAUAxCzAJBgNVBAYTAkNOMRAwDgYD\n" +
				"VQQIEwdCZWlqaW5nMRAwDgYDVQQHEwdCZWlqaW5nMRQwEgYDVQQKEwtqaW5nY2FpbHZ0dTEUMBIG\n" +
				"A1UECxMLamluZ2NhaWx2dHUxITAfBgNVBAMTGHB1cmNoYXNlLmppbmdjYWlsdnR1Lm9yZzEgMB4G\n" +
				"A1UEAxMXcGFydG5lci5qaW5nY2lhbHZ0dS5vcmcxHjAcBgNVBAMTFWZ0cGV1LmppbmdjYWlsdnR1\n" +
				"Lm9yZzEeMBwGA1UEAxMVZnRwY24uamluZ2NhaWx2dHUub3JnMRwwGgYDVQQDExNmdHAuamluZ2Nh\n" +
				"aWx2dHUub3JnMR8wHQYDVQQDExZzb2NpYWwuamluZ2NhaWx2dHUub3JnMR0wGwYDVQQDExR0YXhp\n" +
				"LmppbmdjYWlsdnR1Lm9yZzAgFw0xNzAxMDIwODQ5MTJaGA8yMTE2MTIwOTA4NDkxMlowggFAMQsw\n" +
				"CQYDVQQGEwJDTjEQMA4GA1UECBMHQmVpamluZzEQMA4GA1UEBxMHQmVpamluZzEUMBIGA1UEChML\n" +
				"amluZ2NhaWx2dHUxFDASBgNVBAsTC2ppbmdjYWlsdnR1MSEwHwYDVQQDExhwdXJjaGFzZS5qaW5n\n" +
				"Y2FpbHZ0dS5vcmcxIDAeBgNVBAMTF3BhcnRuZXIuamluZ2NpYWx2dHUub3JnMR4wHAYDVQQDExVm\n" +
				"dHBldS5qaW5nY2FpbHZ0dS5vcmcxHjAcBgNVBAMTFWZ0cGNuLmppbmdjYWlsdnR1Lm9yZzEcMBoG\n" +
				"A1UEAxMTZnRwLmppbmdjYWlsdnR1Lm9yZzEfMB0GA1UEAxMWc29jaWFsLmppbmdjYWlsdnR1Lm9y\n" +
				"ZzEdMBsGA1UEAxMUdGF4aS5qaW5nY2FpbHZ0dS5vcmcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJ\n" +
				"AoGBAOwS1Sius5yjYngOBlYvBD7zkwok7WypQiXY8zgmxMsBgjQ5g5SlLbq5NL3PBFyUxQCCfvIc\n" +
				"VaHjdkcn8BbdT4dPQcy11GNJIaAthiBU0aZesjHV6eQPRIbEKhE1we4MNTHKuOP9i2hJdqfKu6N6\n" +
				"HFRN5mpgJcgtsY+2XaNfdNBXAgMBAAGjITAfMB0GA1UdDgQWBBSSDwCIeSQWfxvDnABgCusJVejS\n" +
				"ITANBgkqhkiG9w0BAQsFAAOBgQBKCo3PDF4mO13JKEMsjNPzIaOgpbWcHo3FkQedfJjjJaF/fjiv\n" +
				"Kkeeq2LJq3Z+7+Lu6zyFl20nNtrfS+idAUIVGvwkka/vsOBNxgjh1n/rYKxqpl+432XipIMvN3CN\n" +
				"ITANBgkqhkiG9w0BAQsFAAOBgQBKCo3PDF4mO13JKEMsjNPzIaOgpbWcHo3FkQedfJjjJaF/fjiv\n" +
				"wNKSht/WuZOlSofMXfuxR/9z6K6Dx9I6GPJlZ3PNBfS9GQ==\n" +
				"-----END CERTIFICATE-----" ;

		// The PEM text is written as UTF-8 into an okio Buffer and read back as the single
		// certificate stream; the two null arguments give no client key store and no password.
		HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(new InputStream[]{new Buffer().writeUtf8(serverCertificate).inputStream()}, null, null);
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.sslSocketFactory(sslParams.sSLSocketFactory,sslParams.trustManager)
				.build();
		// Registers this client globally with OkHttpUtils, so requests sent through that library
		// after this point use the custom SSL socket factory.
		OkHttpUtils.initClient(okHttpClient);

		// The translation id is stored before getTranslationkey is called with the same context.
		CommonSettingUtil.getInstance(this).setTranslationId("YOUR_TRANSLATION_APP_ID");

		TranslateTools.getTranslationkey(this);

		// The view is created once with the application context, so it can outlive any one
		// activity and be handed out again through getSurfaceView.
		mGLSurfaceview = new CusGLSurfaceView(this);
		m_topWnd	   = new CTopWnd();	   	
		msgloopthread  = new HandlerThread("zorrogps-thread");
		// The thread must be started before getLooper, which blocks until the thread has made its
		// Looper; without start the next line would not get a looper.
		msgloopthread.start();
		zorroHandler   = new Handler(msgloopthread.getLooper());
		mainHandler = new Handler(Looper.getMainLooper());

		// A second worker thread with its own queue keeps service work apart from the queue of
		// zorroHandler.
		servicethread = new HandlerThread("service-thread");
		servicethread.start();
		serviceHandler = new Handler(servicethread.getLooper());

		// Assigns the same instance again, as the constructor already did.
		mInstance = this;
		// ACTION_TIME_TICK is broadcast once a minute and reaches only receivers registered in
		// code, so this receiver is registered here on the Application context, where it stays for
		// the life of the process.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);

		StartServiceReciver TimeReciver = new StartServiceReciver();

		registerReceiver(TimeReciver, filter);

		try { // Samsung devices: initialise the clipboard UI manager with the application context
			// Each reflection failure is caught and printed, so startup goes on when the class or
			// method is missing.
			Class<?> cls = Class.forName("android.sec.clipboard.ClipboardUIManager");
			Method m = cls.getDeclaredMethod("getInstance", Context.class);
			m.setAccessible(true);m.invoke(null, this);
		} catch (ClassNotFoundException e) {e.printStackTrace();} catch (NoSuchMethodException e) {e.printStackTrace();
		} catch (IllegalAccessException e) { e.printStackTrace();} catch (InvocationTargetException e) {e.printStackTrace();}


		// Fresco helper setup runs last, after the HTTP client, threads and receiver are in place.
		Phoenix.init(this);
	}



	/**
	 * Get the current map OPENGL surfaceview, detached from any previous parent.
	 */
	public	CusGLSurfaceView getSurfaceView()
	{
		// A View can have only one parent, and adding it to a new layout while it is still
		// attached throws IllegalStateException, so the view is first removed from any current
		// parent.
		ViewParent parent = mGLSurfaceview.getParent();
		if(parent != null)
			((ViewGroup)parent).removeView(mGLSurfaceview);
		return mGLSurfaceview;
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The flag records that the system configuration changed, and Tools.setLanguage then
		// applies the app language again to the instance.
		isChangeSystemConfigu = true;
		Tools.setLanguage(getInstance(), true, false);
	}


	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level)
	{	
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI is out of view, and only
		// that level sets the flag; other levels leave it unchanged, and nothing in this class
		// sets it back to false.
		if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
		{
			isBackgroud = true;
		}

	}

}
