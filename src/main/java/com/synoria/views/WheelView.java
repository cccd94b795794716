/*
 * Wraps the platform NumberPicker as a wheel that shows an adapter's texts. Its value is the index
 * of the current text, from 0 to count-1, and it does not wrap. Every value change is passed to
 * each listener in the order they were added. setVisibleItems only makes the measured height
 * taller.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.synoria.map.OnWheelChangedListener;
import com.synoria.map.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker over the texts of an ArrayWheelAdapter. Listeners hear every change of the current
 * item.
 */
public class WheelView extends NumberPicker {
	/**
	 * Listeners added through addChangingListener, called with this view, the old index and the
	 * new index.
	 */
	private List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private int visibleItems = 3;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWrapSelectorWheel(false);
		// Keeps focus away from the picker's inner text field, so the wheel cannot be edited by
		// typing.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Walks over a copy, so a listener that adds another one during the call does not
				// break the loop.
				for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(listeners)) {
					listener.onChanged(WheelView.this, oldVal, newVal);
				}
			}
		});
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		String[] texts = new String[adapter.getItemsCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = adapter.getItem(i);
		}
		// The platform picker needs displayed values that match the min..max range, so they are
		// cleared while the range changes and set again after. An empty adapter leaves a range of
		// 0..0 with no texts.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(0, texts.length - 1));
		if (texts.length > 0) {
			setDisplayedValues(texts);
		}
	}

	/**
	 * The platform wheel always draws three rows, so a larger count only makes the view taller by
	 * asking for more minimum height.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An EXACTLY height from the parent is kept; otherwise, with 5 items, a measured 300 px
		// becomes 500 px.
		if (visibleItems > 3 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() * visibleItems / 3);
		}
	}

	public void setCurrentItem(int index) {
		// An index outside the current range is ignored, and the value stays as it was.
		if (index >= getMinValue() && index <= getMaxValue()) {
			setValue(index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}
}
