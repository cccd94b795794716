/*
 * Builds a horizontal row of three NumberPicker wheels for a day, an hour and a minute, and turns
 * their positions back into values. fillDays rebuilds the day labels whenever the day count
 * changes, and fillMinutes rebuilds the minute labels whenever the step changes. The minute wheel
 * stores an index, so getMin multiplies it by minuteStep. Picking the leading "now" entry disables
 * the hour and minute wheels.
 */
package com.synoria.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.common.utils.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The date and time wheels of the time pickers: a day wheel ("now" first for STYLE_WITH_NOW,
 * then today, tomorrow and the following days, displayDays in all), an hour wheel and a minute
 * wheel (5-minute steps, 1-minute steps for public transport).
 */
public class GetWheelView {

	public static final int STYLE_WITH_NOW = 1;
	public static final int STYLE_WITHOUT_NOW = 2;

	/** getDayy values of the first entries; later entries give the number of days from today. */
	public static final int DAY_NOW = -1;
	public static final int DAY_TODAY = -2;
	public static final int DAY_TOMORROW = -3;

	private final Context context;
	private final int style;
	private final LinearLayout layout;
	private final NumberPicker dayWheel;
	private final NumberPicker hourWheel;
	private final NumberPicker minWheel;
	/**
	 * Counts the day entries after the optional "now" entry, today and tomorrow included.
	 */
	private int displayDays = 14;
	/**
	 * Minutes per minute-wheel position; fillMinutes makes 60 / minuteStep labels, so step 5 gives
	 * 00 to 55.
	 */
	private int minuteStep = 5;

	public GetWheelView(Context context, int style) {
		this.context = context;
		this.style = style;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		dayWheel = new NumberPicker(context);
		hourWheel = new NumberPicker(context);
		minWheel = new NumberPicker(context);
		layout.addView(dayWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));
		layout.addView(hourWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(minWheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		hourWheel.setMinValue(0);
		hourWheel.setMaxValue(23);
		hourWheel.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format(Locale.US, "%02d", value);
			}
		});
		dayWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only the day wheel decides whether the time wheels can be used: "now" greys out
				// hour and minute, and any other day turns them back on.
				boolean now = getDayy() == DAY_NOW;
				hourWheel.setEnabled(!now);
				minWheel.setEnabled(!now);
			}
		});
		fillDays();
		fillMinutes();
		Calendar c = Calendar.getInstance();
		hourWheel.setValue(c.get(Calendar.HOUR_OF_DAY));
		// The wheel holds an index, so the current minute is divided by the step: at 14:37 with
		// step 5 the index is 7, which is shown as "35".
		minWheel.setValue(Math.min(minWheel.getMaxValue(), c.get(Calendar.MINUTE) / minuteStep));
	}

	public View getWheelView() {
		return layout;
	}

	public void setDisplayDays(int days) {
		// The floor of 2 keeps room in the array for Today and Tomorrow, so setDisplayDays(0)
		// still yields 2 entries.
		displayDays = Math.max(2, days);
		fillDays();
	}

	public void setIsPublicTransportation(boolean isPublicTransportation) {
		// The minute is read before the step changes so the chosen time carries over: 35 at step 5
		// becomes index 35 at step 1, and 37 at step 1 becomes index 7 ("35") at step 5.
		int min = getMin();
		minuteStep = isPublicTransportation ? 1 : 5;
		fillMinutes();
		minWheel.setValue(min / minuteStep);
	}

	private void fillDays() {
		boolean withNow = style == STYLE_WITH_NOW;
		String[] days = new String[displayDays + (withNow ? 1 : 0)];
		int i = 0;
		if (withNow) days[i++] = context.getString(R.string.sNow);
		days[i++] = context.getString(R.string.sToday);
		days[i++] = context.getString(R.string.sTomorrow);
		Calendar c = Calendar.getInstance();
		// Dated entries start two days ahead because Today and Tomorrow fill the slots before
		// them. With "now" and 14 days there are 15 entries, 12 of them dated.
		c.add(Calendar.DATE, 2);
		SimpleDateFormat f = new SimpleDateFormat("EEE dd.MM", Tools.getAppLocale());
		for (; i < days.length; i++) {
			days[i] = f.format(c.getTime());
			c.add(Calendar.DATE, 1);
		}
		// The labels are cleared before min and max change, so the wheel never holds labels that
		// don't fit the new range.
		dayWheel.setDisplayedValues(null);
		dayWheel.setMinValue(0);
		dayWheel.setMaxValue(days.length - 1);
		dayWheel.setDisplayedValues(days);
		dayWheel.setWrapSelectorWheel(false);
	}

	private void fillMinutes() {
		int count = 60 / minuteStep;
		String[] mins = new String[count];
		for (int i = 0; i < count; i++) mins[i] = String.format(Locale.US, "%02d", i * minuteStep);
		minWheel.setDisplayedValues(null);
		minWheel.setMinValue(0);
		minWheel.setMaxValue(count - 1);
		minWheel.setDisplayedValues(mins);
	}

	/** DAY_NOW, DAY_TODAY, DAY_TOMORROW, or the number of days from today. */
	public int getDayy() {
		int pos = dayWheel.getValue();
		// With "now", position 0 is taken out first: position 4 becomes 3 and is returned as 3
		// days from today.
		if (style == STYLE_WITH_NOW) {
			if (pos == 0) return DAY_NOW;
			pos--;
		}
		return pos == 0 ? DAY_TODAY : pos == 1 ? DAY_TOMORROW : pos;
	}

	public int getHour() {
		return hourWheel.getValue();
	}

	public int getMin() {
		return minWheel.getValue() * minuteStep;
	}

	/** A date written the way the app language writes it. */
	public static String foramteDateByLanguage(Date date) {
		Locale locale = Tools.getAppLocale();
		// Chinese app languages get a year-month-day order with Chinese unit characters; every
		// other language gets weekday, day, short month and year.
		String pattern = locale.getLanguage().startsWith("zh") ? "yyyy年MM月dd日 EEE" : "EEE dd MMM yyyy";
		return new SimpleDateFormat(pattern, locale).format(date);
	}
}
