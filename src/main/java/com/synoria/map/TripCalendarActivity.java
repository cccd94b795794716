/*
 * Shows a single-selection calendar from today's midnight to one year later and returns the tapped
 * day as the "date" extra with RESULT_OK. The incoming "date" is preselected only if it falls
 * inside that range.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;
import com.synoria.trip.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks one day from today on, within a year, starting at the "date" extra; the day goes back as
 * "date".
 */
public class TripCalendarActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		((TextView) findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sSetDate);
		Calendar today = Calendar.getInstance();
		// Clearing the time fields makes today's date itself the lower bound, so today can be
		// chosen and passes the range check below.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar end = (Calendar) today.clone();
		end.add(Calendar.YEAR, 1);
		CalendarPickerView calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		CalendarPickerView.FluentInitializer init = calendar.init(today.getTime(), end.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE);
		Date date = (Date) getIntent().getSerializableExtra("date");
		// Accepts dates from today's midnight up to, but not including, the same day next year. A
		// date one second before midnight today is rejected.
		if (date != null && !date.before(today.getTime()) && date.before(end.getTime()))
			init.withSelectedDate(date);
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			@Override
			public void onDateSelected(Date picked) {
				// Selecting a day returns at once; there is no confirm step.
				Intent data = new Intent();
				data.putExtra("date", picked);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onDateUnselected(Date unselected) {
			}
		});
	}
}
