/*
 * Stores the app's settings and the signed-in user's details as typed key-value pairs through the
 * PreferenceUtil base class, in the preference store named by SP_NAME, using the application
 * instance as context. Most methods come in put/get pairs on one fixed key, and each getter passes
 * the value returned when that key was never written. Several keys are built from the stored user
 * id, so those values follow whichever id is saved when the call runs. restoreSP rewrites a chosen
 * set of defaults, posting part of the work to zorroHandler with matching CTopWnd.setPrefValue
 * calls. Counters such as miles, run time, run count and map-expired tips read the current value
 * and write back the sum.
 */
package com.synoria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.common.file.FileUtil;
import com.synoria.CTopWnd;
import com.synoria.db.UserOperDb;
import com.synoria.taxi.bean.UserInfoBean;

import java.io.IOException;

/**
 * Accessors share a single store, whether reached through getInstance or a separately constructed
 * object, because every instance opens the same SP_NAME.
 */
public class SettingUtil extends PreferenceUtil {
	
	/**
	 * Store name handed to the base class; changing it points every accessor at a different, empty
	 * store, so previously saved values would read as their defaults.
	 */
	private static final String SP_NAME = "com.synoria";
	
	private static SettingUtil instance;
/**
 * Creates the shared instance on first call and returns that same object on later calls.
 */
public static SettingUtil getInstance()
{
	if(instance == null)
	{
		instance = new SettingUtil();
	}
	return instance;
}
	/**
	 * Public, so callers may also build their own instances; they read and write the same keys as
	 * the singleton.
	 */
	public SettingUtil() {
		super(SP_NAME);
	}
	
	@Override
	protected Context getAppContext() {
		return SynoriaApplication.getInstance();
	}

	/**
	 * 清除
	 * */
	public void clear(){
		// Removes every key in this store, including userId and the per-user keys, so getUserId
		// returns -1 afterwards; commit writes synchronously before returning.
		SharedPreferences.Editor localEditor = edit();
		localEditor.clear().commit();
	}
	
	
	
