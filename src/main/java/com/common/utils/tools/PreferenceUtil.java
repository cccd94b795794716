package com.common.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the shared preference store that the sibling apps' common code uses.
 */
public class PreferenceUtil {

    public static final String SP_NAME = "com.synoria.common";

    private final Context context;

    public PreferenceUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    protected SharedPreferences getSp() {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor edit() {
        return getSp().edit();
    }

    protected void putBool(String key, boolean value) { edit().putBoolean(key, value).apply(); }
    protected boolean getBool(String key, boolean def) { return getSp().getBoolean(key, def); }
    protected void putInt(String key, int value) { edit().putInt(key, value).apply(); }
    protected int getInt(String key, int def) { return getSp().getInt(key, def); }
    protected void putLong(String key, long value) { edit().putLong(key, value).apply(); }
    protected long getLong(String key, long def) { return getSp().getLong(key, def); }
    protected void putString(String key, String value) { edit().putString(key, value).apply(); }
    protected String getString(String key, String def) { return getSp().getString(key, def); }
}
