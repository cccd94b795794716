/*
 * A vertical radio group built from a list of bed types. Each button's id is its list index plus
 * one, so a checked id maps back to its bean. setBedList rebuilds the buttons and preselects one
 * by id, and onCheckedChanged turns the checked id into a bed for the listener.
 */
package com.synoria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.synoria.map.bean.BedTypeBean;

import java.util.List;

/**
 * Lets a hotel guest pick one of the room's bed types. The listener hears each new choice.
 */
public class BedChooseView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private List<BedTypeBean> bedList;
	private onBedSelectListener listener;

	public BedChooseView(Context context) {
		this(context, null);
	}

	public BedChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		radioGroup = new RadioGroup(context);
		radioGroup.setOrientation(RadioGroup.VERTICAL);
		radioGroup.setOnCheckedChangeListener(this);
		addView(radioGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows one choice per bed type and checks the one with selectedId. */
	public void setBedList(List<BedTypeBean> list, Object selectedId) {
		bedList = list;
		// The listener is detached during the rebuild so that removing buttons and preselecting
		// one do not fire bedSelected; it is reattached at the end.
		radioGroup.setOnCheckedChangeListener(null);
		radioGroup.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			RadioButton button = new RadioButton(getContext());
			// Index 0 becomes id 1, and onCheckedChanged subtracts one to get the index back.
			button.setId(i + 1);
			button.setText(list.get(i).getDescription());
			radioGroup.addView(button);
			// The match uses equals, so selectedId must be the same type as getId's value. A null
			// selects nothing, and if several beds match, the last one stays checked.
			if (selectedId != null && selectedId.equals(list.get(i).getId())) {
				radioGroup.check(i + 1);
			}
		}
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void setOnBedSelectListener(onBedSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A cleared check (-1) or an id outside 1..size is ignored.
		if (listener != null && bedList != null && checkedId > 0 && checkedId <= bedList.size()) {
			listener.bedSelected(bedList.get(checkedId - 1));
		}
	}

	public interface onBedSelectListener {
		void bedSelected(BedTypeBean bedTypeBean);
	}
}
