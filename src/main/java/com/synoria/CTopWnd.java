package com.synoria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.common.jnibean.SearchCenterAndCity;
import com.synoria.bean.GuidanceInfoBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.MapPackageInfoBean;
import com.synoria.bean.POIDetailBookInfoBean;
import com.synoria.bean.POIDetailInfoBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.bean.SubwayStationItemBean;
import com.synoria.bean.TripPoiInfoBean;
import com.synoria.jnibean.AdminInfo;
import com.synoria.jnibean.BrandPoiTypes;
import com.synoria.jnibean.PoiIdPosBean;
import com.synoria.jnibean.PoiPriceBean;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.jnibean.TravelBookDetailBean;
import com.synoria.map.AppVersionInfo;
import com.synoria.map.MapActivity;
import com.synoria.map.TripMainActivity;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Plain stand-in for the Java face of the native map engine, which is not part of this build.
 * Setters keep their values and the getters give them back; queries the engine answered from its
 * map data answer empty (empty arrays, null where the callers check for null, 0, ""); nothing is
 * drawn. The installed map packages and the expiry values are kept in shared preferences, as the
 * engine kept them on disk. initNavSystem does the program's part of the engine start: it opens
 * the home screen and hands the launch's intent on.
 *
 * Positions are Mercator x/y as everywhere in the app. Position style 1 makes the map follow the
 * car (GPS) position, style 2 leaves it where it was put.
 */
public class CTopWnd {
	private static final String PREFS = "map_engine";
	private static final String KEY_PACKAGES = "packages";
	private static final String KEY_EXPIRE = "expire_";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static final Object lock = new Object();

	// map view
	private static float mPosX, mPosY;
	private static float mCarX, mCarY;
	private static boolean mCarValid;
	private static int mPosStyle = 1;
	private static float mLevel = 6;
	private static float mAngle;
	private static int mMode;
	private static int mCompassMode;
	private static float mCenterRatioX = 0.5f, mCenterRatioY = 0.5f;
	private static int mMapViewStyle;
	private static boolean mSubway;

	// search
	private static float mSearchCenterX, mSearchCenterY;
	private static float mCurAdminX, mCurAdminY;
	private static float mLastNearbyRange;
	private static int mSearchedPoiId = -1;
	private static int mPoiShowType = -1;

	// flags on the map: type -> {x, y}, and the types shown
	private static final Map<Integer, float[]> mFlags = new HashMap<Integer, float[]>();
	private static final Set<Integer> mValidFlags = new HashSet<Integer>();

	// routing
	private static final Map<String, Integer> mPathOptions = new HashMap<String, Integer>();
	private static final Map<Integer, float[]> mRoutePoints = new HashMap<Integer, float[]>();
	private static boolean mRecalculateAllowed;
	private static boolean mNaviSimu;

	// settings and user
	private static final Map<Integer, Integer> mPrefs = new HashMap<Integer, Integer>();
	private static int mUserId;
	private static final Map<Long, Integer> mBoobuzStates = new HashMap<Long, Integer>();

	// installed map packages, loaded from the preferences on first use
	private static TreeSet<Integer> mPackages;

	// instance state
	private AppVersionInfo mAppVerInfo;
	private int mScreenWidth, mScreenHeight;
	private int mRealDpi;
	private boolean mSynoriaActivity;

	public CTopWnd() {
	}