	/**
	 *  恢复设置的数据
	 * */
	public void restoreSP(){
		// Resets display, route-plan and feature-state keys to fixed defaults; login data such as
		// userId, mobile and loginId are left untouched.
		saveLightColumnState(true);
		saveSnapshotTrafficshotShowState(true);
		saveWifiAutoState(true);
		setIsShowWelcomePage(true);
		setIs4GLiveFuncOpen(true);
		setIsShowPedPos(true);
		setIsShowTaxiPos(true);
		// The Runnable runs later on zorroHandler, so when restoreSP returns, the keys it writes
		// may still hold their old values while the route options below are already reset.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				saveRoadShowState(true);
				saveTourTvbState(false);
				// Each saved boolean is mirrored to CTopWnd right after it: false is sent as 0 and
				// true as 1, with the first argument selecting the entry.
				CTopWnd.setPrefValue(3, 0, false);
				saveTaxiPathTvbState(false);
				CTopWnd.setPrefValue(8, 0, false);
				saveShowLocalNameState(false);
				CTopWnd.setPrefValue(4, 0, false);
				
				setIsShowNaviGuide(true);
				CTopWnd.setPrefValue(5, 1, false);
				setIsShowSnapshort(true);
				CTopWnd.setPrefValue(6, 1, false);
				setIsShowBoobuz(true);
				CTopWnd.setPrefValue(7, 1, false);
				setIsShowHelicopter(true);
				CTopWnd.setPrefValue(9, 1, false);
			}
		});
		// The option name is the preference key itself, so these strings must match exactly what
		// getRoutePlanOption is later called with.
		saveRoutePlanOption("PATHOPT_EXPRESS",1);
		saveRoutePlanOption("PATHOPT_EXPRESS_MOTO",1);
		saveRoutePlanOption("PATHOPT_HIGHWAY",0);
		saveRoutePlanOption("PATHOPT_HIGHWAY_MOTO",0);
		saveRoutePlanOption("PATHOPT_TOLL",0);
		saveRoutePlanOption("PATHOPT_TOLL_MOTO",0);
		saveRoutePlanOption("PATHOPT_TURN",1);
		saveRoutePlanOption("PATHOPT_TURN_MOTO",1);
		saveRoutePlanOption("PATHOPT_FERRY",0);
		saveRoutePlanOption("PATHOPT_FERRY_MOTO",0);
		saveRoutePlanOption("PATHOPT_PAVE",1);
		saveRoutePlanOption("PATHOPT_PAVE_MOTO",1);
		
		saveRoutePlanOption("PATHOPT_TURN_BICYCLE",1);
		saveRoutePlanOption("PATHOPT_BICYCLE_DIRECTION",0);
		
		saveRoutePlanOption("PATHOPT_PEDESTRIAN",0);
		
		saveRoutePlanOption("PATHOPT_PUB_MRTRO",0);
		saveRoutePlanOption("PATHOPT_PUB_TRAM",0);
		saveRoutePlanOption("PATHOPT_PUB_BUS",0);
		saveRoutePlanOption("PATHOPT_PUB_TRAIN",0);
		
		// These integer states go back to 0, which is also each getter's default, so afterwards
		// they read as if never set.
		this.setVirtual3DState(0);
		this.setCityVirtualState(0);
		this.setShareAppTimes(0);
		this.setAppRegistState(0);
		
		this.setPublicTransportState(0);
		this.setMetroState(0);
		this.setDownLoadMapState(0);
	}

	
	public int getTransSpecies(){
		return getInt("transSpecies", 0);
	}
	
	public void saveTransSpecies(int species){
		putInt("transSpecies", species);
	}
	
	public void saveRoadShowState(boolean isShow){
		putBool("roadShowState", isShow);
	}
	
	public boolean getRoadShowState(){
		return getBool("roadShowState", true);
	}
	
	public void saveSnapshotTrafficshotShowState(boolean isShow){
		putBool("snapshotTrafficshotShowState", isShow);
	}
	
	public boolean getSnapshotTrafficshotShowState(){
		return getBool("snapshotTrafficshotShowState", true);
		
	}
	
	public void saveWifiAutoState(boolean isAuto){
		putBool("isWifiAuto", isAuto);
	}
	
	public boolean isWifiAutoState(){
		return getBool("isWifiAuto", true);
		
	}
	
	public void saveLightColumnState(boolean isState){
		putBool("lightColumnState", isState);
	}
	
	public boolean getLightColumnState(){
		return getBool("lightColumnState", true);
	}
	
	public void saveThemeValue(int pos)
	{
		putInt("theme_selected", pos);
	}
	
	public int getThemeValue()
	{
		// Unlike most integer keys here, the default theme position is 1, not 0.
		return getInt("theme_selected", 1);
	}
	
	public void saveLanguage(int pos)
	{
		putInt("language", pos);
	}
	
	public int  getLanguage()
	{
		// -1 marks "no language chosen yet", which callers can tell apart from position 0.
		return getInt("language", -1);
	}
	
	public void saveCurrency(int pos)
	{
		putInt("currency", pos);
	}
	
	public int  getCurrency()
	{
		// -1 means no currency has been saved, as distinct from position 0.
		return getInt("currency", -1);
	}
	
	public void saveTourTvbState(boolean state){
		// The key is spelled "tourIvbState", and any other code reading this value must use that
		// exact string.
		putBool("tourIvbState", state);
	}
	
	public boolean getTourTvbState()
	{
		return getBool("tourIvbState", false);
	}
	
	public void saveTaxiPathTvbState(boolean state){
		putBool("taxiPathState", state);
	}
	
	public boolean getTaxiPathTvbState()
	{
		return getBool("taxiPathState", false);
	}
	
	public void saveShowLocalNameState(boolean state){
		putBool("localNameState", state);
	}
	
	public boolean getShowLocalNameState()
	{
		return getBool("localNameState", false);
	}


	/**
	 * 设置是否显示欢迎页
	 */
	public void setIsShowWelcomePage(boolean isShow){
		// The key is spelled "isShowWelcomPage"; getIsShowWelcomePage reads the same spelling.
		putBool("isShowWelcomPage", isShow);
	}
	
	/**
	 * 获取欢迎页显示状态
	 */
	public boolean getIsShowWelcomePage(){
		return getBool("isShowWelcomPage", true);
	}
	
	
	/**
	 *  存路线规划的选项值
	 * */
	public void saveRoutePlanOption(String name, int optionVlaue) {
		// The caller's name becomes the key directly, sharing one namespace with every other key
		// in the store, so a name such as "miles" would overwrite that setting.
		putInt(name, optionVlaue);
	}

	/**
	 * 获取路线规划的选项值
	 * */
	public int getRoutePlanOption(String name,int defaultValue) {
		return getInt(name,defaultValue);
	}

	
	
	
	public void setGly(int y) { 
		// Kept under the key "y" with a default of 0 in getGly.
		putInt("y", y);
	}

	public int getGly() {
		return getInt("y", 0);
	}
	
	public void saveSearchPagerPos(int position){
		putInt("pagerPos", position);
	}
	
	public int getSearchPagerPos(){
		return getInt("pagerPos", 0);
	}
	
	
	// 用户基本信息
	/**
	 * 存用userId
	 * */
	public void saveUserId(long userId) {
		// The preference keeps the full long, but CTopWnd receives only the low 32 bits, so the
		// two agree only for ids in int range; for example 4294967297 arrives as 1.
		putLong("userId", userId);
		CTopWnd.SetUserId((int) userId);
	}

	public long getUserId() {
		// -1 means no user is saved; isGetContactSuccess relies on this value.
		return getLong("userId", -1);
	}
 /**
	 * countryCode
	 * */
	public void saveCountryCode(String countryCode) {
		putString("countryCode", countryCode);
	}

	public String getCountryCode() {
		return getString("countryCode", "");
	}
	
	/**
	 * mobile
	 * */
	public void saveMobile(String mobile) {
		putString("mobile", mobile);
	}

	public String getMobile() {
		return getString("mobile", "");
	}
	
	/**
	 * password
	 * */
	public void savePassword(String password) {
		putString("password", password);
	}

	public String getPassword() {
		return getString("password", "");
	}
	
	public void saveUserCertify(int userCertify) {
		putInt("userCertify", userCertify);
	}

	public int getUserCertify() {
		return getInt("userCertify", 0);
	}
	
	
	public void saveUserType(int userType) {
		// Adds bits without clearing any: stored 2 plus saveUserType(1) gives 3. Use
		// saveBitUserType to replace the whole value.
		int nCurrentUserType = getInt("userType", 0);
		int nNewType = nCurrentUserType | userType;
		putInt("userType", nNewType);
	}

	public void saveBitUserType(int userType) {
		putInt("userType", userType);
	}
	
	public int getBitUserType() {
		return getInt("userType", 0);
	}
	
	public boolean isUserType(int nCompareType)
	{
		int nMultiUserType = getInt("userType", 0);
		// True only when every bit of nCompareType is set: stored 3 with compare 2 gives true,
		// compare 6 gives false because bit 4 is missing; compare 0 always gives true.
		return (nMultiUserType & nCompareType) == nCompareType;
	}
	
	public boolean isDriverUI()
	{
		// Needs both the type bit 2 and a certify value of exactly 1; type 3 with certify 1 gives
		// true, while type 1 or certify 0 gives false.
		int nUserType = getInt("userType", 0);
		// 司机类型位(2)且认证通过(1)
		return ((nUserType & 2) == 2) && (getUserCertify() == 1);
	}
	
	/**
	 * 保存用户判断未支付提示
	 * @param context
	 * @param isShowNotice
	 */
	public void saveIsShowNoticepay(Context context, boolean isShowNotice) {
		// The key is prefixed with the current user id, so each user keeps a separate flag; with
		// no user saved it becomes "-1isShowNoticepay".
		long userId = getInstance().getUserId();
		putBool(userId + "isShowNoticepay", isShowNotice);
	}
	
	/**
	 * 获取用户未支付提示状态
	 */
	public boolean isShowNoticePay(){
		long userId = getInstance().getUserId();
		// Defaults to true, so the notice shows for any user whose flag was never saved.
		return getBool(userId + "isShowNoticepay", true);
	}
	
	/**
	 * 登录ID
	 * */
	public void saveLoginId(String loginId) {
		putString("loginId", loginId);
	}

	public String getLoginId() {
		return getString("loginId", "");
	}
	
	/**
	 * @param isSameDeviceValue 若为0，则所有模块设置为圆点请求
	 */
	public void setIsSameDeviceValue(int isSameDeviceValue)
	{
		// Only 0 has an effect: each entry in Constant.moduleValues is set true under its decimal
		// string key, the same form setIsReq and isReq use. Any other value changes nothing.
		if(0 == isSameDeviceValue)
		{
			int[] values = Constant.moduleValues;
			int len = values.length;
			for(int i = 0; i < len ; i++)
			{
				putBool(values[i] + "", true);
			}
		}
	}
	
	public boolean isReq(int module)
	{
		boolean isReq = false;
		// Only modules 100 and 101 are read; any other module returns false, even if setIsReq
		// stored true for it.
		switch (module)
		{
		case 100:
			isReq = getBool("100", true);
			break;
		case 101:
			isReq = getBool("101", true);
			break;
		}
		return isReq;
	}
	
	/**
	 * 设置模块是否圆点请求
	 * @param module
	 * @param isReq 默认为true， false表示取消圆点请求
	 */
	public void setIsReq(int module, boolean isReq)
	{
		putBool(module + "", isReq);
	}

	public void setDayNight(boolean isDayNight)
	{
		putBool("isDayNight", isDayNight);
	}
	public boolean isDayNight()
	{
		// Defaults to true, unlike isDuskOrDawn, which defaults to false.
		return getBool("isDayNight", true);
	}
	
	public void setIsDuskOrDawn(boolean isDuskDawn)
	{
		putBool("isDuskDawn", isDuskDawn);
	}
	public boolean isDuskOrDawn()
	{
		return getBool("isDuskDawn", false);
	}
	public void saveRegionCodeMobile(String regionCodeMobile)
	{
		putString("regionCodeMobile", regionCodeMobile);
	}
	public String getRegionCodeMobile()
	{
		return getString("regionCodeMobile", "");
	}
	
	public void setIs4GLiveFuncOpen(boolean isOpen)
	{
		putBool("is4GLiveFuncOpen", isOpen);
	}
	public boolean is4GLiveFuncOpen()
	{
		return getBool("is4GLiveFuncOpen", true);
	}
	
	public void setIsShowPedPos(boolean isShow)
	{
		putBool("isShowPedPos", isShow);
	}
	public boolean isShowPedPos()
	{
		return getBool("isShowPedPos", true);
	}
	
	public void setIsShowTaxiPos(boolean isShow)
	{
		putBool("isShowTaxiPos", isShow);
	}
	public boolean isShowTaxiPos()
	{
		return getBool("isShowTaxiPos", true);
	}
	public void setIsShowNaviGuide(boolean isShow)
	{
		putBool("isShowNaviGuide", isShow);
	}
	public boolean isShowNaviGuide()
	{
		return getBool("isShowNaviGuide", true);
	}
	public void setReqCount(int count)
	{
	    putInt("reqCount", count);
	}
	public int getReqCount()
	{
		return getInt("reqCount", 0);
	}
	public void setTime(long time)
	{
	    putLong("time", time);
	}
	
	public long getTime()
	{
		return getLong("time", 0);
	}
	
	public void setWeChatPayResult(String weChatPayResult)
	{
		putString("weChatPayResult", weChatPayResult);
	}
	public String getWeChatPayResult()
	{
		// Defaults to the string "01" when no result has been stored.
		return getString("weChatPayResult", "01");
	}
	public void setIsDriver(boolean isDriver)
	{
		putBool("isDriver", isDriver);
	}
	public boolean getIsDriver()
	{
		return getBool("isDriver", false);
	}
	public void setIsPublic(boolean isPublic)
	{
		putBool("isPublic", isPublic);
	}
	public boolean getIsPublic()
	{
		return getBool("isPublic", true);
	}
	public void setMiles(int miles)
	{
		int m;
		// 0 resets the total; any other value is added to it, so stored 120 with setMiles(30)
		// gives 150, and a negative value subtracts.
		if(miles == 0)
		    m = miles;
		else
			m = getMiles()+miles;
	    putInt("miles", m);
	}
	public int getMiles()
	{
		return getInt("miles", 0);
	}
	
	public void setGuidVersion(String version)
	{
	    putString("guideversion", version);
	}
	public String getGuidVersion()
	{
		return getString("guideversion", "");
	}
	public void setIsOpenHelpPage(boolean isOpenHelp)
	{
	    putBool("isOpenHelp", isOpenHelp);
	}
	public boolean isOpenHelpPage()
	{
		return getBool("isOpenHelp", false);
	}
	
	public long loginSuccess() {
		// Returns the stored user id, so -1 when nobody is logged in.
		return getUserId();
	}
	
	public void setIsAleardyUploadInfo(boolean isUpload)
	{
		putBool("isUploadInfo", isUpload);
	}
	public boolean getIsAlerdyUploadInfo()
	{
		return getBool("isUploadInfo",false);
	}
	public void setBoobuz(String boobuz)
	{
		putString("boobuz", boobuz);
	}
	public String getBoobuz()
	{
		return getString("boobuz", "");
	}
	public void setSuccessBoobuz(boolean isSuccessBoobuz)
	{
		putBool("isSuccessBoobuz", isSuccessBoobuz);
	}
	public boolean getSuccessBoobuz()
	{
		return getBool("isSuccessBoobuz", false);
	}
	public void setAvatar(String avatar)
	{
		putString("avatar", avatar);
	}
	public String getAvatar()
	{
		return getString("avatar", "");
	}
	
	/**
	 * 保存添加新用户状态
	 * @param state
	 */
	public void setAddUserState(int state)
	{
		putInt("adduser", state);
	}
	
	public void setBottom0TipsTimes(int times)
	{
		putInt("0tips", times);
	}
	
	public int getBottom0TipsTimes()
	{
		return getInt("0tips", 0);
	}
	
	public void setBottom1TipsTimes(int times)
	{
		putInt("1tips", times);
	}
	
	public int getBottom1TipsTimes()
	{
		return getInt("1tips", 0);
	}
	
	public void setBottom2TipsTimes(int times)
	{
		putInt("2tips", times);
	}
	
	public int getBottom2TipsTimes()
	{
		return getInt("2tips", 0);
	}
	
	public void setBottom3TipsTimes(int times)
	{
		putInt("3tips", times);
	}
	
	public int getBottom3TipsTimes()
	{
		return getInt("3tips", 0);
	}
	
	public void saveAppRunnTime(int hour)
	{
		// Adds the given hours to the running total: stored 5 with saveAppRunnTime(2) gives 7.
		int totalTime = getAppRunnTime( ) + hour;
		putInt("appRunnTime", totalTime);
	}
	
	public int getAppRunnTime()
	{
		return getInt("appRunnTime", 0);
	}
	
	public void saveAppStartRunnTime()
	{
		// Stores the current wall-clock time in milliseconds since the epoch.
		putLong("startRunnTime", System.currentTimeMillis());
	}
	
	public long getAppStartRunnTime()
	{
		return getLong("startRunnTime", 0);
	}
	
	public void saveAppRunnCount()
	{
		// Each call increments the stored count by one, starting from 0.
		int appRunnCount = getAppRunnCount() + 1;
		putInt("appRunnCount", appRunnCount);
	}
	
	public int getAppRunnCount()
	{
		return getInt("appRunnCount", 0);
	}
	
	public void saveVersionCode(int versionCode)
	{
		putInt("versionCode", versionCode);
	}
	
	public int getVersionCode()
	{
		return getInt("versionCode", 0);
	}
	
	
	/**
	 * 设置兼容最小的地图版本号
	 * @param mapVersion
	 */
	public void setMinMapVersion(int mapVersion)
	{
		// The preference is written first, so an IOException from the file write below still
		// leaves the preference updated; the exception is only printed.
		putInt("minMapVersion", mapVersion);
		try {
			FileUtil.writeString(mapVersion + "", "CAMPATIBLE_MAP_MIN_VERSION");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 最小可兼容的地图版本号
	 */
	public int getMinMapVersion()
	{
		// Returns the larger of the preference (default 1) and the number in the file. For
		// example, preference 3 with file "5" gives 5, and file "2" gives 3.
		int ret = getInt("minMapVersion", 1);
		try {
			StringBuilder sb = FileUtil.readString("CAMPATIBLE_MAP_MIN_VERSION");
			String s = sb.toString();
			// An empty file keeps the preference value, and any exception while reading or parsing
			// also falls back to it.
			if(!TextUtils.isEmpty(s)){
				int parseInt = Integer.parseInt(s);
				if(parseInt > ret){
					ret = parseInt;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 设置公司内网环境
	 * @param isCompanyTest  
	 */
	public void setIsCompanyTest(boolean isCompanyTest)
	{
		putBool("isCompanyTest", isCompanyTest);
	}
	
	/**
	 * 是否是公司网络环境
	 */
	public boolean isCompanyTest()
	{
		return getBool("isCompanyTest", false);
	}
	
	public void setMqttHost(String mqttHost)
	{
		putString("mqttHost", mqttHost);
	}
	
	public String getMqttHost()
	{
		return getString("mqttHost", "");
	}
	
	public void saveUserNickName(String nickName)
	{
		putString("nickName", nickName);
	}
	
	public String getUserNickName()
	{
		// Reads the nick name from UserOperDb for the current user id, not from the "nickName" key
		// written by saveUserNickName; it returns "" when no record is found.
		UserInfoBean bean = UserOperDb.getInstance().getUserInfo(getInstance().getUserId());
		return bean != null? bean.getNickName() : "";
	}
	
	public void saveUserAvatarUrl(String avatarUrl)
	{
		putString("avatarUrl", avatarUrl);
	}
	
	public String getUserAvatarUrl()
	{
		UserInfoBean bean = UserOperDb.getInstance().getUserInfo(getInstance().getUserId());
		// Like getUserNickName, this reads the user record rather than the "avatarUrl" key written
		// above; it returns "" when no record exists.
		return bean != null? bean.getImage() : "";
	}
	
	public void setSyncStatus(boolean isSync)
	{
		putBool("isSync", isSync);
	}
	
	public boolean getSyncStatus()
	{
		return getBool("isSync", false);
	}
	
	public void isStartDownload(boolean isStart)
	{
		putBool("isStartDownload", isStart);
	}
	
	public boolean isHaveStartDownload()
	{
		return getBool("isStartDownload", false);
	}
	
	public void setSelectService(int service)
	{
		putInt("service", service);
	}
	public int getSelectService()
	{
		return getInt("service", 0);
	}
	
	public int getSelectPos(){
		return getInt("selectPos", 0);
	}
	
	public void putSelectPos(int selectPos){
		putInt("selectPos", selectPos);
	}
	
	public void putChangeStorageInfo(String string){
		putString("changeStorageInfo", string);
	}
	
	public String getChangeStroageInfo(){
		return getString("changeStorageInfo", "");
	}
	
	public long getDownloadMapSize(){
		return getLong("downloadMapSize", 0);
	}
	
	public void saveDownloadMapSize(long mapSise){
		putLong("downloadMapSize", mapSise);
	}
	
	public long getSendDownloadSizeTime(){
		return getLong("sendTime", 0);
	}
	
	public void putSendDownloadSizeTime(long sendTime){
		putLong("sendTime", sendTime);
	}
	
	
	public void setIsFilledBoobuzPhoto(boolean isFilledBoobuzPhoto)
	{
		putBool("isFilledBoobuzPhoto", isFilledBoobuzPhoto);
	}
	public boolean getIsFilledBoobuzPhoto()
	{
		return getBool("isFilledBoobuzPhoto", false);
	}
	public void setIsFilledBoobuzInfo(boolean isFilledBoobuzInfo)
	{
		putBool("isFilledBoobuzInfo", isFilledBoobuzInfo);
	}
	public boolean getIsFilledBoobuzInfo()
	{
		return getBool("isFilledBoobuzInfo", false);
	}
	
	public void setBoobuPhotozSuccess(boolean isBoobuzPhotoSuccess)
	{
		putBool("isBoobuzPhotoSuccess", isBoobuzPhotoSuccess);
	}
	
	public boolean getBoobuPhotozSuccess()
	{
		return getBool("isBoobuzPhotoSuccess", false);
	}
	
	public void setBoobuInfozSuccess(boolean isBoobuzInfoSuccess)
	{
		putBool("isBoobuzInfoSuccess", isBoobuzInfoSuccess);
	}
	
	public boolean getBoobuInfozSuccess()
	{
		return getBool("isBoobuzInfoSuccess", false);
	}

	public boolean isGetContactSuccess()
	{
		// With no user saved (-1) it returns false without reading any key.
		if(getUserId() != -1)
		{
			return getBool(getUserId() + "contact", false);
		}
		else
		{
			return false;
		}
	}
	
	public void setGetContactSuccess()
	{
		// No user-id check is made here, so with no user saved this writes "-1contact".
		putBool(getUserId() + "contact", true);
	}
	
	public boolean isContinentComplete()
	{
		return getBool("isContinentComplete", false);
	}
	
	public void setContinentComplete( boolean isComplete )
	{
		putBool("isContinentComplete", isComplete);
	}
	
	/**
	 * 统计过期地图引导次数
	 */
	public void addMapExpiredTipTimes(){
		int tipTimes = getMapExpiredTipTimes();
		// Each call increments the stored count by one.
		putInt("MapExpiredTip", tipTimes + 1);
	}
	
	public int getMapExpiredTipTimes(){
		return getInt("MapExpiredTip", 0);
	}
	/**
	 * 设置 提示时间
	 * @param time
	 */
	public void setMapExpiredTipLastTime( long time ){
		putLong("MapExpiredTimes", time);
	}
	
	public long getMapExpiredTipLastTime(){
		return getLong("MapExpiredTimes", 0);
	}
	
	public void setVisibleTip(boolean visible)
	{
		putBool("visible", visible);
	}
	public boolean getVisibleTip()
	{
		return getBool("visible", false);
	}
	
	public boolean isShowMeOnMap()
	{
		// The key is per user, "<userId>isShow", and defaults to true, so a user is shown until
		// they turn it off.
		return getBool(getUserId() + "isShow", true);
	}
	
	public void setShowMeOnMap(boolean isShow)
	{
		putBool(getUserId()+"isShow", isShow);
	}
	
	public void saveIpInfo(String ipInfo)
	{
		putString("ipInfo", ipInfo);
	}
	
	public String getIpInfo()
	{
		return getString("ipInfo", "");
	}
	
	public long getLastShowChatNotiTime()
	{
		// The default is the current time, so a value that was never set reads as "now".
		return getLong("showTime", System.currentTimeMillis());
	}
	
	public void setLastShowChatNotiTime(long time)
	{
		putLong("showTime", time);
	}
	
	public void setIsShowSnapshort(boolean enable)
	{
		putBool("isShowSnapshort", enable);
	}
	
	public boolean getShowSnapshortState()
	{
		return getBool("isShowSnapshort", true);
	}
	
	public boolean getShowHelicopterState(){
		return getBool("isShowHelicopter", true);
	}
	
	public void setIsShowHelicopter(boolean enable)
	{
		putBool("isShowHelicopter", enable);
	}
	
	public void setIsShowBoobuz(boolean enable)
	{
		putBool("isShowBoobuz", enable);
	}
	
	public boolean getShowBoobuzState()
	{
		return getBool("isShowBoobuz", true);
	}
	
	public boolean getIsDelFilterBean()
	{
		return getBool("isDeleteFilter", true);
	}
	
	public void setIsDelFilterBean(boolean isDelFilterBean)
	{
		putBool("isDeleteFilter", isDelFilterBean);
	}
	
	public void setUpdateApkTime(long time)
	{
		putLong("updateApkTime", time);
	}
	
	public long getUpdateApkTime()
	{
		return getLong("updateApkTime", 0);
	}
	
	public void setUpdateApkRemainTime(int time)
	{
		putInt("remainTime", time);
	}
	
	public int getUpdateApkRemainTime()
	{
		// Defaults to 5 when no remaining time has been stored.
		return getInt("remainTime", 5);
	}
	public int getShareAppTimes()
	{
		return getInt("ShareAppTimes", 0);
	}
	
	public void setShareAppTimes(int times)
	{
		putInt("ShareAppTimes", times);
	}
	
	/**
	 * 获取注册状态
	 */
	public int getAppRegistState()
	{
		int registValue = getInt("AppRegistState", 0);
		return registValue;
	}
	/**
	 * 对注册状态的修改
	 */
	public void setAppRegistState(int i)
	{
		putInt("AppRegistState", i);
	}
	
	public int getVirtual3DState()
	{
		return getInt("Virtual3DState", 0);
	}
	
	public void setVirtual3DState(int i)
	{
		putInt("Virtual3DState", i);
	}
	
	public int getCityVirtualState()
	{
		return getInt("CityVirtualState", 0);
	}
	
	public void setCityVirtualState(int i)
	{
		putInt("CityVirtualState", i);
	}
	
	public int getMetroState()
	{
		return getInt("MetroState", 0);
	}
	
	public void setMetroState(int i)
	{
		putInt("MetroState", i);
	}
	
	public int getPublicTransportState()
	{
		return getInt("PublicTransportState", 0);
	}
	
	public void setPublicTransportState(int i)
	{
		putInt("PublicTransportState", i);
	}
	
	public int getDownLoadMapState()
	{
		return getInt("DownLoadMapState", 0);
	}
	
	public void setDownLoadMapState(int i)
	{
		putInt("DownLoadMapState", i);
	}
	
	public boolean isFirstRunApp(){
		// Stays true until setFirstRunApp(false) is called, and also after clear removes the key.
		return getBool("isFirstRunApp", true);
	}
	
	public void setFirstRunApp(boolean isFirstRunApp){
		this.putBool("isFirstRunApp", isFirstRunApp);
	}
	
	public void setSendFirstPositionRecord(boolean bSend)
	{
		putBool( "SendFirstPositionRecord", bSend );
	}
	
	public boolean isSendFirstPositionRecord()
	{
		return getBool( "SendFirstPositionRecord", false );
	}
	/**
	 * 拷贝配置文件标识
	 */
	public boolean isCopyPoiType(){
		return getBool("isCopyPoiType",false);
	}
	public void setCopyPoiType(boolean isCopy){
		putBool("isCopyPoiType", isCopy);
	}
}
