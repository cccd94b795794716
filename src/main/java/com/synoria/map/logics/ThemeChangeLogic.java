package com.synoria.map.logics;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;

import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;

import java.util.Calendar;

/**
 * Day and night look of the screens. The theme setting (SettingUtil theme value) is 0 day,
 * 1 automatic by the clock, 2 night; DateUtils.isDayNight reads it. Each screen applies the
 * current look when it is created, and an alarm flips the stored day/night flag at the next
 * change of the automatic mode.
 */
public class ThemeChangeLogic {

	public static final int THEME_DAY = 0;
	public static final int THEME_AUTO = 1;
	public static final int THEME_NIGHT = 2;

	/**
	 * Entries of the view theme table that screens read by index (drawables and colours of the
	 * current look). Entries the current theme does not define read as null or as the caller's
	 * default, so views keep what their layouts give them.
	 */
	private static final int VIEW_TYPED_SIZE = 512;
	private static final int[] VIEW_TYPED_ATTRS = new int[VIEW_TYPED_SIZE];

	private static Handler alarmHandler;
	private static Runnable alarm;

	public static void setTheme(Activity activity) {
		boolean isDay = DateUtils.isDayNight();
		SettingUtil.getInstance().setDayNight(isDay);
		activity.setTheme(isDay ? android.R.style.Theme_Holo_Light_NoActionBar
				: android.R.style.Theme_Holo_NoActionBar);
		setThemeAlarm();
	}

	public static TypedArray getViewTyped(Activity activity) {
		return activity.obtainStyledAttributes(VIEW_TYPED_ATTRS);
	}

	/** Arms one alarm at the next day/night change of the automatic mode. */
	private static synchronized void setThemeAlarm() {
		if (alarm != null || SettingUtil.getInstance().getThemeValue() != THEME_AUTO) {
			return;
		}
		if (alarmHandler == null) {
			alarmHandler = new Handler(Looper.getMainLooper());
		}
		alarm = new Runnable() {
			@Override
			public void run() {
				synchronized (ThemeChangeLogic.class) {
					alarm = null;
				}
				SettingUtil.getInstance().setDayNight(DateUtils.isDayNight());
				setThemeAlarm();
			}
		};
		alarmHandler.postDelayed(alarm, millisToNextChange());
	}

	public static synchronized void cancelThemeAlarm() {
		if (alarmHandler != null && alarm != null) {
			alarmHandler.removeCallbacks(alarm);
		}
		alarm = null;
	}

	private static long millisToNextChange() {
		Calendar now = Calendar.getInstance();
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int day = DateUtils.getDayHour(), night = DateUtils.getNightHour();
		if (hour < day) {
			next.set(Calendar.HOUR_OF_DAY, day);
		} else if (hour < night) {
			next.set(Calendar.HOUR_OF_DAY, night);
		} else {
			next.add(Calendar.DAY_OF_MONTH, 1);
			next.set(Calendar.HOUR_OF_DAY, day);
		}
		return Math.max(1000, next.getTimeInMillis() - now.getTimeInMillis());
	}

	/** Web content gets the text colour of the current look. */
	public static String setWebviewTextColor(String html) {
		if (html == null) {
			html = "";
		}
		String color = DateUtils.isDayNight() ? "#333333" : "#CCCCCC";
		String bg = DateUtils.isDayNight() ? "#FFFFFF" : "#1E1E1E";
		return "<html><body style=\"color:" + color + ";background-color:" + bg + ";\">" + html + "</body></html>";
	}
}