	private static SharedPreferences prefs() {
		Context context = SynoriaApplication.getInstance();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static MPoint point(float x, float y) {
		MPoint p = new MPoint();
		p.x = x;
		p.y = y;
		return p;
	}

	// ---------------------------------------------------------------- start, quit, licence

	/**
	 * The engine's start: opens the home screen and then the screen the launch asked for.
	 * realIntent's own target is used when isSetJumpClass is set (or the intent names one);
	 * otherwise it carries the map screen's extras and goes to MapActivity. Without one, a jump
	 * handed over by another app is carried out. The splash screen is closed.
	 */
	public void initNavSystem(Activity activity, Intent realIntent, boolean isSetJumpClass) {
		SynoriaApplication.isAlreadyStart = true;
		com.synoria.utils.Constant.bInitNavSystem = true;
		activity.startActivity(new Intent(activity, TripMainActivity.class));
		if (realIntent != null) {
			if (!isSetJumpClass && realIntent.getComponent() == null) {
				realIntent.setClass(activity, MapActivity.class);
			}
			activity.startActivity(realIntent);
		} else if (SynoriaApplication.jumpInfoBean != null && SynoriaApplication.jumpInfoBean.getAction() != null) {
			JumpUtils.jump2OtherPage(activity);
		}
		activity.finish();
	}

	public void QuitApplication() {
		SynoriaApplication.isAlreadyStart = false;
		com.synoria.utils.Constant.bInitNavSystem = false;
		mNaviSimu = false;
	}

	public void SetAppVerInfo(AppVersionInfo appVerInfo) {
		mAppVerInfo = appVerInfo;
	}

	public void SetSynoriaActivity() {
		mSynoriaActivity = true;
	}

	public void SetScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public void SetRealDPI(int dpi) {
		mRealDpi = dpi;
	}

	/**
	 * Stored expiry of kind 0 (navigation) or 1 (traffic info); 0 when none was set, as on a fresh
	 * install.
	 */
	public long JavaGetExpireValue(int kind) {
		SharedPreferences sp = prefs();
		return sp == null ? 0 : sp.getLong(KEY_EXPIRE + kind, 0);
	}

	/**
	 * Keeps an expiry value of the given kind, as received from the expiry server.
	 */
	public void JavaSetExpireValue(int kind, long value) {
		SharedPreferences sp = prefs();
		if (sp != null) {
			sp.edit().putLong(KEY_EXPIRE + kind, value).commit();
		}
	}

	/**
	 * Days left until the navigation expiry (kind 0, milliseconds since 1970); 0 when none is set
	 * or it has passed.
	 */
	public static int GetExpireDays() {
		SharedPreferences sp = prefs();
		long expiry = sp == null ? 0 : sp.getLong(KEY_EXPIRE + 0, 0);
		if (expiry <= 0) {
			return 0;
		}
		long left = expiry - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) (left / DAY_MS);
	}

