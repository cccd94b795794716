package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box used for star ratings and option lists; a tap toggles it.
 */
public class StarCheckBox extends CheckBox {

	public StarCheckBox(Context context) {
		super(context);
	}

	public StarCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StarCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
