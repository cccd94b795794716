/*
 * Shared constants for the suite of apps: map ids, jump targets, action strings, view types,
 * download and unzip states, languages, service numbers and package names. Values are plain ints
 * and strings matched by equality, so each value, not the constant's name, decides what code sees.
 */
package com.common.utils;

public class CommonConstant {
	public final static int BASEPACKAGE_ID = 9999;//基础包地图id
	// 跳打開各包的常量
	public final static int SEARCH_JUMP_DEFAULT = 0;// 默認
	/**
	 * CHANGE_CENTER and BOOKING_MAIN share the value 1, as do TRIP_RESTAURANT_LIST and BOOBUZ_MAIN
	 * with 7, so a switch cannot hold separate cases for either pair and a received 1 or 7 cannot
	 * be told apart.
	 */
	public final static int SEARCH_JUMP_CHANGE_CENTER =  1;
	public final static int SEARCH_JUMP_BOOKING_MAIN =  1;
	public final static int SEARCH_JUMP_BOOKING_HOTEL_LIST =  2;
	public final static int SEARCH_JUMP_BOOKING_ATTRACTION_LIST =  3;
	public final static int SEARCH_JUMP_BOOKING_TRIP_LIST =  4;
	public final static int SEARCH_JUMP_TRIP_TRAVEL_LIST =  5;
	public final static int SEARCH_JUMP_TRIP_SHOPPING_LIST =  6;
	public final static int SEARCH_JUMP_TRIP_RESTAURANT_LIST =  7;
	public final static int SEARCH_JUMP_BOOBUZ_MAIN =  7;
	public final static int SEARCH_JUMP_BOOBUZ_LIST =  8;
	
	
	
	/**
	 * Not final, so code may replace it at runtime, and because the field is static every reader
	 * sees the change.
	 */
	public  static String VERSION_FILE_URL = "http://mdownload.mapvendor.example/zip/Version_11.json";//地图版本更新地址
	/**
	 * Ends with a slash so a file name can be appended directly to form a download address.
	 */
	public static String DOWNLOADURL = "http://mdownload.mapvendor.example/zip/";//地图下载url前缀
	
	public final static int TRIP_TOP_VIEW_TYPE = 1;//boobuz搜索界面展示的顶部view的类型
	public final static int BOOKING_TOP_VIEW_TYPE = 2;//boobuz搜索界面展示的顶部view的类型
	public final static int BUZZ_TOP_VIEW_TYPE = 3;//boobuz搜索界面展示的顶部view的类型
	
	public final static String BOOBUZ_MAP = "Boobuz_Map";
	public final static String BOOBUZ_TRIP = "Boobuz_Trip";
	public final static String BOOBUZ_BOOKING = "Boobuz_Booking";
	public final static String BOOBUZ_BUZZ = "Boobuz_Buzz";
	
	//=======action==========
	public final static String CLICK_BOOBUZ_JUMP = "click_boobuz_jump";
	public final static String CLICK_BOOKING_JUMP = "click_booking_jump";
	public final static String CLICK_NAV_JUMP = "click_nav_jump";
	public final static String CLICK_REC_POI_JUMP = "click_rec_poi_jump";
	public final static String CLICK_REC_SHOW_MORE_JUMP = "click_rec_show_more_jump";
	public final static String CLICK_MAP_ROUTE_PLAN_JUMP = "click_map_route_plan_jump";
	public final static String CLICK_MAP_PURCHASE_JUMP = "click_map_purchase_jump";
	public final static String CLICK_CALL_CENTER_JUMP = "click_call_center_jump";	
	/**
	 * The value reads click_trip_helicopter_jump, which differs from the constant's name, so
	 * search for the value when tracing where it is matched.
	 */
	public final static String CLICK_JUMP_HELICOPTER = "click_trip_helicopter_jump";
	public final static String CLICK_ADD_TRIP_JUMP = "click_add_trip_jump";
	public final static String CLICK_TRIP_SHARE_JUMP = "click_trip_share_jump";
	public final static String CLICK_MOMENT_JUMP = "click_moment_jump";
	public final static String CLICK_CALL_CENTER_EXPEDIA_JUMP = "click_call_center_expedia_jump";
	public final static String CLICK_CALL_CENTER_VIATOR_JUMP = "click_call_center_viator_jump";
	public final static String CLICK_SHARE_JUMP = "click_share_jump";
	public final static String CLICK_JUMP_TRIP_TRAVELBOOK = "click_jump_trip_travelbook";

