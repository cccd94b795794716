/*
 * Lets the user pick a date range on a calendar that runs from today to one year ahead. A range is
 * preselected from the "firstdate" and "lastdate" intent extras, or from tomorrow and the day
 * after when they are missing. The activity finishes as soon as two dates are selected, returning
 * them as "dates" in the result intent.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.synoria.trip.R;
import com.squareup.timessquare.CalendarPickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarActivity extends BaseActivity {
	private Intent intent;
	private List<Date> dates;
	private CalendarPickerView calendar;
	private ArrayList<Date> initialDates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent is kept and returned as the result, so its extras go back along
		// with "dates".
		intent = getIntent();
		setContentView(R.layout.activity_calendar);
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);

		calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
		calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
			public void onDateSelected(Date date) {
				// a range is complete once two dates are selected
				int size=calendar.getSelectedDates().size();
				if(size>1){
					dates = calendar.getSelectedDates();
					// The selected-dates list is cast to Serializable to fit in the extra.
					intent.putExtra("dates", (Serializable)dates);
					setResult(RESULT_OK,intent);
					finish();
				}
			}

			public void onDateUnselected(Date date) {
			}
		});
		initialDates = new ArrayList<Date>();
		Date firstdate = (Date)intent.getSerializableExtra("firstdate");
		Date lastdate;
		// A missing first date, or one at time 0, falls back to tomorrow and the day after; if
		// today is the 10th, the range is the 11th to the 12th.
		if (firstdate == null || firstdate.getTime()==0) {
			
			 Date date = new Date(); 
			 Calendar c = new GregorianCalendar(); 
			 c.setTime(date); 
			 c.add(Calendar.DATE,1); 
			 firstdate=c.getTime(); 
			 c.add(Calendar.DATE, 1); 
			 lastdate = c.getTime(); 
		}
		else {
			 // The last date is read only when a first date was supplied; if it is absent, the
			 // else branch below applies the same default.
			 lastdate = (Date)intent.getSerializableExtra("lastdate");
		}
		if (firstdate!=null&&lastdate!=null) {
			initialDates.add(firstdate);
			initialDates.add(lastdate);
			calendar.setDecorators(Collections.emptyList());
			calendar.init(new Date(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(initialDates);
		}
		else {
			 Calendar c = Calendar.getInstance();
			 c.add(Calendar.DATE, 1);
			 Date firstInit=c.getTime();
			 initialDates.add(firstInit);
			 c.add(Calendar.DATE, 1);
			 Date lastInit = c.getTime();
			 initialDates.add(lastInit);
			 calendar.setDecorators(Collections.emptyList());
			 calendar.init(new Date(), nextYear.getTime())
					.inMode(CalendarPickerView.SelectionMode.RANGE).withSelectedDates(initialDates);
		}
		
		TextView titleTv = (TextView)findViewById(com.common.utils.R.id.top_bar_title);
		titleTv.setText(com.common.utils.R.string.sSetDate);
	}
}
