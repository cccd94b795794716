/*
 * Sends navigation, map-purchase and route-plan requests to one fixed target package, each as a
 * new AppJumpInfoBean tagged with an action string and the caller's package name and launched
 * through SwitchAppUtils.
 */
package com.common.utils.tools;

import android.content.Context;

import com.common.beans.AppJumpInfoBean;

public class Jump2MapUtils {
    /**
     * x and y go straight into the bean's nav fields with no conversion or range check.
     */
    private static void jump2MapCalPath(Context mContext, double x, double y, String poiName, String action) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction(action);
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setNavY(y);
        appJumpInfoBean.setNavX(x);
        appJumpInfoBean.setNavName(poiName);
        SwitchAppUtils.jump2OtherAppWithContent(mContext,"com.synoria.worldlist", appJumpInfoBean);
    }

    public static void jump2PathCalcInMapAPP(Context mContext, double x, double y, String poiName) {
        jump2MapCalPath(mContext, x, y, poiName, "click_nav_jump");
    }

    /**
     * Only the city id travels as payload, and every field it leaves unset keeps the bean's
     * default.
     */
    public static void jump2MapPurchaseInMapAPP(Context mContext, int cityId) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_map_purchase_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        appJumpInfoBean.setCityId(cityId);
        SwitchAppUtils.jump2OtherAppWithContent(mContext,"com.synoria.worldlist", appJumpInfoBean);
    }

    public static void jump2MapRoutePlan(Context mContext, int[] m_nPoiIds) {
        AppJumpInfoBean appJumpInfoBean = new AppJumpInfoBean();
        appJumpInfoBean.setAction("click_map_route_plan_jump");
        appJumpInfoBean.setFromPackageName(mContext.getPackageName());
        // The array is stored by reference and serialized when the jump launches; with Gson's
        // default settings a null array is left out of the JSON.
        appJumpInfoBean.setPoiIds(m_nPoiIds);
        SwitchAppUtils.jump2OtherAppWithContent(mContext,"com.synoria.worldlist", appJumpInfoBean);
    }
}
