package com.synoria.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting, and the day/night switch of the theme.
 */
public class DateUtils {

	public static final String TIME_FORMAT_ONE = "dd.MM.yyyy HH:mm";
	public static final String TIME_FORMAT_TWO = "dd.MM.yyyy";
	public static final String TIME_FORMAT_TREE = "HH:mm";
	public static final String ZH_TIME_FORMAT_ONE = "yyyy-MM-dd HH:mm";
	public static final String ZH_TIME_FORMAT_TWO = "yyyy-MM-dd";

	/** Day starts at 7:00 and night at 19:00 unless the settings hold other hours. */
	public static final int DEFAULT_DAY_HOUR = 7;
	public static final int DEFAULT_NIGHT_HOUR = 19;

	/** Nights between check-in and check-out (milliseconds): whole days, rounded, so a day of 23 or 25 hours over a clock change is one. */
	public static int nights(long checkIn, long checkOut) {
		return (int) Math.round((checkOut - checkIn) / (1000.0 * 60 * 60 * 24));
	}

	public static long getCurrTime() {
		return System.currentTimeMillis();
	}

	/**
	 * True by day, false by night. The theme setting forces one of them (0 day, 2 night);
	 * 1, automatic, follows the clock.
	 */
	public static boolean isDayNight() {
		int mode = 1;
		try {
			mode = SettingUtil.getInstance().getThemeValue();
		} catch (Throwable e) {
			mode = 1;
		}
		if (mode == 0) return true;
		if (mode == 2) return false;
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		return hour >= getDayHour() && hour < getNightHour();
	}

	public static int getDayHour() {
		return SynoriaApplication.dayTime > 0 ? SynoriaApplication.dayTime : DEFAULT_DAY_HOUR;
	}

	public static int getNightHour() {
		return SynoriaApplication.nightTime > 0 ? SynoriaApplication.nightTime : DEFAULT_NIGHT_HOUR;
	}

	/** Formats a time in milliseconds. */
	public static String getTimeStr(long time, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

	/** Formats a time in seconds. */
	public static String showDate(long seconds, String format) {
		return getTimeStr(seconds * 1000, format);
	}

	public static String second2Str(long seconds, String format) {
		return showDate(seconds, format);
	}

	public static String longToStr(long time, String format) {
		return getTimeStr(time, format);
	}

	/** Uses the Chinese format when the app language is Chinese, the other one otherwise. */
	public static String longToStr(long time, String zhFormat, String format) {
		return getTimeStr(time, isChinese() ? zhFormat : format);
	}

	public static Date getTime(String str, String format) {
		try {
			return new SimpleDateFormat(format, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			return new Date();
		}
	}

	public static long timeStr2Millisecond(String str, String format) {
		return getTime(str, format).getTime();
	}

	/** Check-in/check-out text of the hotel filter, e.g. "Mon 05.06". */
	public static String getHotelFilterStr(long time) {
		return getTimeStr(time, "EEE dd.MM");
	}

	/** Minutes of the day as "HH:mm". */
	public static String getHourStr(int minutes) {
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/** Remaining time as "h:mm:ss" or "mm:ss". */
	public static String second2String(long seconds) {
		if (seconds < 0) seconds = 0;
		long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
		if (h > 0) return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	private static boolean isChinese() {
		return Tools.getAppLocale().getLanguage().startsWith("zh");
	}
}
