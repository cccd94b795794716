package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.LinearLayout;

import com.synoria.trip.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks one day from today on, starting at the "date" extra; the day goes back as "date".
 */
public class TripCalendarActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		SetTitleText(com.common.utils.R.string.sSetDate);
		findViewById(R.id.map_list).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CalendarView calendarView = new CalendarView(this);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		calendarView.setMinDate(today.getTimeInMillis());
		Date date = (Date) getIntent().getSerializableExtra("date");
		if (date != null && date.getTime() >= today.getTimeInMillis())
			calendarView.setDate(date.getTime());
		calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				Calendar picked = Calendar.getInstance();
				picked.clear();
				picked.set(year, month, dayOfMonth);
				Intent data = new Intent();
				data.putExtra("date", picked.getTime());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		((LinearLayout) findViewById(R.id.map_page_header)).addView(calendarView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
