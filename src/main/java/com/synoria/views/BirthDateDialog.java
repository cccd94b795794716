/*
 * A dialog of wheel pickers for year, month and, outside card mode, day. Each wheel is backed by a
 * NumberAdapter whose item index is an offset from its minimum. Year index 0 is firstYear and
 * month index 0 is January, so the setters subtract these bases and clamp, and getDisplayTime adds
 * them back into a Calendar. In date mode, changing the year or month rebuilds the day adapter to
 * fit that month. Button taps reach the callback given to show(callback) as the view id, and
 * touches above the panel dismiss the dialog.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Year/month/day picker. For a birth date the years run from 1900 to this year; in credit card mode
 * (isCreditCard) only year and month are shown and the years run from this year on, for an expiry
 * date. Each button passes its view id to the callback.
 */
public class BirthDateDialog extends FullWidthDialog implements View.OnClickListener, View.OnTouchListener {
	private static final int FIRST_BIRTH_YEAR = 1900;
	/**
	 * In card mode with this year Y, the year wheel lists Y through Y+20, which is 21 entries.
	 */
	private static final int CARD_YEARS = 20;
	private Context mContext;
	private boolean isCreditCard;
	private View view;
	private WheelView yearWl, monthWl, dayWl;
	private NumberAdapter yearAdapter, monthAdapter, dayAdapter;
	private int firstYear;
	private int currentColor, defaultColor;
	private SelectDialogCallback callback;

	public interface SelectDialogCallback {
		void onClickCallback(int id);
	}

	public BirthDateDialog(Context context, boolean isCreditCard) {
		super(context, 0);
		mContext = context;
		this.isCreditCard = isCreditCard;
		// The current item is dark grey when DateUtils.isDayNight() is true and white otherwise;
		// the other items use grey. Every NumberAdapter reads both colours.
		currentColor = DateUtils.isDayNight() ? Color.parseColor("#464646") : Color.parseColor("#ffffff");
		defaultColor = Color.parseColor("#898989");
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		firstYear = isCreditCard ? thisYear : FIRST_BIRTH_YEAR;
		int lastYear = isCreditCard ? thisYear + CARD_YEARS : thisYear;
		setWindow(context);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_birth_select, null);
		// The touch listener on the root catches releases outside the picker panel; see onTouch.
		view.setOnTouchListener(this);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		((TextView) view.findViewById(R.id.textview_title)).setText(com.common.utils.R.string.sSetDate);
		yearWl = (WheelView) view.findViewById(R.id.wheelview_year);
		monthWl = (WheelView) view.findViewById(R.id.wheelview_month);
		dayWl = (WheelView) view.findViewById(R.id.wheelview_day);
		// The adapters must be built after the colours are set, because the NumberAdapter
		// constructor reads currentColor and defaultColor.
		yearAdapter = new NumberAdapter(context, firstYear, lastYear);
		monthAdapter = new NumberAdapter(context, 1, 12);
		initWheel(yearWl, yearAdapter);
		initWheel(monthWl, monthAdapter);
		// In card mode dayAdapter stays null, and later methods test it for null to tell the modes
		// apart.
		if (isCreditCard) {
			dayWl.setVisibility(View.GONE);
		} else {
			dayAdapter = new NumberAdapter(context, 1, 31);
			initWheel(dayWl, dayAdapter);
			OnWheelChangedListener monthChanged = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					updateDays();
				}
			};
			// Year changes also trigger updateDays, because the length of February depends on the
			// year.
			yearWl.addChangingListener(monthChanged);
			monthWl.addChangingListener(monthChanged);
		}
		setContentView(view);
	}

	private void initWheel(WheelView wheel, NumberAdapter adapter) {
		wheel.setViewAdapter(adapter);
		wheel.setCyclic(false);
		wheel.setVisibleItems(3);
	}

	/** Keeps the day wheel within the length of the chosen month. */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Month index 0..11 matches Calendar's months. Day 1 pins the calendar inside the chosen
		// month so getActualMaximum reports that month's length.
		calendar.set(firstYear + yearWl.getCurrentItem(), monthWl.getCurrentItem(), 1);
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// For example, if day 31 is selected and the month becomes April, days is 30 and the
		// selection moves to 30.
		int day = Math.min(dayWl.getCurrentItem() + 1, days);
		dayAdapter = new NumberAdapter(mContext, 1, days);
		dayWl.setViewAdapter(dayAdapter);
		dayWl.setCurrentItem(day - 1);
	}

	/** month is 1..12. */
	public void setDisplayDate(int year, int month, int day) {
		// For example, year 1985 with firstYear 1900 gives index 85; years out of range clamp to
		// the first or last entry.
		yearWl.setCurrentItem(clamp(year - firstYear, yearAdapter.getItemsCount()));
		monthWl.setCurrentItem(clamp(month - 1, 12));
		if (dayAdapter != null) {
			// updateDays runs before the day is set so the adapter already has the chosen month's
			// length; a day of 31 in February clamps to 28 or 29.
			updateDays();
			dayWl.setCurrentItem(clamp(day - 1, dayAdapter.getItemsCount()));
		}
	}

	public void setCreditcardDiaplayDate(int year, int month) {
		yearWl.setCurrentItem(clamp(year - firstYear, yearAdapter.getItemsCount()));
		monthWl.setCurrentItem(clamp(month - 1, 12));
	}

	private static int clamp(int index, int count) {
		// Keeps the index within 0..count-1.
		return Math.max(0, Math.min(count - 1, index));
	}

	/** The chosen date in the given SimpleDateFormat pattern, e.g. "dd.MM.yyyy". */
	public String getDisplayTime(String pattern) {
		Calendar calendar = Calendar.getInstance();
		// clear zeroes the time fields. Locale.US keeps the digits and month names the same on
		// every device.
		calendar.clear();
		calendar.set(firstYear + yearWl.getCurrentItem(), monthWl.getCurrentItem(),
				dayAdapter == null ? 1 : dayWl.getCurrentItem() + 1);
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}

	/** The chosen expiry month in the given pattern, e.g. "yyyy-MM". */
	public String getCreditcardSelectTime(String pattern) {
		return getDisplayTime(pattern);
	}

	public void show(SelectDialogCallback callback) {
		this.callback = callback;
		show();
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			callback.onClickCallback(v.getId());
		}
	}

	/** A release above the picker panel closes the dialog. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getY is relative to the dialog's root view and is compared with the top of the poplll
		// panel inside it. Returning true consumes every touch on the root.
		if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < view.findViewById(R.id.poplll).getTop()) {
			dismiss();
		}
		return true;
	}

	private class NumberAdapter extends AbstractWheelTextAdapter {
		private int min, max;

		NumberAdapter(Context context, int min, int max) {
			super(context, R.layout.wheel_day, 0, 0, 18, 18, currentColor, defaultColor);
			setItemTextResource(R.id.wheel_day_date);
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			// For example, min 1 and max 12 give 12 items, and index 0 shows min.
			return max - min + 1;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.valueOf(min + index);
		}
	}
}
