/*
 * Shows a full-width dialog with one wheel for picking a child's age, listed as "<1" then 1 to 17,
 * and reports which button was pressed through a callback. show(callback, age) stores the
 * callback, moves the wheel to the given age and opens the dialog. getAge then reads the label at
 * the wheel's current position. The inner adapter and the recolouring step share the two text
 * colours, and the row matching the chosen age gets the highlight colour once scrolling stops.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synoria.trip.R;
import com.synoria.utils.DateUtils;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ChildAgeSelectDialog extends Dialog implements View.OnTouchListener ,View.OnClickListener{
	private android.content.Context mContext;
	private WheelAdapter mAdapter;
	private SelectDialogCallback sdCallback;

	private android.view.View view;
	private kankan.wheel.widget.WheelView wheelView;
	private int defaultColor;
	private int currentColor;
	public interface SelectDialogCallback
	{
		void onClickCallback(int id);
	}
	
	
	public ChildAgeSelectDialog(android.content.Context context) {
		super(context,R.style.customDialog);
		this.mContext = context;
		// Both colours must be set before initView, because the adapter built there passes them to
		// its superclass constructor.
		if(DateUtils.isDayNight())
			currentColor = Color.parseColor("#464646");
		else
			currentColor = Color.parseColor("#ffffff");
		defaultColor = Color.parseColor("#898989");
		initView();
	}

	private void initView()
	{
		Window localWindow = getWindow();
		localWindow.getDecorView().setPadding(0, 0, 0, 0);
		localWindow.setWindowAnimations(R.style.dialogAnim);
		// The context is cast to Activity to reach its window manager, so this dialog can only be
		// built from an Activity.
		android.view.WindowManager manager = ((Activity) mContext).getWindowManager();
		android.view.Display d = manager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = d.getWidth();
		getWindow().setAttributes(params);
		view=android.view.LayoutInflater.from(mContext).inflate(R.layout.dialog_birth_select, null);
		view.setOnTouchListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		wheelView=(kankan.wheel.widget.WheelView) view.findViewById(R.id.wheelview_year);	
		// The birth-date layout has three wheels; only the year wheel is kept and reused for ages.
		view.findViewById(R.id.wheelview_month).setVisibility(View.GONE);
		view.findViewById(R.id.wheelview_day).setVisibility(View.GONE);

		((TextView)view.findViewById(R.id.textview_title)).setText(com.common.utils.R.string.sAgeOfChild);
		setWheelView(wheelView);
		OnWheelChangedListener changeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(kankan.wheel.widget.WheelView wheelView, int oldValue,int newValue) {
			}
		};
		wheelView.addChangingListener(changeListener);

		mAdapter = new WheelAdapter(mContext);
		wheelView.setViewAdapter(mAdapter);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(kankan.wheel.widget.WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(kankan.wheel.widget.WheelView wheel) {
				// When a scroll settles, the centred label (for example "3" at index 3, or "<1" at
				// index 0) is passed on so that only the matching row is highlighted.
				int n = wheel.getCurrentItem();
				setTextViewColor(""+mAdapter.getItemText(n), mAdapter);
			}
		};
		wheelView.addScrollingListener(scrollListener);


		setContentView(view);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int popupTop = view.findViewById(R.id.poplll).getTop();
		int y = (int) event.getY();
		if(event.getAction()==MotionEvent.ACTION_UP){
			if(y<popupTop){
				dismiss();
			}
		}
		return true;
	}

	public void onClick(View v)
	{
		// The dialog does not dismiss itself here; the callback gets the clicked button's id and
		// must decide.
		if(sdCallback!=null)
		{
			sdCallback.onClickCallback(v.getId());//就这么简单，把这个传递出去取反应了.
		}
	}

	private void setTextViewColor(String s, WheelAdapter adapter) {
		// Rows are matched by displayed text, not by index, so each view from getTestViews is cast
		// to TextView and recoloured.
		ArrayList<View> arrayList = new ArrayList<View>();
		arrayList.addAll(adapter.getTestViews());
		int size = arrayList.size();
		String currentText;
		for (int i = 0; i < size; i++) {
			TextView mTextView = (TextView) arrayList.get(i);
			currentText = mTextView.getText().toString();

			if (s.equals(currentText)) {
				mTextView.setTextColor(currentColor);
			} else {
				mTextView.setTextColor(defaultColor);
			}
		}

	}

	private void setWheelView(kankan.wheel.widget.WheelView wheelView)
	{
		wheelView.setWheelBackground(R.drawable.wheel_bg);
		wheelView.setShadowColor(Color.argb(0, 255, 255, 255),Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
		wheelView.setWheelForeground(R.drawable.wheel_val);
		wheelView.setCyclic(false);
		wheelView.setVisibleItems(3);
	}


	public String getAge() {
		return mAdapter.getItemText(wheelView.getCurrentItem()).toString();
	}

	public class WheelAdapter extends AbstractWheelTextAdapter
	{
		protected WheelAdapter(android.content.Context context) {

			super(context, 0, 24,14,currentColor,defaultColor);
		}
		@Override
		protected CharSequence getItemText(int index)
		{
			// Index 0 is labelled "<1" and every other index shows its own number, so an age of
			// "7" maps straight back to index 7 in show(); 18 items give indexes 0 to 17.
			if(index==0)
				return "<1";
			return index+"";
		}

		@Override
		public int getItemsCount() {
			return 18;
		}
	}


	public void show(SelectDialogCallback callback,String age){
		this.sdCallback=callback;
		try {
			// An empty or "<1" age selects index 0 without recolouring, and a numeric age becomes
			// the index directly. A non-numeric age throws NumberFormatException, which is
			// swallowed, so the dialog still opens with the wheel unmoved.
			if(TextUtils.isEmpty(age)) {
				wheelView.setCurrentItem(0);
			} else {
				if(age.equals("<1")) {
					wheelView.setCurrentItem(0);
				} else {
					wheelView.setCurrentItem(Integer.parseInt(age));
					setTextViewColor(age, mAdapter);
				}
			}
		} catch (Exception e) {}
		show();
	}

}