	/**
	 * A stable id of this device: ANDROID_ID, or else an id made once and kept.
	 */
	public static String getDeviceIDOrSdCardID(Activity activity, boolean isCnSdCardVer) {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		id = sp.getString(KEY_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	// ---------------------------------------------------------------- map packages

	private static TreeSet<Integer> packages() {
		if (mPackages == null) {
			mPackages = new TreeSet<Integer>();
			SharedPreferences sp = prefs();
			if (sp != null) {
				for (String s : sp.getStringSet(KEY_PACKAGES, new HashSet<String>())) {
					try {
						mPackages.add(Integer.valueOf(s));
					} catch (NumberFormatException e) {
						// skip a damaged entry
					}
				}
			}
		}
		return mPackages;
	}

	/**
	 * Records that map package packageId was installed (add) or removed. 0 is the base package.
	 */
	public static void AddRemovePackage(int packageId, boolean add) {
		synchronized (lock) {
			TreeSet<Integer> set = packages();
			boolean changed = add ? set.add(packageId) : set.remove(packageId);
			SharedPreferences sp = prefs();
			if (changed && sp != null) {
				Set<String> ids = new HashSet<String>();
				for (Integer id : set) {
					ids.add(String.valueOf(id));
				}
				sp.edit().putStringSet(KEY_PACKAGES, ids).commit();
			}
		}
	}

	/**
	 * Ids of the installed map packages, in ascending order.
	 */
	public static ArrayList<Integer> GetInstalledPackages() {
		synchronized (lock) {
			return new ArrayList<Integer>(packages());
		}
	}

	public static boolean IsPackageInstalled(int packageId) {
		synchronized (lock) {
			return packages().contains(packageId);
		}
	}

	/**
	 * Package under the map center; 0 (none) as no package data is read.
	 */
	public static int GetMapCenterPackageId() {
		return 0;
	}

	public static int GetPackageIdByPt(float x, float y) {
		return 0;
	}

	/**
	 * Center of a package; with no package data the map stays where it is.
	 */
	public static MPoint GetPackageCenterPt(int packageId) {
		return GetPosition();
	}

	public static MapPackageInfoBean[] SearchPackageByKeyword(String keyword) {
		return new MapPackageInfoBean[0];
	}

	// ---------------------------------------------------------------- map view

	public static void SetPosition(float x, float y) {
		mPosX = x;
		mPosY = y;
	}

	public static MPoint GetPosition() {
		return point(mPosX, mPosY);
	}

	public static MPoint GetCarPosition() {
		return point(mCarX, mCarY);
	}

	/**
	 * A GPS fix (or a stored one): it becomes the car position, and the map follows it in
	 * position style 1.
	 */
	public static void SetSaveGPSData(boolean bValid, long lTime, int nSatellites, float fSpeed, float fDirection,
			float fAltitude, float x, float y, boolean bSave, boolean bSimulate, int nSource) {
		mCarX = x;
		mCarY = y;
		mCarValid = bValid;
		if (mPosStyle == 1) {
			SetPosition(x, y);
		}
	}

	public static void SetPosStyle(int posStyle) {
		mPosStyle = posStyle;
		if (posStyle == 1 && mCarValid) {
			SetPosition(mCarX, mCarY);
		}
	}

	public static int GetPosStyle() {
		return mPosStyle;
	}

	public static void SetLevel(float level) {
		mLevel = level;
	}

	public static float GetLevel() {
		return mLevel;
	}

	/**
	 * @param angle map rotation in radians
	 */
	public static void SetAngle(float angle) {
		mAngle = angle;
	}

	public static float GetAngle() {
		return mAngle;
	}

	/**
	 * @param mode 0 2D, 1 3D
	 */
	public static void SetMode(int mode) {
		mMode = mode;
	}

	public static void SetCompassMode(int compassMode) {
		mCompassMode = compassMode;
	}

	public static void SetCenterRatio(float ratioX, float ratioY) {
		mCenterRatioX = ratioX;
		mCenterRatioY = ratioY;
	}

	public static void OnMapViewStyleChanged(int style) {
		mMapViewStyle = style;
	}

	public static void DisableSubway() {
		mSubway = false;
	}

	/**
	 * Applies the view settings; nothing is drawn.
	 */
	public static void Apply() {
	}

	/**
	 * Redraws the map; nothing is drawn.
	 */
	public void JavaUpdate(int type) {
	}

	public static void SetFlagPosition(int flagType, float x, float y) {
		synchronized (lock) {
			mFlags.put(flagType, new float[]{x, y});
		}
	}

	public static void SetFlagValid(int flagType, boolean valid) {
		synchronized (lock) {
			if (valid) {
				mValidFlags.add(flagType);
			} else {
				mValidFlags.remove(flagType);
			}
		}
	}

	public static void RemoveAllFlags() {
		synchronized (lock) {
			mFlags.clear();
			mValidFlags.clear();
		}
	}

	public static void SetSearchedPoiId(int poiId) {
		mSearchedPoiId = poiId;
	}

	public static void SetPoiShowType(int showType) {
		mPoiShowType = showType;
	}

	public static void ShowMultiPOIonMap(PoiIdPosBean[] pois, boolean bSort, boolean bCanNext) {
	}

	public static void ShowTripOnMap(int[] poiIds) {
	}

	public static void ShowRoadViewByIndex(int index) {
	}

	// ---------------------------------------------------------------- settings

	/**
	 * Keeps a map setting (e.g. 4 local names, 6 moments, 7 boobuz on the map).
	 */
	public static void setPrefValue(int key, int value, boolean isReload) {
		synchronized (lock) {
			mPrefs.put(key, value);
		}
	}

	public static int getPrefValue(int key) {
		synchronized (lock) {
			Integer value = mPrefs.get(key);
			return value == null ? 0 : value;
		}
	}

	public static void SetUserId(int userId) {
		mUserId = userId;
	}

	public static void ModifyMyselfBoobuz(long userId, int state) {
		synchronized (lock) {
			mBoobuzStates.put(userId, state);
		}
	}

	/**
	 * The engine's voice guidance; there is none, so it is never speaking.
	 */
	public boolean JavaIsSpeaking() {
		return false;
	}

	// ---------------------------------------------------------------- routing

	public static void SetPathOption(int transport, int option, int value) {
		synchronized (lock) {
			mPathOptions.put(transport + ":" + option, value);
		}
	}

	/**
	 * @param type 0 start, 1 destination
	 */
	public static void ProcessClickForRoutePlan(int type, float x, float y, int poiId) {
		synchronized (lock) {
			mRoutePoints.put(type, new float[]{x, y});
		}
	}

	public static void ProcessSubwayClickForRoutePlan(int routeIndex, int clickPosition) {
	}

	public static void CalculatePath(float x, float y, int poiId, int transport) {
		synchronized (lock) {
			mRoutePoints.put(1, new float[]{x, y});
		}
	}

	public static boolean IsPathCalcSupported(float x, float y) {
		return false;
	}

	public static void SetLevelCenterForRouteplan() {
	}

	public static void SetRecalculateAllowed(boolean allowed) {
		mRecalculateAllowed = allowed;
	}

	public static void ShowNavigationPath() {
	}

	public static void OnNaviSimu(boolean start, boolean bSimulate) {
		mNaviSimu = start;
	}

	public static void ExitNaviSimu(boolean bExit) {
		mNaviSimu = false;
	}

	/**
	 * No path is calculated: 0 meters.
	 */
	public static int GetPathDistance() {
		return 0;
	}

	public static int GetPathTime() {
		return 0;
	}

	public static int GetCurrentPathIndex() {
		return 0;
	}

	/**
	 * Remaining distance and time of the guidance, -1 as none is running.
	 */
	public static GuidanceInfoBean GetGuidanceInfo() {
		GuidanceInfoBean info = new GuidanceInfoBean();
		info.nRemainDis = -1;
		info.nRemainTime = -1;
		return info;
	}

	// ---------------------------------------------------------------- search

	public static void SetSearchCenter(float x, float y) {
		mSearchCenterX = x;
		mSearchCenterY = y;
	}

	public static void SetCurAdmin(float x, float y) {
		mCurAdminX = x;
		mCurAdminY = y;
	}

	public static String GetSearchCenterName() {
		return "";
	}

	public static SearchCenterAndCity GetSearchCenterAndCity() {
		return new SearchCenterAndCity();
	}

	public static AdminInfo[] GetAdminLevels() {
		return new AdminInfo[0];
	}

	public static int GetCityIdByPosition(float x, float y) {
		return 0;
	}

	public static boolean IsShowLocalAddressBtn() {
		return false;
	}

	public static boolean IsTaxiAvailable() {
		return false;
	}

	public static SearchResultItem[] Search(String keyword, boolean bDynamic, boolean bTrip, int type) {
		return new SearchResultItem[0];
	}

	public static SearchResultItem[] ComplementarySearch(String keyword, boolean bDynamic, int resultIndex, boolean bTrip) {
		return new SearchResultItem[0];
	}

	public static boolean HasResultInLastSearch() {
		return false;
	}

	public static void StopSearch() {
	}

	public static void ResetSearchState() {
	}

	public static RecommendPOIBean[] SearchRecommendPOIsByCategory(int category, String keyword) {
		return new RecommendPOIBean[0];
	}

	public static SubwayStationItemBean[] GetSubwayStations() {
		return new SubwayStationItemBean[0];
	}

	public static SubwayStationItemBean[] SearchSubwayStation(String keyword) {
		return new SubwayStationItemBean[0];
	}

	public static int[] GetPoiTypesByCategory(int category) {
		return new int[0];
	}

	public static BrandPoiTypes[] GetBrandPoiTypes() {
		return new BrandPoiTypes[0];
	}

	public static RecommendPOIBean[] GetPOINearbyInfo(int poiId, float x, float y, int type) {
		return new RecommendPOIBean[0];
	}

	/**
	 * Nearby POIs of a type; the range searched is kept for GetLastNearbySearchRange.
	 */
	public static RecommendPOIBean[] GetRecommendPOIsByType(int type, float x, float y, float range) {
		mLastNearbyRange = range;
		return new RecommendPOIBean[0];
	}

	public static float GetLastNearbySearchRange() {
		return mLastNearbyRange;
	}

	public static RecommendPOIBean[] GetRecommendPOIsByTypeSorted(int type, int sortType, int begin, int end, int adminId) {
		return new RecommendPOIBean[0];
	}

	public static RecommendPOIBean[] GetBriefRecommendPOIsByType(int type) {
		return new RecommendPOIBean[0];
	}

	public static RecommendPOIBean[] GetRecommendPOIsByOriginalId(long[] originIds) {
		return new RecommendPOIBean[0];
	}

	public static RecommendPOIBean[] GetRecommendInfoByPoiIds(int[] poiIds) {
		return new RecommendPOIBean[0];
	}

	public static RecommendPOIBean[] GetTravelbookById(int id) {
		return new RecommendPOIBean[0];
	}

	public static RecommendPOIBean[] GetTripById(int id) {
		return new RecommendPOIBean[0];
	}

	public static RecommendPOIBean[] GetTravelbookByPageType(int pageType) {
		return new RecommendPOIBean[0];
	}

	// ---------------------------------------------------------------- POI data

	/**
	 * Local POI id matching a stored POI; 0 when there is no local match.
	 */
	public static int GetPoiIDByStaticInfo(StaticPOIInfo info) {
		return 0;
	}

	public static int GetPoiIdByOnLineId(int onlineId) {
		return 0;
	}

	public static StaticPOIInfo GetStaticInfoByPoiID(int poiId) {
		return null;
	}

	public static TripPoiInfoBean GetTourPoiDescById(int poiId) {
		return null;
	}

	public static TravelBookDetailBean GetTravelbookDetailInfoById(int poiId) {
		return null;
	}

	public static POIDetailInfoBean GetPoiDetailById(int poiId, float x, float y, int type, int origPoiType,
			long onlinePoiId, int nextPoiId) {
		return null;
	}

	public static POIDetailBookInfoBean[] GetProducts(int poiId, int origPoiType, int recommendedType) {
		return new POIDetailBookInfoBean[0];
	}

	public static PoiPriceBean GetAttractionPriceByPoiId(int poiId) {
		return null;
	}

	public static SearchResultItem GetBoobuzInfoByUserId(long userId) {
		return null;
	}

	public static byte[] GetPoiTTSIntroById(int poiId) {
		return null;
	}

	public static String GetAddressByPosition(float x, float y) {
		return "";
	}

	/**
	 * Address as stored with an order or a moment; it is shown as stored.
	 */
	public static String GetAddressFromDBstr(String dbStr) {
		return dbStr == null ? "" : dbStr;
	}

	public static String GetAddressFromDBstrWithPos(String dbStr, float x, float y) {
		return dbStr;
	}

	/**
	 * Server replies pass through here before they are parsed; they come in plain order already.
	 */
	public static String RevertJSONPhotoSequence(String json) {
		return json;
	}

	/**
	 * The engine's own server connection is not present: no reply.
	 */
	public static String DirectSocketFunction(int function, String param) {
		return null;
	}
}
