/*
 * Tabbed screen of brand lists, one tab per POI type given in the intent. initData builds title
 * ids, normal icons and highlighted icons for each type, creates one BrandListFragment per type
 * and passes them to setFragmentTabs. A page listener swaps icons as tabs change. The local-name
 * switch saves a setting and writes it to CTopWnd on zorroHandler, and mHandler then tells every
 * fragment to reset. onResume asks CTopWnd whether to show the switch at all.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.map.fragments.BaseSlideTabFragmentActivity;
import com.synoria.map.fragments.BrandListFragment;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class BrandActivity extends BaseSlideTabFragmentActivity{
	private List<Fragment> listFragment;
	/**
	 * The icon arrays run parallel to poiTypes. tempImgIds holds the icons on screen: the
	 * highlighted one at the selected tab, the normal one everywhere else.
	 */
	private int[] poiTypes;
	private int[] imgIds;
	private int[] tempImgIds;
	private int[] lightImgIds;
	/**
	 * lastPos is the index of the selected tab and starts at the intent's position.
	 */
	private int titleId,position,lastPos;
	
	private ImageView localImg;
	private boolean isShowLocalButton;
	/**
	 * Message codes that mHandler switches on.
	 */
	private final int LOCAL_IMAGE=3;
	private final int LOCAL=4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getIntentData();
		initData();
		setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Example: moving from tab 0 to tab 2 sets tempImgIds[0] to imgIds[0] and
				// tempImgIds[2] to lightImgIds[2], passes 0 and 2 to changeTabIcon, and leaves
				// lastPos at 2. The old tab is restored first, so reselecting the same tab still
				// ends highlighted.
				tempImgIds[lastPos]=imgIds[lastPos];
				tempImgIds[arg0]=lightImgIds[arg0];
				changeTabIcon(tempImgIds,lastPos, arg0);
				lastPos=arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		localImg=(ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap reads the stored state, saves the opposite and updates the switch image
				// at once. The CTopWnd write runs on zorroHandler, and LOCAL is sent only after
				// it, so fragments reload once the new value is in place.
				if(SettingUtil.getInstance().getShowLocalNameState()){
					SettingUtil.getInstance().saveShowLocalNameState(false);
					localImg.setImageResource(R.drawable.assist_setting_switcher_off);
					SynoriaApplication.zorroHandler.post(new Runnable(){
						@Override
						public void run() {
							CTopWnd.setPrefValue(4, 0, false);
							mHandler.sendEmptyMessage(LOCAL);
						}
					});
				}else{
					SettingUtil.getInstance().saveShowLocalNameState(true);
					localImg.setImageResource(R.drawable.assist_setting_switcher_on);
					SynoriaApplication.zorroHandler.post(new Runnable(){
						@Override
						public void run() {
							CTopWnd.setPrefValue(4, 1, false);
							mHandler.sendEmptyMessage(LOCAL);
						}
					});
				}
			}
		});
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		SynoriaApplication.zorroHandler.post(new Runnable() {
		@Override
		public void run() {
			// The flag is written on zorroHandler's thread and read in handleMessage; sending the
			// message after the write keeps that order.
			isShowLocalButton=CTopWnd.IsShowLocalAddressBtn();
			mHandler.sendEmptyMessage(LOCAL_IMAGE);
		}
	})  ;

	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built the activity, the UI
	 * thread, where the views may be changed.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCAL_IMAGE:
			{
				if(isShowLocalButton)
				{
					localImg.setVisibility(View.VISIBLE) ;
					if (SettingUtil.getInstance().getShowLocalNameState()) {
						localImg.setImageResource(R.drawable.assist_setting_switcher_on);
					}
					else {
						localImg.setImageResource(R.drawable.assist_setting_switcher_off);
					}
				}
				else {
					localImg.setVisibility(View.GONE) ;
				}
			}
				break;
				case LOCAL:
				{
					// Every entry was created as a BrandListFragment in initData, which is what
					// makes this cast hold.
					if(listFragment==null || listFragment.size()==0)
						return;
					for (Fragment fragment:listFragment) {
						if(fragment!=null)
							((BrandListFragment)fragment).resetData();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void getIntentData() {
		Intent intent = getIntent();
		// A missing poiTypes array gives zero tabs. A title of 0 keeps the default title, and
		// position defaults to the first tab.
		poiTypes = intent.getIntArrayExtra("poiTypes");
		titleId = intent.getIntExtra("title", 0);
		position=intent.getIntExtra("position", 0);
		lastPos=position;
	}
	
	private void initData() {
		if (titleId != 0) {
			setTitleText(titleId);
		}
		Resources rs = getResources();
		String name = getPackageName();
		// All four arrays have the length of poiTypes, or 0 when it is null.
		int[] titleIds = new int[poiTypes == null ? 0 : poiTypes.length];
		imgIds = new int[poiTypes == null ? 0 : poiTypes.length];
		lightImgIds=new int[poiTypes == null ? 0 : poiTypes.length];
		tempImgIds=new int[poiTypes == null ? 0 : poiTypes.length];
		for (int i = 0; i < titleIds.length; i++) {
			titleIds[i] = Tools.getPoiTypeTextId(rs, poiTypes[i], name);
			// Sponsor types use the same unsuffixed icon in both states. Other types pick suffixes
			// by DateUtils.isDayNight: "" and "_b" in one case, "_w" and "_lb" in the other.
			if(Constant.isSponsorType(poiTypes[i])){
				imgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "");
				lightImgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "");
			}else {
				if(DateUtils.isDayNight()) {
					imgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "");
					lightImgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "_b");
				} else {
					imgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "_w");
					lightImgIds[i] = Tools.getPoiTypeImgId(getResources(), poiTypes[i], getPackageName(), "_lb");
				}
			}
			// If position lies outside the array, no tab starts with a highlighted icon.
			if(i==position){
				tempImgIds[i]=lightImgIds[i];
			}else{
				tempImgIds[i]=imgIds[i];
			}
		}
		listFragment = new ArrayList<Fragment>();
		BrandListFragment brandFragment;
		for (int i = 0; i < titleIds.length; i++) {
			brandFragment = new BrandListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("poiType", poiTypes[i]);
			brandFragment.setArguments(bundle);
			listFragment.add(brandFragment);
		}
		// The null argument fills the slot after the title ids; the last argument selects the
		// starting tab.
		setFragmentTabs(listFragment, tempImgIds, titleIds, null, position);
	}
}