	// ====top的类型===========
	public final static int MAIN_PAGE_COMMON_TYPE_TOP = 1;//主题item样式
	public final static int MAIN_PAGE_COMMON_TYPE_TITLE = 2;//推荐标题
	public final static int MAIN_PAGE_COMMON_TYPE_TRAVELBOOK = 3;
	public final static int MAIN_PAGE_COMMON_TYPE_HOTEL = 4;//滑动酒店列表
	public final static int MAIN_PAGE_COMMON_TYPE_BOTTOM = 5;
			
	/**
	 * Recommended-point title types start at 2 and skip 8, so 8 matches none of them.
	 */
	public final static int REC_POI_TITLE_TYPE_TRAVELBOOK = 2;
	public final static int REC_POI_TITLE_TYPE_TRIP = 3;
	public final static int REC_POI_TITLE_TYPE_MY_TRIP = 4;
	public final static int REC_POI_TITLE_TYPE_RESATURANT = 5;
	public final static int REC_POI_TITLE_TYPE_HOTEL = 6;
	public final static int REC_POI_TITLE_TYPE_ATTRACTION = 7;
	public final static int REC_POI_TITLE_TYPE_SHOPPING = 9;
	
	//downloadState
	public final static int DOWNLOAD_STATE_DEFAULT = 0;
	/**
	 * Download, unzip, completion, version and upload codes together form the distinct values 0 to
	 * 16, so one int can hold any of these states without ambiguity.
	 */
	public final static int DOWNLOAD_STATE_DOWNLOADING = 1;
	public final static int DOWNLOAD_STATE_PAUSE = 2;
	public final static int DOWNLOAD_STATE_WAITING = 3;
	public final static int DOWNLOAD_STATE_COMPLETE = 4;
	public final static int DOWNLOAD_STATE_ERROR = 5;
	public final static int DOWNLOAD_STATE_INTERNET_ERROR = 6;
	public final static int DOWNLOAD_STATE_NET_ERROR_WAITTING_PAUSE = 7;
	public final static int DOWNLOAD_STATE_NET_ERROR_LOADING_PAUSE = 8;
	
	public final static int UNZIP=9;
	public final static int UNZIPING=10;
	public final static int UNZIDONE=11;
	public final static int UNZIPERROR=12;
	public final static int COMPLETE_DONE = 13;//下载完成的地图
	
	public final static int IS_NEW_VERSION = 14;
	public final static int NOT_NEW_VERSION = 15;
	public final static int UPLOADING = 16;
	
	
	/**
	 * Language codes 4, 8 and langFrench's 10 are the entries of LANGUAGE_LIST; the TTS ids are
	 * negative, so they never collide with these codes.
	 */
	public static final int langChinese = 4;
	public static final int langEnglish = 8;
	
	public static final String continentId = "100000001";
	/**
	 * Same string as PACKAGENAME_BOOBUZ_MAP, so either constant names the map app's package.
	 */
	public static final String mapAppPath = "com.synoria.worldlist";
	public final static String iconFormat = ".png";
	
	/**
	 * Phone numbers are stored in display form with spaces and brackets, not as digit-only
	 * strings.
	 */
	public final static String TEL_NUMBER_EXPEDIA_CHN = "+86 4006002870";
	public final static String TEL_NUMBER_EXPEDIA_ENG = "+33 157324416";
	public final static String TEL_NUMBER_VIATOR = "+1 (702) 648-5873";
	
	public final static String PACKAGENAME_BOOBUZ_MAP = "com.synoria.worldlist";
	public final static String PACKAGENAME_BOOBUZ_TRIP = "com.synoria.trip";
	public final static String PACKAGENAME_BOOBUZ_BOOKING = "com.synoria.booking";
	public final static String PACKAGENAME_BOOBUZ_BUZZ = "com.synoria.buz";
	
	public final static int CHINAESE_TTS_ID = -2;
	public final static int ENGLISH_TTS_ID = -4;
	public final static int FRENCH_TTS_ID = -5;
	public final static int langFrench = 10;
	
	/**
	 * final fixes only the array reference, so any caller can still change its elements.
	 */
	public final static int[] LANGUAGE_LIST = {langChinese,langEnglish,langFrench};
}
