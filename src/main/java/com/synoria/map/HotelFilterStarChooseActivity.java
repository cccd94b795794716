/*
 * Lets the user pick a contiguous range of star ratings from a list, or the "buxian" option that
 * clears every star. clickPos holds the range ends as list positions. changeState updates clickPos
 * on each tap. selectRange turns clickPos into checked flags on each StarBean and refreshes the
 * adapter. getIntentData seeds the range from the lowStar and highStar extras, so buxianCheckBox,
 * starList and adapter must be assigned before it runs. Whenever no star ends up checked, the
 * buxian box is switched back on.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.StarFilterAdapter;
import com.synoria.map.bean.StarBean;
import com.synoria.trip.R;
import com.synoria.views.StarCheckBox;

import java.util.LinkedList;
import java.util.List;

public class HotelFilterStarChooseActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, View.OnClickListener {

	private List<StarBean> starList;
	private ListView starListView;
	private StarFilterAdapter adapter;
	private TextView done;
	/**
	 * Positions in starList of the chosen range: size 0 means none, 1 a single star, 2 the begin
	 * and end positions.
	 */
	List<Integer> clickPos = new LinkedList<Integer>();

	private boolean isBuxian = false;

	private StarCheckBox buxianCheckBox;
	private View buxianView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_filter_choose_star);
	}

	private void getIntentData() {
		Intent i = getIntent();
		if (i != null) {
			int lowStar = i.getIntExtra("lowStar", -1);
			int highStar = i.getIntExtra("highStar", -1);
			isBuxian = i.getBooleanExtra("isBuxian", false);
			if (isBuxian) {
				buxianCheckBox.setChecked(true);
				clickPos.clear();
			} else {
				buxianCheckBox.setChecked(false);
				int lowPos = -1, highPos = -1;
				for (int j = 0; j < starList.size(); j++) {

					if (starList.get(j).getStarNum() == lowStar) {
						lowPos = j;
					}
					if (starList.get(j).getStarNum() == highStar) {
						highPos = j;
					}
				}
				// A star value not found in starList leaves its position at -1, and no entry is
				// added for that end.
				if (highPos != -1)
					clickPos.add(0, highPos);
				if (lowPos != -1)
					clickPos.add(lowPos);
				selectRange();
			}
		}

	}

	private void initView() {


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos,
			long id) {

		// A tap on a star while buxian is checked first drops the buxian choice and any stored
		// range, so the tap starts a new range.
		if (buxianCheckBox.isChecked()) {
			isBuxian = false;
			clickPos.clear();
			buxianCheckBox.setChecked(isBuxian);

		}
		if (isBuxian) {
			clickPos.clear();
			changeState(pos);
		} else {
			changeState(pos);
		}
		
	
	}

	/**
	 * With two ends, for example [1,3]: a tap on 0 gives [0,3]; a tap on 4 gives [1,4]; a tap on 1
	 * shrinks to [2,3]; a tap on 3 shrinks to [1,2]; a tap on 2, which is inside, changes nothing.
	 * With one end, a tap on that same position empties the list.
	 */
	public void changeState(int pos) {
		int size = clickPos.size();
		if (size == 0) {
			clickPos.add(pos);
		} else if (size == 1) {
			if (pos > clickPos.get(0)) {
				clickPos.add(pos);
			} else if (pos < clickPos.get(0)) {
				clickPos.add(0, pos);
			} else if (pos == clickPos.get(0)) {
				clickPos.remove(0);
			}

		} else if (size == 2) {
			if (pos < clickPos.get(0)) {
				clickPos.set(0, pos);
			} else if (pos > clickPos.get(1)) {
				clickPos.set(1, pos);
			} else if (pos == clickPos.get(0)) {
				if (clickPos.get(0) != clickPos.get(1)) {
					clickPos.set(0, pos + 1);
				}

			} else if (pos == clickPos.get(1)) {
				if (clickPos.get(0) != clickPos.get(1)) {
					clickPos.set(1, pos - 1);
				}

			}
		}
		selectRange();
		adapter.notifyDataSetChanged();
	}
	
	
	public void selectRange(){
		
		// A single entry only sets its own star; any other flags keep their previous values.
		if (clickPos.size() == 1) {
			starList.get(clickPos.get(0)).setIsChecked(true);
		}else
		if (clickPos.size() == 2) {
			// With two ends, the loops below check every star from begin to end inclusive and
			// uncheck all the others; equal ends first collapse clickPos to a single entry.
			int begin = clickPos.get(0);
			int end = clickPos.get(clickPos.size() - 1);
			if (begin == end) {
				if(! starList.get(begin).isChecked()){
					starList.get(begin).setIsChecked(true);
					clickPos.clear();
					clickPos.add(begin);
				}else{
					starList.get(begin).setIsChecked(false);
					clickPos.remove(0);
					
				}
				
			} 
				for (int j = 0; j < begin; j++) {
					starList.get(j).setIsChecked(false);
				}
				for ( int j = begin; j <= end; j++) {
					
						starList.get(j).setIsChecked(true);
				}
				for (int j = end + 1; j < starList.size(); j++) {
					starList.get(j).setIsChecked(false);
				}
			
		}else if (clickPos.size() == 0) {
			for (int j = 0; j < starList.size(); j++) {
				starList.get(j).setIsChecked(false);
			}
		}
		
		// If the range leaves no star checked, the screen falls back to buxian.
		int checkCount = 0;
		for (int j = 0; j < starList.size(); j++) {
			if (starList.get(j).isChecked())
				checkCount++;
		}
		if (checkCount == 0) {
			buxianCheckBox.setChecked(true);
			isBuxian = true;
		}
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.buxain_layout:
			// Choosing buxian unchecks every star and stores the full range, for example [0,4]
			// with five stars; a tap while it is already checked changes nothing.
			if (!buxianCheckBox.isChecked()) {
				isBuxian = true;
				buxianCheckBox.setChecked(isBuxian);
				for (int i = 0; i < starList.size(); i++) {
					starList.get(i).setIsChecked(false);
					clickPos.clear();
				}
				clickPos.add(0, 0);
				clickPos.add(1, starList.size() - 1);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

}
