/*
 * Dialog that lets the user pick a contiguous range from a list of star counts, 5 down to 1, and
 * reports the range through ChooseStarCallback. clickPos holds the one or two list positions that
 * mark the ends of the range. Each list tap goes through changeState, which moves those ends.
 * selectRange then rewrites every StarBean's checked flag from clickPos, syncs the "buxian" check
 * box and keeps isSelectAll and isUnSelectAll opposite. The done button turns the ends back into
 * star numbers, and cancel or a tap outside the panel dismisses the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.map.ChooseStarCallback;
import com.synoria.map.adapters.StarFilterAdapter;
import com.synoria.map.bean.StarBean;
import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NewChooseStarDialog extends Dialog implements View.OnClickListener ,View.OnTouchListener,AdapterView.OnItemClickListener{
	/**
	 * Star counts the dialog opens with; initData turns them into list positions.
	 */
	private int lowStar;
	private int highStar;
	private StarCheckBox buxianCheckBox;
	private View buxianView;
	private View doneView;
	private View cancelView;
	private List<StarBean> starList;
	private StarFilterAdapter adapter;
	private ListView starListView;
	private Context context;
	private int style;
	private ChooseStarCallback callback;
	private boolean isSelectAll=false;
	private boolean isUnSelectAll=true;
	public boolean isUp=false;//Whether it is up or down
	/**
	 * initView must run before initData, since initData reads starList and the check box;
	 * isSelectAll2 only seeds the flags, and selectRange recomputes them from the checked items.
	 */
	public NewChooseStarDialog(Context context, int theme,int lowStar2,int highStar2,boolean isSelectAll2,boolean isUP,ChooseStarCallback callback) {
		super(context, theme);
		this.style = theme;
		this.context = context;
		this.lowStar = lowStar2;
		this.highStar = highStar2;
		this.isUp=isUP;
		if (isSelectAll2) {
			isSelectAll=true;
		}else {
			isUnSelectAll=true;
		}
		this.callback = callback;
		initView(context);
		initData();
	}
	private void initData() {
		if (isSelectAll) {
			buxianCheckBox.setChecked(true);
		}else {
			buxianCheckBox.setChecked(false);
		}
		int highStarPos=-1;
		int lowStarPos=-1;
		for(int i=0;i<starList.size();i++){
			if (starList.get(i).getStarNum()==lowStar) {
				lowStarPos=i;
			}
			if (starList.get(i).getStarNum()==highStar) {
				highStarPos=i;
			}
		}
		// The list runs from 5 stars down, so the higher star has the smaller position and goes
		// first; lowStar 3 and highStar 4 give [1, 2]. A star outside 1 to 5 leaves that end out.
		if (highStarPos!=-1) {
			clickPos.add(0,highStarPos);
		}
		if (lowStarPos!=-1) {
			clickPos.add(lowStarPos);
		}
		selectRange();
		
	}
	private void initView(Context context) {
		setWindow();
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_hotel_filter_choose_star, null);
		view.setOnTouchListener(this);
		this.setContentView(view);
		buxianView=view.findViewById(R.id.buxain_layout);
		buxianView.setOnClickListener(this);
		buxianCheckBox=(StarCheckBox) view.findViewById(R.id.buxian_check);
		doneView = view.findViewById(R.id.star_done);
		cancelView=view.findViewById(R.id.star_cancel);
		doneView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// Position p holds star 5 - p, so position 0 is five stars and position 4 is one star;
		// listViewPos runs 0, -1 and so on down to -4.
		starList=new LinkedList<StarBean>();
		for (int i = 5; i >0 ; i--) {
			StarBean starBean=new StarBean();
			starBean.setStarNum(i);
			starBean.setListViewPos(i-5);
			starList.add(starBean);
		}
		starListView=(ListView) view.findViewById(R.id.star_listView);
		// The adapter and the item-click listener are set up only when the layout has the list
		// view.
		if (starListView!=null) {
			adapter=new StarFilterAdapter(starList,context);
			starListView.setAdapter(adapter);
			starListView.setOnItemClickListener(this);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.star_done:
			int startStar=5;
			int endStar=5;
			// With two ends, startStar is the higher star; clickPos [1, 3] gives startStar 4 and
			// endStar 2, so the callback gets [2, 3, 4]. With nothing chosen both stay 5, giving
			// [5].
			if (clickPos.size()==2) {
				startStar=starList.get(clickPos.get(0)).getStarNum();
				endStar=starList.get(clickPos.get(1)).getStarNum();
			}else if (clickPos.size()==1) {
				startStar=starList.get(clickPos.get(0)).getStarNum();
				endStar=starList.get(clickPos.get(0)).getStarNum();
			}else if (clickPos.size()==0) {
			}
			// Done closes the dialog only when a callback was given.
			if (callback!=null) {
				// The range goes back as its star counts in ascending order, end to start.
				List<Integer> stars=new ArrayList<Integer>();
				for (int star=endStar;star<=startStar;star++) {
					stars.add(star);
				}
				callback.chooseStarCallback(stars);
				dismiss();
			}
			break;
		case R.id.buxain_layout:
			// The "buxian" row toggles: from all selected it unchecks every item and empties
			// clickPos, otherwise it checks all five and sets the ends to positions 0 and 4.
			if(isSelectAll) {
				for (int i = 0; i < starList.size(); i++) {
					starList.get(i).setIsChecked(false);
				}
				isSelectAll=false;
				isUnSelectAll=true;
				buxianCheckBox.setChecked(false);
				clickPos.clear();
			}else if (isUnSelectAll) {
				clickPos.clear();
				for (int i = 0; i < starList.size(); i++) {
					starList.get(i).setIsChecked(true);
				}
				isUnSelectAll=false;
				isSelectAll=true;
				buxianCheckBox.setChecked(true);
				clickPos.add(0);
				clickPos.add(4);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.star_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// A touch released above the top of the poplll view closes the dialog; returning true
		// consumes every touch on the root view.
		final int popupTop = view.findViewById(R.id.poplll).getTop();
		int y = (int)motionEvent.getY();
		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {  
			if (y < popupTop) {  
				 dismiss(); 
			}  
		}  
		return  true;
	}
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		changeState(position);
	}
	/**
	 * Ends of the range as list positions, at most two, smaller position first; empty means
	 * nothing is chosen.
	 */
	List<Integer> clickPos=new LinkedList<Integer>();
	/**
	 * change the check state of the selectRanges
	 * @param position
	 */
	public void changeState(int position) {
		int currentPos=position;
		int size=clickPos.size();
		if (size==0) {
			clickPos.add(currentPos);
		}else if (size==1) {
			// With one end set, isUp records whether the new tap is at or above it. A tap on the
			// same position deselects it, and ends of 0 and 4 mark everything as selected.
			if (currentPos>clickPos.get(0)) {
				isUp=false;
			}else{
				isUp=true;
			}
			if(currentPos>clickPos.get(0)){
				clickPos.add(currentPos);
			}else if (currentPos<clickPos.get(0)) {
				clickPos.add(0,currentPos);
			}else if (currentPos==clickPos.get(0)) {
				clickPos.remove(0);
				isUnSelectAll=true;
				isSelectAll=false;
			}
			if (clickPos.size()>=2&&(clickPos.get(0)==0)&&(clickPos.get(1)==4)) {
				isSelectAll=true;
				isUnSelectAll=false;
			}
		}else if (size==2) {
			// For a tap inside the range, isUp picks which end moves to it: the start when the
			// second tap was above the first, otherwise the end. Taps outside the range extend the
			// nearer end.
			if (currentPos>clickPos.get(0)&&currentPos<clickPos.get(1)) {
				if (isUp) {
					clickPos.set(0, currentPos);
				}else{
					clickPos.set(1, currentPos);	
				}
			}else if (currentPos>clickPos.get(1)) {
				clickPos.set(1,currentPos);	
			}else if (currentPos<clickPos.get(0)) {
				clickPos.set(0,currentPos);	
			}else if (currentPos==clickPos.get(0)) {
				if (clickPos.get(0)!=clickPos.get(1)) {
					clickPos.set(0,currentPos+1);	
				}
			}else if (currentPos==clickPos.get(1)) {
				if (clickPos.get(0)!=clickPos.get(1)) {
					clickPos.set(1,currentPos-1);	
				}
			}
			
		}
		selectRange();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * select the range
	 */
	public void selectRange() {
		if (clickPos.size()==1) {
			starList.get(clickPos.get(0)).setIsChecked(true);
		}else if (clickPos.size()==2) {
			int startPos=clickPos.get(0);
			int endPos=clickPos.get(1);
			// When both ends meet, clickPos collapses to that single position in either branch,
			// and the loops below still check it.
			if (startPos==endPos) {
				if (starList.get(startPos).isChecked()) {
					starList.get(startPos).setIsChecked(false);
					clickPos.remove(0);
				}else{
					starList.get(startPos).setIsChecked(true);
					clickPos.clear();
					clickPos.add(startPos);
				}
			}
			// Items before the start and after the end are unchecked, and the ones in between are
			// checked.
			for (int i = 0; i < startPos; i++) {
				starList.get(i).setIsChecked(false);
			}
			for (int i = startPos; i <=endPos; i++) {
				starList.get(i).setIsChecked(true);
			}
			for (int i = endPos+1; i < starList.size(); i++) {
				starList.get(i).setIsChecked(false);
			}
		}else if (clickPos.size()==0) {
			for (int i = 0; i < starList.size(); i++) {
				starList.get(i).setIsChecked(false);
			}	
		}
		
		// Only five checked items count as select-all; any other count unchecks the box and sets
		// isUnSelectAll.
		int checkedCount=0;
		for (int i = 0; i < starList.size(); i++) {
			if (starList.get(i).isChecked()) {
				checkedCount++;
			}
		}
		if (checkedCount==0) {
			buxianCheckBox.setChecked(false);
			isSelectAll=false;
			isUnSelectAll=true;
			
		}else if (checkedCount>0&&checkedCount<5) {
			buxianCheckBox.setChecked(false);
			isSelectAll=false;
			isUnSelectAll=true;
		}else if (checkedCount==5) {
			buxianCheckBox.setChecked(true);
			isSelectAll=true;
			isUnSelectAll=false;
		}
		adapter.notifyDataSetChanged();
	}
	public void setWindow() {
		Window window = getWindow();
		// 设置显示动画
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.dialogAnim);
		// The context must be an Activity, or this cast fails while the dialog is being built.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		
		lp.width = display.getWidth(); // 设置为全屏
		getWindow().setAttributes(lp);
	}
}
