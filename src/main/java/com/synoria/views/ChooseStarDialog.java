/*
 * Lets the user pick a contiguous range of star levels from a five-row list ordered 5 down to 1,
 * or tick the buxian box instead. The chosen levels go to a ChooseStarCallback when Done is
 * pressed. clickPos holds at most two list positions, the range's ends, and changeState keeps the
 * lower position first. The constructor builds the views before initData seeds the range from the
 * given low and high levels. Row taps go through changeState, after which selectRange marks rows
 * checked for the adapter.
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

public class ChooseStarDialog extends android.app.Dialog implements View.OnClickListener,View.OnTouchListener,AdapterView.OnItemClickListener{
	private Context context;
	private ListView starListView;
	private View buxianView ;
	private StarCheckBox buxianCheckBox;
	private List<StarBean> starList;
	private StarFilterAdapter adapter;
	private View doneView;
	private View cancelView;
	private int style;
	private int lowStar;
	private  ChooseStarCallback callback;
	private int highStar;
	private boolean isSelectAll;
	List<Integer> clickPos =new LinkedList<Integer>();   //控制范围
	private boolean isUnSelectAll;//控制全部取消

	public ChooseStarDialog(Context context,int style,int lowStar,int hightStar,boolean isBuxian,ChooseStarCallback callback) {
		super(context,style);
		this.style=style;
		this.context=context;
		this.lowStar=lowStar;
		this.highStar=hightStar;
		isSelectAll=isBuxian;
		this.callback=callback;
		initView(context);
		initData();

	}

	private void initData() {
		if(isSelectAll==true){
			buxianCheckBox.setChecked(true);
			clickPos.clear();
		}else{
			buxianCheckBox.setChecked(false);
			// Positions are found by star number. With lowStar 2 and highStar 4, the list
			// 5,4,3,2,1 gives positions 3 and 1, stored as [1, 3]. A level that is not found is
			// skipped, and if both are missing selectRange re-ticks the buxian box.
			int lowPos=-1;
			int hightPos=-1;
			for(int i=0;i<starList.size();i++){
				if(starList.get(i).getStarNum()==lowStar){
					lowPos=i;
				}  if(starList.get(i).getStarNum()==highStar){
					hightPos=i;
				}
			}
			//listview中对应的pos
			if(hightPos!=-1)
				clickPos.add(0,hightPos);
			if(lowPos!=-1)
				clickPos.add(lowPos);

			selectRange();

		}
	}

	private void initView(Context context) {
		//得到当前activity的window对象
		Window localWindow = getWindow();
		localWindow.getDecorView().setPadding(0, 0, 0, 0);
		localWindow.setWindowAnimations(R.style.dialogAnim);
		WindowManager manager = ((Activity) context).getWindowManager();
		Display d = manager.getDefaultDisplay();
		// 获取布局params对象
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = d.getWidth();
		getWindow().setAttributes(params);
		View  view=LayoutInflater.from(context).inflate(R.layout.activity_hotel_filter_choose_star, null);
		view.setOnTouchListener(this);
		setContentView(view);

		buxianView = view.findViewById(R.id.buxain_layout);
		buxianView.setOnClickListener(this);
		buxianCheckBox  = (StarCheckBox) view.findViewById(R.id.buxian_check);


		doneView = view.findViewById(R.id.star_done);
		cancelView = view.findViewById(R.id.star_cancel);
		doneView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		starList=new LinkedList<StarBean>();

		// Rows run from 5 stars at position 0 down to 1 star at position 4, so a smaller position
		// means more stars.
		for(int i=5;i>0;i--){
			StarBean starBean = new StarBean();
			starBean.setStarNum(i);
			starBean.setListViewPos(i-5);
			starList.add(starBean);
		}
		starListView = (ListView) view.findViewById(R.id.star_listView);
		if(starListView!=null){        
			adapter=new StarFilterAdapter(starList,context);
			starListView.setAdapter(adapter);
			starListView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.star_cancel:
			dismiss();
			break;
		case R.id.star_done:
			// With nothing picked the range stays empty, which the callback takes as any level.
			int mStarStrtNum=0;
			int mStarEndNum=1;
			// clickPos[0] holds the upper level and clickPos[1] the lower. A range of [1, 3] gives
			// 4 and 2, and the loop reports [2, 3, 4]. After a buxian tap the range is [0, 4],
			// which reports all five levels.
			if(clickPos.size()==2){
				mStarStrtNum =starList.get(clickPos.get(0)).getStarNum();
				mStarEndNum = starList.get(clickPos.get(1)).getStarNum();
			}else if(clickPos.size()==1){
				mStarStrtNum =starList.get(clickPos.get(0)).getStarNum();
				mStarEndNum = starList.get(clickPos.get(0)).getStarNum();
			}else if(clickPos.size()==0){

			}

			// Without a callback, Done leaves the dialog open.
			if(callback !=null){
				List<Integer> stars=new ArrayList<Integer>();
				for(int star=mStarEndNum;star<=mStarStrtNum;star++){
					stars.add(star);
				}
				callback.chooseStarCallback(stars);
				dismiss();
			}

			break;
		case R.id.buxain_layout:
			// Ticking buxian clears every row and records the whole list, positions 0 and size-1,
			// as the range. Tapping it while it is already ticked only refreshes the list.
			if(!buxianCheckBox.isChecked()){
				isSelectAll=true;
				buxianCheckBox.setChecked(true);
				//不限，则清除所有数据
				for(int i=0;i<starList.size();i++){
					starList.get(i).setIsChecked(false);
					clickPos.clear();
				}
				//记录头尾
				clickPos.add(0,0);
				clickPos.add(1, starList.size()-1);
			}
			adapter.notifyDataSetChanged();
			break;

		default:

			break;
		}
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int popupTop = view.findViewById(R.id.poplll).getTop();
		int y = (int) event.getY();
		if(event.getAction()==MotionEvent.ACTION_UP){
			if(y<popupTop){
				dismiss();
			}
		}
		return true;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
		// While buxian is ticked, the first row tap unticks it and drops the stored range, so the
		// tapped row starts a new one.
		if(buxianCheckBox.isChecked()){
			isSelectAll=false;
			clickPos.clear();
			buxianCheckBox.setChecked(false);
		}
		if(isSelectAll){
			clickPos.clear();
			changeState(pos);
		}else{
			changeState(pos);
		}
	}

	public void changeState(int pos) {
		// With one end stored, a tap above or below adds the other end in order, and a tap on that
		// end empties the range. With two ends, a tap outside moves the nearer end out to it, a
		// tap on an end pulls that end one row inward, and a tap inside does nothing. For [1, 3],
		// taps at 0, 4, 1 and 2 give [0, 3], [1, 4], [2, 3] and [1, 3].
		int count=clickPos.size();
		if(count==0){
			clickPos.add(pos);
		}else if(count==1){
			if(pos>clickPos.get(0)){
				clickPos.add(pos);
			}else if(pos<clickPos.get(0)){
				clickPos.add(0,pos);
			}else if(pos==clickPos.get(0)){

				clickPos.remove(0);
			}
		}else if(count==2){
			if(pos<clickPos.get(0)){
				clickPos.set(0,pos);
			}else if(pos >clickPos.get(1)){
				clickPos.set(1,pos);
			}else if(pos==clickPos.get(0)){
				if(clickPos.get(0)!=clickPos.get(1))
					clickPos.set(0,pos+1);
			}else if(pos==clickPos.get(1)){
				if(clickPos.get(0)!=clickPos.get(1))
					clickPos.set(1,pos-1);
			}
		}

		selectRange();
		adapter.notifyDataSetChanged();

	}

	public void selectRange(){
		if(clickPos.size()==1){
			starList.get(clickPos.get(0)).setIsChecked(true);
		}else if(clickPos.size()==2){
			int startPos=clickPos.get(0);
			int endPos=clickPos.get(1);

			// Ends that have met, such as [3, 3] after shrinking [2, 3], collapse to the single
			// entry [3], and the loops below leave that row checked.
			if(startPos==endPos){

				if(starList.get(startPos).isChecked()){
					starList.get(startPos).setIsChecked(false);
					clickPos.remove(0);
				}else{
					starList.get(startPos).setIsChecked(true);
					clickPos.clear();
					clickPos.add(startPos);
				}

			}

			for(int i=0;i<startPos;i++){//中间没有分开=0，分开的话没选的=0,头尾的以区间为定，后面的=0
				starList.get(i).setIsChecked(false);
			}
			for(int i=startPos;i<=endPos;i++){//中间的==1
				starList.get(i).setIsChecked(true);
			}
			for(int i=endPos+1;i<starList.size();i++){//后面的==0
				starList.get(i).setIsChecked(false);
			}
		}else if(clickPos.size()==0){
			for(int i =0;i<starList.size();i++){//全设成 false
				starList.get(i).setIsChecked(false);
			}

		}
		// When no row is checked, the buxian box and isSelectAll are switched back on.
		int selectCount =0;
		for(int i=0;i<starList.size();i++){
			if(starList.get(i).isChecked()){
				selectCount ++;
			}
		}

		if(selectCount==0 ){
			buxianCheckBox.setChecked(true);
			isSelectAll=true;
		}
		adapter.notifyDataSetChanged();
	}
}
