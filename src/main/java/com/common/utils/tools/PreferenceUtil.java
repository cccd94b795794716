/*
 * Wraps SharedPreferences with typed get and put helpers for subclasses. Each call reopens the
 * store by name through getAppContext, so a subclass that overrides it changes the context used.
 * Every put opens its own editor for one key, and every get returns the given default when the key
 * is absent.
 */
package com.common.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one named shared preference store, by default the one that the sibling apps'
 * common code uses.
 */
public class PreferenceUtil {

    public static final String SP_NAME = "com.synoria.common";

    private final String spName;
    private final Context context;

    public PreferenceUtil(Context context) {
        // Always uses SP_NAME and prefers the application context, so an Activity passed in is not
        // held by this object.
        this(SP_NAME, context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** The store spName opened through context; a subclass may instead give the context on each access. */
    protected PreferenceUtil(String spName, Context context) {
        this.spName = spName;
        this.context = context;
    }

    protected Context getAppContext() {
        return context;
    }

    protected SharedPreferences getSp() {
        // getSharedPreferences returns one cached store per name within a process, so reopening it
        // on each call stays cheap and every instance sees the same values.
        return getAppContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor edit() {
        return getSp().edit();
    }

    /**
     * apply changes memory at once and writes to disk in the background, so a get right after a
     * put sees the new value. Reading a key that was stored under another type throws
     * ClassCastException.
     */
    protected void putBool(String key, boolean value) { edit().putBoolean(key, value).apply(); }
    protected boolean getBool(String key, boolean def) { return getSp().getBoolean(key, def); }
    protected void putInt(String key, int value) { edit().putInt(key, value).apply(); }
    protected int getInt(String key, int def) { return getSp().getInt(key, def); }
    protected void putLong(String key, long value) { edit().putLong(key, value).apply(); }
    protected long getLong(String key, long def) { return getSp().getLong(key, def); }
    protected void putFloat(String key, float value) { edit().putFloat(key, value).apply(); }
    protected float getFloat(String key, float def) { return getSp().getFloat(key, def); }
    protected void putString(String key, String value) { edit().putString(key, value).apply(); }
    protected String getString(String key, String def) { return getSp().getString(key, def); }
}
