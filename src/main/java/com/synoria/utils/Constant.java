package com.synoria.utils;

import android.content.Context;

/**
 * App-wide constants: engine language codes, route option values, POI type classes and the
 * Boobuz avatar and profile tables.
 */
public class Constant {

	/** Set once the map engine has been initialised. */
	public static boolean bInitNavSystem = false;
	/** True when the last WeChat share went to the friends circle. */
	public static boolean bShareWechatFriends = false;

	/** Engine language code per position of R.array.language_type: Chinese, English, French. */
	public static final int[] LANGUAGE_LIST = {4, 8, 10};
	public static final String[] LANGUAGE_LIST_STR = {"zh", "en", "fr"};

	/** Engine values of the route options, by position in their option dialogs. */
	public static final int[] PATHOPT_EXPRESSARR = {0, 1};
	public static final int[] PATHOPT_HIGHWAYARR = {0, 1, 2};
	public static final int[] PATHOPT_TOLLARR = {0, 1};
	public static final int[] PATHOPT_TURNARR = {0, 1};
	public static final int[] PATHOPT_FERRYARR = {0, 1};
	public static final int[] PATHOPT_PAVEARR = {0, 1};
	public static final int[] PATHOPT_DIRECTIONARR = {0, 1};
	/** Public transport modes train, metro, tram, bus: stored option names, defaults, and 0 = off per option. */
	public static final String[] PATHOPT_PUB_SAVE_NAME = {"PATHOPT_PUB_TRAIN", "PATHOPT_PUB_MRTRO", "PATHOPT_PUB_TRAM", "PATHOPT_PUB_BUS"};
	public static final int[] PATHOPT_PUB_DEFAULT = {0, 0, 0, 0};
	public static final int[][] PATHOPT_PUB_ARRNAME = {{1, 0}, {1, 0}, {1, 0}, {1, 0}};

	/** Modules that show a red dot until visited (see SettingUtil.setIsReq). */
	public static final int[] moduleValues = {100, 101};

	/** Boobuz profile types as the server knows them; names come from R.string.sBoobuzProfile<type>. */
	public static final int[] PROFILE_TYPE_ARR = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
	/** Avatar pictures, drawables boobuz_man_avatar_<n> and boobuz_woman_avatar_<n>. */
	public static final int AVATAR_COUNT = 8;
	public static final int[] boobuz_man_avatar = drawables("boobuz_man_avatar_", AVATAR_COUNT);
	public static final int[] boobuz_woman_avatar = drawables("boobuz_woman_avatar_", AVATAR_COUNT);

	private static int[] drawables(String prefix, int count) {
		int[] ids = new int[count];
		Context context = SynoriaApplication.getInstance();
		if (context != null) {
			for (int i = 0; i < count; i++) {
				ids[i] = context.getResources().getIdentifier(prefix + (i + 1), "drawable", context.getPackageName());
			}
		}
		return ids;
	}

	public static String[] getProfiles(Context context) {
		String[] names = new String[PROFILE_TYPE_ARR.length];
		for (int i = 0; i < names.length; i++) {
			int id = context.getResources().getIdentifier("sBoobuzProfile" + PROFILE_TYPE_ARR[i], "string", context.getPackageName());
			names[i] = id != 0 ? context.getString(id) : String.valueOf(PROFILE_TYPE_ARR[i]);
		}
		return names;
	}

	/** Server avatar numbers: men 1..AVATAR_COUNT, women AVATAR_COUNT+1..; position is 1-based. */
	public static int GetAvatarNoForServer(boolean bMale, int position) {
		if (position <= 0) position = 1;
		return bMale ? position : AVATAR_COUNT + position;
	}

	/** Position (1-based) of a server avatar number in its gender's table. */
	public static int GetAvatarNoForClient(int serverNo) {
		if (serverNo <= 0) return 1;
		return serverNo > AVATAR_COUNT ? serverNo - AVATAR_COUNT : serverNo;
	}

