/*
 * Builds jump requests for one fixed target package: each method stamps an action string and the
 * calling app's package name onto an AppJumpInfoBean, then hands it to SwitchAppUtils, which
 * serializes and launches it or opens the market on failure.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

public class Jump2BoobuzUtils {
    private static void jump2BoobuzApp(Context mContext, AppJumpInfoBean appJumpInfoBean) {
        SwitchAppUtils.jump2OtherAppWithContent(mContext, "com.synoria.buz", appJumpInfoBean);
    }

    /**
     * Overwrites the action and source package on the caller's own bean, so a bean reused for
     * another jump still carries these values until they are reset.
     */
    public static void jump2BoobuzPersonalPage(Context mContext,AppJumpInfoBean appJumpInfoBean) {
        appJumpInfoBean.setAction("click_boobuz_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    public static void jump2BoobuzMoment(Context mContext,AppJumpInfoBean appJumpInfoBean) {
        appJumpInfoBean.setAction("click_moment_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    /**
     * Builds a fresh bean, and shareJson travels as a string field inside the serialized bean
     * rather than as a separate intent extra.
     */
    public static void jump2BoobuzShare(Context mContext, String shareJson){
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_share_jump");
        appJumpInfoBean.setShareJson(shareJson);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    public static void jump2BoobuzTripShare(Context mContext) {
    }

    /**
     * The call-center variants differ only in the action string they set.
     */
    public static void jump2BoobuzCallCenter(Context mContext) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    public static void jump2BoobuzExpediaCallCenter(Context mContext){
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_expedia_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }

    public static void jump2BoobuzViatorCallCenter(Context mContext){
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_call_center_viator_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        jump2BoobuzApp(mContext, appJumpInfoBean);
    }
}
