/*
 * A floor picker: a non-cyclic WheelView listing the strFloorName of each IndoorMapFloorBean. The
 * caller passes the floors and a start index to setItems, registers one listener with
 * addChangingListener, and reads the chosen bean with getCurrentItem. Clicking an item or
 * finishing a scroll calls that listener with old and new values of 0, so it must read
 * getCurrentItem rather than its arguments. After a change the visible rows are recoloured: rows
 * whose text equals the selected floor name get the highlight colour and all others the hint
 * colour.
 */
package com.synoria.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.jnibean.IndoorMapFloorBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class SelectFloorView  extends LinearLayout{
	private Context context;
	private WheelView wheelView;
	private FloorAdapter mAdapter;
	/**
	 * Highlight colour: the day title colour when DateUtils.isDayNight() is true, white otherwise.
	 */
	private int currentColor;
	private int defaultColor;
	private List<IndoorMapFloorBean> items;
	/**
	 * Only one listener is held, and a later addChangingListener call replaces it. It must be set
	 * before the user clicks or scrolls, since both paths call it.
	 */
	OnWheelChangedListener listener;


	/**
	 * The colours are resolved here because every FloorAdapter built later in setItems takes them
	 * as its text colours.
	 */
	public SelectFloorView(Context context) {
		super(context);
		this.context = context;
		
		if(DateUtils.isDayNight()){
			currentColor = context.getResources().getColor(R.color.title_text_day);
		}else{
			currentColor = context.getResources().getColor(R.color.white);;
		}
		defaultColor = context.getResources().getColor(R.color.text_hint_day);
	
		initView();
	}
	
	public SelectFloorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		if(DateUtils.isDayNight()){
			currentColor = context.getResources().getColor(R.color.title_text_day);
		}else{
			currentColor = context.getResources().getColor(R.color.white);;
		}
		defaultColor = context.getResources().getColor(R.color.text_hint_day);
	
		initView();
	}

	public SelectFloorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		if(DateUtils.isDayNight()){
			currentColor = context.getResources().getColor(R.color.title_text_day);
		}else{
			currentColor = context.getResources().getColor(R.color.white);;
		}
		defaultColor = context.getResources().getColor(R.color.text_hint_day);
	
		initView();
	}
	
	private void initView(){
	   View contentView = LayoutInflater.from(context).inflate(com.synoria.trip.R.layout.view_select_floor, null);
	   wheelView = (WheelView) contentView.findViewById(com.synoria.trip.R.id.wheelview);
	   wheelView.setCyclic(false);
	   // A click moves the wheel to the clicked index and then notifies the caller's listener
	   // straight away, without waiting for a scroll to end.
	   wheelView.addClickingListener(new OnWheelClickedListener() {
			
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex);
				listener.onChanged(wheelView, 0, 0);
				
			}
		});
	
	   wheelView.setWheelBackground(com.synoria.trip.R.drawable.wheel_bg);
	   if(DateUtils.isDayNight()){
		   wheelView.paintColor = getResources().getColor(R.color.title_text_day);
	   }else{
		   wheelView.paintColor = getResources().getColor(R.color.white);
	   }
	   // All three shadow colours have alpha 0, so no fade is drawn over the edge rows.
	   wheelView.setShadowColor(Color.argb(0, 255, 255, 255),  Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255));
	   wheelView.setWheelForeground(com.synoria.trip.R.drawable.wheel_val);
	   addView(contentView);
	   
	   // Recolouring reads mAdapter, so setItems must run before the wheel can change.
	   wheelView.addChangingListener(new OnWheelChangedListener() {
		
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				setTextViewColor(mAdapter.getItemText(wheel.getCurrentItem()).toString(), mAdapter);		
			}
		});
	   
	   wheelView.addScrollingListener(new OnWheelScrollListener() {
		
				@Override
				public void onScrollingStarted(WheelView wheel) {
					
				}
			
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// The caller is told only once scrolling stops, not for each row passed in
					// between.
					listener.onChanged(wheel, 0, 0);
					setTextViewColor(mAdapter.getItemText(wheel.getCurrentItem()).toString(), mAdapter);			
				}
			});
	}

	
	/**
	 * Rows are matched by text rather than index, so two floors with the same name would both be
	 * highlighted.
	 */
	private void setTextViewColor(String currentItem,
			AbstractWheelTextAdapter adapter) {
		ArrayList<View> arrayList = new ArrayList<View>();
		arrayList.addAll(adapter.getTestViews());
		for(int i=0; i < arrayList.size(); i++){
			TextView mTextView = (TextView) arrayList.get(i);
			String currentText = mTextView.getText().toString();
			if(currentItem.equals(currentText)){
				mTextView.setTextColor(currentColor);
			}else{
				mTextView.setTextColor(defaultColor);
			}
		}
		
	}
	
	/**
	 * Visible rows are 3 in landscape. In portrait they are 3 for up to 3 floors, 5 for 4 or 5,
	 * and 9 for more, so 7 floors show 9 rows. A null list counts as 0 and gives 3. A new adapter
	 * is built on every call.
	 */
	public void setItems(List<IndoorMapFloorBean> items, int currentPosition){
		this.items = items;
		mAdapter = new FloorAdapter(context, currentPosition);
		wheelView.setViewAdapter(mAdapter);
		int itemSize = items == null ? 0 : items.size();
		if(Tools.isLandscape(context)){
			wheelView.setVisibleItems(3);
		}else{
			if(itemSize <= 3){
				wheelView.setVisibleItems(3);
			}else if(itemSize > 3 && itemSize <= 5){
				wheelView.setVisibleItems(5);
			}else if(itemSize > 5){
				wheelView.setVisibleItems(9);
			}
		}
		
		wheelView.setCurrentItem(currentPosition);
	}
	
	
	private class FloorAdapter extends AbstractWheelTextAdapter {

		/**
		 * Constructor
		 * 
		 * @param context
		 *            the current context
		 * @param currentItem
		 *            the current item
		 */
		protected FloorAdapter(Context context, int currentItem) {
			// Both text sizes are 18 and the colours are the view's highlight and hint colours;
			// the item text goes into wheel_day_date.
			super(context, com.synoria.trip.R.layout.wheel_day, 0, currentItem, 18,
					18, currentColor, defaultColor);
			setItemTextResource(com.synoria.trip.R.id.wheel_day_date);
		}

		@Override
		public int getItemsCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index).strFloorName;

		}

		@Override
		public View getItem(final int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView floorNameTv = (TextView) view.findViewById(com.synoria.trip.R.id.wheel_day_date);
			floorNameTv.setText(this.getItemText(index));
		
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					wheelView.setCurrentItem(index);
					
				}
			});
			
			return view;
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		this.listener = listener;	
	}
	
	/**
	 * Needs a non-empty list from setItems, because the wheel's current index is looked up in it.
	 */
	public IndoorMapFloorBean getCurrentItem(){
		return items.get(wheelView.getCurrentItem());
	}
	
}
