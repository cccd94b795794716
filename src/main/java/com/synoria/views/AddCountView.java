/*
 * A horizontal stepper of three 32dp text views (minus, count, plus) that keeps its count within 0
 * to 99. setCount is the one place that clamps the value, refreshes the label and enables or
 * disables each button. onClick steps the count through setCount and then notifies the listener,
 * while direct setCount calls stay silent.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity stepper: "-", the count and "+". Each tap changes the count by one (never below 0) and
 * reports the new count with bAdd telling which button was pressed.
 */
public class AddCountView extends LinearLayout implements View.OnClickListener {
	private static final int MAX_COUNT = 99;
	private TextView minusTv, countTv, plusTv;
	private int count;
	private OnCountSelectedListener listener;

	public AddCountView(Context context) {
		this(context, null);
	}

	public AddCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		minusTv = makeText(context, "-");
		countTv = makeText(context, "0");
		plusTv = makeText(context, "+");
		minusTv.setOnClickListener(this);
		plusTv.setOnClickListener(this);
		addView(minusTv);
		addView(countTv);
		addView(plusTv);
		// This call runs only after all three views exist, so the minus button starts out
		// disabled.
		setCount(0);
	}

	private TextView makeText(Context context, String text) {
		TextView tv = new TextView(context);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		tv.setLayoutParams(new LayoutParams(size, size));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.parseColor("#464646"));
		tv.setText(text);
		return tv;
	}

	public void setCount(int count) {
		// For example, setCount(150) stores 99 and setCount(-3) stores 0.
		this.count = Math.max(0, Math.min(MAX_COUNT, count));
		countTv.setText(String.valueOf(this.count));
		minusTv.setEnabled(this.count > 0);
		plusTv.setEnabled(this.count < MAX_COUNT);
	}

	public int getCount() {
		return count;
	}

	public void setOnCountSelectedListener(OnCountSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		boolean bAdd = v == plusTv;
		// At a bound the tap does nothing and the listener is not called; for example, plus at 99
		// is ignored.
		if (bAdd ? count >= MAX_COUNT : count <= 0) {
			return;
		}
		setCount(bAdd ? count + 1 : count - 1);
		if (listener != null) {
			// The listener receives the count after the step.
			listener.countSelect(count, bAdd);
		}
	}

	public interface OnCountSelectedListener {
		void countSelect(int count, boolean bAdd);
	}
}
