/*
 * Supplies seven rows for a wheel picker, one per weekday, labeled with localized day names from
 * string resources.
 */
package com.synoria.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.trip.R;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

class WeekAdapter extends AbstractWheelTextAdapter {

	protected WeekAdapter(Context context,int curColor,int normalColor) {
		super(context, R.layout.wheel_day, 0, 0,20,20,curColor,normalColor);
		setItemTextResource(R.id.wheel_day_date);
	}
	
	@Override
	public int getItemsCount() {
		return 7;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// This "1" to "7" text is replaced in getItem by the day name.
		return ""+(index+1);
	}
	
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view=super.getItem(index, cachedView, parent);
    	TextView date=(TextView)view.findViewById(R.id.wheel_day_date);
    	// The index is 0-based while getStringId expects 1 to 7, so index 0 gives sMonday and
    	// index 6 gives sSunday.
    	date.setText(getStringId(index+1));
        return view;
    }
    
    /**
     * Any value outside 1 to 7 returns 0, which is not a valid string resource id.
     */
    public int getStringId(int week)
    {
    	int id = 0;
    	switch(week)
    	{
	    	case 1:
	    		id = com.common.utils.R.string.sMonday;
	    		break;
	    	case 2:
	    		id = com.common.utils.R.string.sTuesday;
	    		break;
	    	case 3:
	    		id = com.common.utils.R.string.sWednesday;
	    		break;	
	    	case 4:
	    		id = com.common.utils.R.string.sThursday;
	    		break;
	    	case 5:
	    		id = com.common.utils.R.string.sFriday;
	    		break;
	    	case 6:
	    		id = com.common.utils.R.string.sSaturday;
	    		break;
	    	case 7:
	    		id = com.common.utils.R.string.sSunday;
	    		break;
    	}
    	return id;
    }
}
