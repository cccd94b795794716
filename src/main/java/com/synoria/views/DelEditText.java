/*
 * Shows a clear icon as the right compound drawable. Focus changes and text changes both recompute
 * whether it shows, and a finger-up over the right padding area while it is shown empties the
 * text.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end, shown while it has focus and is not empty. Focus
 * changes are also passed to an optional listener.
 */
public class DelEditText extends EditText implements View.OnFocusChangeListener {
	private Drawable clearDrawable;
	private OnEditTextFocusListener focusListener;

	public DelEditText(Context context) {
		this(context, null);
	}

	public DelEditText(Context context, AttributeSet attrs) {
		// Passing the platform's editTextStyle gives the one- and two-argument constructors the
		// usual EditText look.
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public DelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is a square 1.4 times the text size, for example 28 px for 20 px text.
		int size = (int) (getTextSize() * 1.4f);
		clearDrawable.setBounds(0, 0, size, size);
		// The view is its own focus listener; calling setOnFocusChangeListener from outside would
		// replace it and stop the icon updates, so outside code uses setOnEditTextFocusListener.
		setOnFocusChangeListener(this);
		showClear(false);
	}

	public void setOnEditTextFocusListener(OnEditTextFocusListener listener) {
		focusListener = listener;
	}

	private void showClear(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Emptying the text runs onTextChanged, which hides the icon again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		showClear(hasFocus && length() > 0);
		if (focusListener != null) {
			focusListener.onEditTextFocus(v, hasFocus);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// TextView's constructor can call onTextChanged before clearDrawable is assigned, hence
		// this null check.
		if (clearDrawable != null) {
			showClear(hasFocus() && text.length() > 0);
		}
	}

	public interface OnEditTextFocusListener {
		void onEditTextFocus(View v, boolean hasFocus);
	}
}
