/*
 * Stores per-user values under fixed keys through the put/get helpers inherited from
 * PreferenceUtil, and exposes one lazily created shared instance.
 */
package com.common.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonSettingUtil extends PreferenceUtil {

    private static CommonSettingUtil instance;

    /**
     * Builds the shared instance from the first context passed in; every later call returns that
     * instance and ignores its own context argument.
     */
    public static CommonSettingUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CommonSettingUtil(context);
        }
        return instance;
    }

    public CommonSettingUtil(Context context) {
        super(context);
    }

    public void clear() {
        SharedPreferences.Editor localEditor = edit();
        // Editor.clear() removes every key in the underlying preferences, not only the ones this
        // class sets; commit() writes synchronously and its success flag is dropped.
        localEditor.clear().commit();
    }

    public void setUserId(long userId) {
        putLong("userId", userId);
    }

    public long getUserId() {
        // Returns -1 when no user id has been stored yet.
        return getLong("userId", -1);
    }

    public void setUserHeader(String userHeader) {
        putString("userHeader", userHeader);
    }

    public String getUserHeader() {
        return getString("userHeader", "");
    }

    public void saveIpInfo(String ipInfo) {
        putString("ipInfo", ipInfo);
    }

    public String getIpInfo() {
        return getString("ipInfo", "");
    }

    public void setTranslationId(String translationId) {
        putString("translationId", translationId);
    }

    public String getTranslationId() {
        return getString("translationId", "");
    }
}
