/*
 * Builds the room editor entirely in code: a header with the title and delete icon, an adults
 * counter row, a children counter row, and a container of child-age rows. The ages list is the
 * single record of children. The child counter resizes it, notifyData refills it from a bean, and
 * fillAges rebuilds the age rows from it. notifyChanged turns the current state into a new bean
 * for the listener, so callers get the room's data only through OnDataChangedListener.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.bean.HotelPeopleSetBean;
import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One hotel room of a booking: its title ("Room 2"), a delete icon, the number of adults (at least
 * one), the number of children and each child's age, picked with ChildAgeSelectDialog. Every
 * change is reported as a bean; child ages travel as a comma-separated list ("<1,7").
 */
public class HotelPeopleSetView extends LinearLayout {
	private TextView titleTv;
	private ImageView deleteIcon;
	private AddCountView adultView, childView;
	private LinearLayout agesLayout;
	/**
	 * One entry per child, in order; its size is the child count that notifyChanged reports.
	 */
	private List<String> ages = new ArrayList<String>();
	private OnDataChangedListener listener;

	public HotelPeopleSetView(Context context) {
		this(context, null);
	}

	public HotelPeopleSetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		titleTv = text(context, "");
		header.addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		deleteIcon = new ImageView(context);
		deleteIcon.setImageResource(android.R.drawable.ic_delete);
		header.addView(deleteIcon);
		addView(header);
		adultView = new AddCountView(context);
		childView = new AddCountView(context);
		addView(row(context, com.common.utils.R.string.sAdults, adultView));
		addView(row(context, com.common.utils.R.string.sChildren, childView));
		agesLayout = new LinearLayout(context);
		agesLayout.setOrientation(VERTICAL);
		addView(agesLayout);
		// Starts at one adult so the room is valid even before notifyData runs.
		adultView.setCount(1);
		adultView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
			@Override
			public void countSelect(int count, boolean bAdd) {
				// Pushes a count below one back to one; notifyChanged also clamps with Math.max,
				// so the reported bean never holds zero adults.
				if (count < 1) {
					adultView.setCount(1);
				}
				notifyChanged();
			}
		});
		childView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
			@Override
			public void countSelect(int count, boolean bAdd) {
				// Grows with the default "<1" and shrinks from the end, so the ages already picked
				// are kept. Example: ["<1","7"] with count 3 becomes ["<1","7","<1"], and with
				// count 1 becomes ["<1"].
				while (ages.size() < count) {
					ages.add("<1");
				}
				while (ages.size() > count) {
					ages.remove(ages.size() - 1);
				}
				fillAges();
				notifyChanged();
			}
		});
	}

	private TextView text(Context context, String s) {
		TextView tv = new TextView(context);
		tv.setText(s);
		tv.setTextColor(Color.parseColor("#464646"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// 8dp converted to pixels for the current screen density.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}

	private View row(Context context, int labelId, View right) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(text(context, context.getString(labelId)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		row.addView(right);
		return row;
	}

	/** Shows the room's adults, children and ages. A new room gets one adult. */
	public void notifyData(HotelPeopleSetBean bean) {
		// Raises the adult count on the caller's bean itself, not on a copy.
		if (bean.getAdultCount() < 1) {
			bean.setAdultCount(1);
		}
		adultView.setCount(bean.getAdultCount());
		ages.clear();
		if (!TextUtils.isEmpty(bean.getChildAge())) {
			// Splits on commas and trims each part, so "<1, 7" gives "<1" and "7".
			for (String age : bean.getChildAge().split(",")) {
				ages.add(age.trim());
			}
		}
		// Pads with "<1" when childCount exceeds the listed ages. With more ages than childCount,
		// the ages win: childAge "3,5,7" with childCount 2 shows three children.
		while (ages.size() < bean.getChildCount()) {
			ages.add("<1");
		}
		childView.setCount(ages.size());
		fillAges();
	}

	/** position 0 is "Room 1". */
	public void resetTitle(int position) {
		// Example: position 1 shows the sRoom text followed by " 2".
		titleTv.setText(getContext().getString(com.common.utils.R.string.sRoom) + " " + (position + 1));
	}

	public void showDeleteIcon(boolean show) {
		deleteIcon.setVisibility(show ? VISIBLE : GONE);
	}

	/** The listener removes the room, so it is attached to the delete icon only. */
	@Override
	public void setOnClickListener(OnClickListener l) {
		deleteIcon.setOnClickListener(l);
	}

	public void setOnDataChangedListener(OnDataChangedListener listener) {
		this.listener = listener;
	}

	private void fillAges() {
		// Rebuilds every age row from scratch, so labels and stored indexes always match the
		// current list.
		agesLayout.removeAllViews();
		for (int i = 0; i < ages.size(); i++) {
			// Each row captures its own index for the dialog callback; the click listener reads it
			// later, after the loop has ended.
			final int index = i;
			TextView ageTv = text(getContext(), getContext().getString(com.common.utils.R.string.sAgeOfChild) + " " + (i + 1) + ": " + ages.get(i));
			ageTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final ChildAgeSelectDialog dialog = new ChildAgeSelectDialog(getContext());
					dialog.show(new ChildAgeSelectDialog.SelectDialogCallback() {
						@Override
						public void onClickCallback(int id) {
							// Only the OK button stores the picked age; any other id just closes
							// the dialog.
							if (id == R.id.btn_ok) {
								ages.set(index, dialog.getAge());
								fillAges();
								notifyChanged();
							}
							dialog.dismiss();
						}
					}, ages.get(index));
				}
			});
			agesLayout.addView(ageTv);
		}
	}

	private void notifyChanged() {
		// Without a listener no bean is built.
		if (listener == null) {
			return;
		}
		HotelPeopleSetBean bean = new HotelPeopleSetBean();
		bean.setAdultCount(Math.max(1, adultView.getCount()));
		bean.setChildCount(ages.size());
		// Example: ["<1","7"] becomes "<1,7"; an empty list gives an empty string.
		bean.setChildAge(TextUtils.join(",", ages));
		listener.dataChanged(bean);
	}

	public interface OnDataChangedListener {
		void dataChanged(HotelPeopleSetBean bean);
	}
}