	// POI types
	public static final int POI_TYPE_BOOBUZ = 171;
	public static final int POI_TYPE_SNAPSHOT = 174;
	public static final int POI_TYPE_FOOTPRINT = 900;
	public static final int POI_TYPE_TRIP = 901;
	public static final int POI_TYPE_TRAVELBOOK = 902;
	public static final int POI_TYPE_EXPERIENCE = 903;
	public static final int POI_TYPE_TOUR = 802;

	public static boolean IsRecom_HOTEL(int type) {
		return type == 3002 || type == 15001 || type == 15002 || type == 15003
				|| type == 15244 || type == 15251 || type == 15252;
	}

	public static boolean IsRecom_RESTAURANT(int type) {
		return type == 3001 || type == 15241 || type == 15242;
	}

	public static boolean IsRecom_ATTRACTION(int type) {
		return type == 3003 || type == 3004 || type == 15243 || type == 15245 || type == 15246;
	}

	public static boolean IsRecom_SHOPPING(int type) {
		return type == 3005 || type == 15009;
	}

	public static boolean IsRecommendedPoiType(int type) {
		return IsRecom_HOTEL(type) || IsRecom_RESTAURANT(type) || IsRecom_ATTRACTION(type) || IsRecom_SHOPPING(type);
	}

	/** Sponsored (brand) POI types. */
	public static boolean isSponsorType(int type) {
		return type >= 16000 && type < 17000;
	}

	/** Traffic signs: cameras, speed limits and the like. */
	public static boolean IsTrafficSignPoi(int type) {
		return type >= 1 && type <= 99;
	}

	/** Types whose details are pictures with text (travel books, trips, tour points). */
	public static boolean IsPhotoTextPOIType(int type) {
		return type == POI_TYPE_TRIP || type == POI_TYPE_TRAVELBOOK || type == POI_TYPE_TOUR;
	}

	/** Roads, junctions and exits. */
	public static boolean IsRoadRelatedPoiType(int type) {
		return type >= 100 && type < 171;
	}

	/** POIs created online have ids above the local range. */
	public static boolean IsOnlinePOI(int poiId) {
		return poiId < 0 || poiId >= 0x40000000;
	}

	public static boolean IsOnlinePhotoTextPOI(int type, int poiId, long serverId) {
		return IsPhotoTextPOIType(type) && (serverId != 0 || IsOnlinePOI(poiId));
	}

	/** Sort type 6 is the nearby sort. */
	public static boolean isNearbyKindSort(int sortType) {
		return sortType == 6;
	}

	private static boolean isPlaceType(int poiId, int type) {
		return poiId != 0 && type != POI_TYPE_BOOBUZ && type != POI_TYPE_SNAPSHOT && type != POI_TYPE_FOOTPRINT
				&& type != POI_TYPE_EXPERIENCE && !IsTrafficSignPoi(type);
	}

	public static boolean isAllowAddToTrip(int poiId, int type) {
		return isPlaceType(poiId, type) && type != POI_TYPE_TRIP && type != POI_TYPE_TRAVELBOOK;
	}

	public static boolean isAllowSetCommAddr(int poiId, int type) {
		return isPlaceType(poiId, type);
	}

	public static boolean isAllowOwnByUser(int poiId, int type) {
		return isPlaceType(poiId, type) && !IsPhotoTextPOIType(type) && !IsRoadRelatedPoiType(type);
	}

	/** A place with its own information (a server entry or a text) can be shared. */
	public static boolean isShowShareInformationBtn(long serverPoiId, int type, long tripId, boolean hasInfo) {
		if (type == POI_TYPE_BOOBUZ || type == POI_TYPE_EXPERIENCE || IsTrafficSignPoi(type)) return false;
		return serverPoiId != 0 || tripId != 0 || hasInfo;
	}

	/** Zoom level for a jump to a POI: closer in city packages (ids up to 1000) than in country ones. */
	public static float getZoomLevelForPoiJump(int packageId) {
		return packageId > 0 && packageId <= 1000 ? 15 : 12;
	}
}
