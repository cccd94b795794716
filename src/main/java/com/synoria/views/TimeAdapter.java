package com.synoria.views;

import android.content.Context;

import com.synoria.trip.R;

import java.util.Locale;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel rows for hours or minutes, from minValue to maxValue in steps of interval, shown with two
 * digits. For example 0..59 by 10 gives 00, 10, 20, 30, 40, 50. Hours and minutes look alike;
 * closing hours past midnight keep their value (24..30).
 */
class TimeAdapter extends AbstractWheelTextAdapter {
	private int minValue, maxValue, interval;

	protected TimeAdapter(Context context, int minValue, int maxValue, int interval, boolean isHour,
			int curColor, int normalColor, int currentItem) {
		super(context, R.layout.wheel_day, 0, currentItem, 20, 20, curColor, normalColor);
		setItemTextResource(R.id.wheel_day_date);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.interval = interval < 1 ? 1 : interval;
	}

	@Override
	public int getItemsCount() {
		return (maxValue - minValue) / interval + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		int value = minValue + index * interval;
		return String.format(Locale.US, "%02d", value);
	}
}
