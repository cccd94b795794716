/*
 * Launches another installed app by package name, optionally carrying an AppJumpInfoBean as JSON,
 * and falls back to the app market when the launch fails.
 */
package com.common.utils.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.common.beans.AppJumpInfoBean;
import com.common.utils.CommonUtils;
import com.google.gson.Gson;

public class SwitchAppUtils {
    public static void jump2OtherAppWithContent(Context mContext, String packageName, AppJumpInfoBean appJumpInfoBean) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // Returns null when the package is not installed or has no launcher activity; the next
            // line then throws, which lands in the catch and opens the market instead.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            String jumpJson = new Gson().toJson(appJumpInfoBean);
            // The JSON is carried under the "jumpInfo" extra key, and any reader must use the same
            // key.
            intent.putExtra("jumpInfo", jumpJson);
            // If the target activity is already in the task, the activities above it are finished
            // before it receives this intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.jump2AppMarket(mContext, packageName);
        }
    }

    public static void jump2OtherBoobuApp(Context mContext, String packageName) {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.jump2AppMarket(mContext, packageName);
        }
    }

    public static void jump2OtherBoobuAppByAppType(Context mContext, String appType) {
        String packageName;
        // A null appType throws NullPointerException here, before the next method's try is
        // reached; unknown types fall back to the same package as the last case.
        switch (appType) {
            case "Boobuz_Map":
                packageName = "com.synoria.worldlist";
                break;
            case "Boobuz_Booking":
                packageName = "com.synoria.booking";
                break;
            case "Boobuz_Trip":
                packageName = "com.synoria.trip";
                break;
            case "Boobuz_Buzz":
                packageName = "com.synoria.buz";
                break;
            default:
                packageName = "com.synoria.buz";
        }
        jump2OtherBoobuApp(mContext, packageName);
    }
}
