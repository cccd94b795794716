package com.synoria.utils;

import android.content.Context;

/**
 * Typed access to one named SharedPreferences store. Subclasses give the context, which is read
 * on each access so the store can be opened before the application has finished starting.
 */
public abstract class PreferenceUtil extends com.common.utils.tools.PreferenceUtil {

	public PreferenceUtil(String spName) {
		super(spName, null);
	}

	@Override
	protected abstract Context getAppContext();
}
