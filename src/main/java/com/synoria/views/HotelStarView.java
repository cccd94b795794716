/*
 * Builds five check boxes in setData, checking those whose level is in selectStars.
 * onCheckedChanged then rescans every box on each toggle and passes the full, freshly built list
 * of checked levels to the callback.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.synoria.map.ChooseStarCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of five toggles, one per hotel star level. Each change hands the checked levels, in
 * ascending order, to the callback; none checked means any level.
 */
public class HotelStarView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private static final int STAR_COUNT = 5;
	private CheckBox[] boxes = new CheckBox[STAR_COUNT];
	private ChooseStarCallback callback;

	public HotelStarView(Context context) {
		this(context, null);
	}

	public HotelStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setData(Context context, List<Integer> selectStars, ChooseStarCallback callback) {
		// The callback stays null while the boxes are rebuilt, so no report is made until all five
		// boxes exist for onCheckedChanged to read.
		this.callback = null;
		removeAllViews();
		for (int i = 0; i < STAR_COUNT; i++) {
			CheckBox box = new CheckBox(context);
			box.setText((i + 1) + "\u2605");
			// Levels are 1-based, so box i is checked when selectStars contains i + 1; a null list
			// leaves every box unchecked.
			box.setChecked(selectStars != null && selectStars.contains(i + 1));
			box.setOnCheckedChangeListener(this);
			boxes[i] = box;
			addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		this.callback = callback;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (callback == null) {
			return;
		}
		// Example: boxes for 2 and 4 checked gives [2, 4].
		List<Integer> stars = new ArrayList<Integer>();
		for (int i = 0; i < STAR_COUNT; i++) {
			if (boxes[i].isChecked()) {
				stars.add(i + 1);
			}
		}
		callback.chooseStarCallback(stars);
	}
}
