/*
 * Sends a POI jump to one fixed target package: the helper packs coordinates, a static name, an
 * action and the caller's package into a new bean and passes it to SwitchAppUtils.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

public class Jump2BookingUtils {
    /**
     * Coordinates arrive as long values and are stored unchanged.
     */
    private static void jump2BookingApp(Context mContext, long lat, long lng, String staticName, String action) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction(action);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setLat(lat);
        appJumpInfoBean.setLng(lng);
        appJumpInfoBean.setM_sStaticName(staticName);
        SwitchAppUtils.jump2OtherAppWithContent(mContext,"com.synoria.booking",appJumpInfoBean);
    }

    public static void jump2BookingPoiPage(Context mContext, long lat, long lng, String staticName) {
        jump2BookingApp(mContext,lat,lng,staticName,"click_booking_jump");
    }
}
