/*
 * Sends trip-related requests to one fixed target package. A private helper fills every
 * coordinate, name, offset and load-more field and launches through SwitchAppUtils; the wrappers
 * differ by action string and pass zero or empty values for fields their case does not use.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

public class Jump2TripUtils {
    private static void jump2TripApp(Context mContext, String action, long lat, long lng, String staticName, float fx, float fy,int loadMoreType) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction(action);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setLat(lat);
        appJumpInfoBean.setLng(lng);
        appJumpInfoBean.setM_sStaticName(staticName);
        appJumpInfoBean.setFx(fx);
        appJumpInfoBean.setFy(fy);
        appJumpInfoBean.setLoadMoreType(loadMoreType);
        SwitchAppUtils.jump2OtherAppWithContent(mContext,"com.synoria.trip", appJumpInfoBean);
    }

    /**
     * Builds its bean directly instead of through the helper, so lat, lng, name and offsets stay
     * at the bean's defaults rather than being set to zero explicitly.
     */
    public static void jump2TripAppTripTravelBook(Context mContext, int id, int type) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setTripOrTravelBookId(id);
        appJumpInfoBean.setPoiType(type);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setAction("click_jump_trip_travelbook");
        SwitchAppUtils.jump2OtherAppWithContent(mContext,"com.synoria.trip", appJumpInfoBean);
    }

    public static void jump2TripPoiPage(Context mContext, long lat, long lng, String staticName) {
        jump2TripApp(mContext,"click_rec_poi_jump", lat, lng, staticName, 0, 0, 0);
    }

    public static void jump2TripRecList(Context mContext, int loadMoreType, float fx, float fy) {
        // For example, loadMoreType 2 with the given fx and fy sends lat 0, lng 0 and an empty
        // name alongside them.
        jump2TripApp(mContext, "click_rec_show_more_jump", 0, 0, "", fx, fy, loadMoreType);
    }

    public static void jump2TripHelicopter(Context mContext) {
        jump2TripApp(mContext, "click_trip_helicopter_jump", 0, 0, "", 0, 0, 0);
    }

    public static void jump2TripAddTrip(Context mContext,long lat, long lng, String staticName){
        jump2TripApp(mContext, "click_add_trip_jump", lat, lng, staticName, 0, 0, 0);
    }
}
