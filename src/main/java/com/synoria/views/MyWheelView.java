package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of numbers with a unit, such as "1 Adult", "2 Adults". The first unit is used for a
 * value of 1 (or 0), the second for larger values.
 */
public class MyWheelView extends NumberPicker {
	private List<Integer> items = new ArrayList<Integer>();
	private String[] texts = new String[0];

	public MyWheelView(Context context) {
		super(context);
	}

	public MyWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setItems(List<Integer> list, String unit, String otherUnit) {
		items = new ArrayList<Integer>(list);
		texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) {
			int value = items.get(i);
			texts[i] = value + " " + (value <= 1 ? unit : otherUnit);
		}
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(0, texts.length - 1));
		if (texts.length > 0) {
			setDisplayedValues(texts);
		}
		setWrapSelectorWheel(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	public void setCurrentItem(int index) {
		if (index >= 0 && index < items.size()) {
			setValue(index);
		}
	}

	/** The selected number, e.g. 2 for "2 Adults" (0 when the wheel is empty). */
	public int getSeletedItem() {
		return items.isEmpty() ? 0 : items.get(getValue());
	}

	public String getSelectedItemText() {
		return texts.length == 0 ? "" : texts[getValue()];
	}
}
