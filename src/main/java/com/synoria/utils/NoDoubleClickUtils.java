package com.synoria.utils;

/**
 * Guards buttons against a second tap: a tap within the interval of the last one counts as double.
 */
public class NoDoubleClickUtils {

	private static final long MIN_INTERVAL = 1000;
	private static long lastClickTime = 0;

	public static synchronized boolean isDoubleClick() {
		long now = System.currentTimeMillis();
		boolean isDouble = now - lastClickTime < MIN_INTERVAL;
		lastClickTime = now;
		return isDouble;
	}
}
