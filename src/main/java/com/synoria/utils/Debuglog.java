package com.synoria.utils;

import android.util.Log;

/**
 * Log output that the release switch in VersionDef turns on or off.
 */
public class Debuglog {

	public static boolean isDebug() {
		return VersionDef.DEBUG_LOG_OUTPUT || !VersionDef.RELEASE_VERSION;
	}

	public static void d(String tag, String msg) {
		if (isDebug()) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (isDebug()) Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isDebug()) Log.e(tag, String.valueOf(msg));
	}
}
