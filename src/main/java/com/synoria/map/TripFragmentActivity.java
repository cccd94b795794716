/*
 * Shows a trip recommendation list as a single tab, with a sort popup, a filter screen, a search
 * entry point and a switch for showing local names. onCreate reads the intent and builds the
 * views. initData then posts to zorroHandler, which reads the position, center name and city id
 * from CTopWnd and sends INIT_FILTER to mHandler. mHandler builds the default FilterConditionBean
 * and the fragment list. Until that message is handled, recommend and mFragmentList are null, so
 * onActivityResult defers its work behind it. The sort text views are filled only once the sort
 * popup is first built.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.PartnerFragment;
import com.synoria.map.fragments.RecommendFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.JumpUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TripFragmentActivity extends SearchBaseSlideFragmentActivity {
	/**
	 * Read from the intent extra "currentItem" with a default of 1. It is passed to
	 * setFragmentTabs as the selected tab, and initData uses it to decide whether bottomView is
	 * shown.
	 */
	private int currentItem = -1;
	private List<Fragment> mFragmentList;
	private RecommendFragment recommend;
	private View filterLayout;
	private View bottomView;
	private FilterConditionBean filterBean;
	private Context mContext;
	private ImageView localImg;
	private boolean isShowLocalButton;

	/**
	 * onActivityResult acts only on results that carry this request code and non-null data.
	 */
	public final int REQUEST_TRIP_CODE = 1002;
	private final int INIT_FILTER = 2001;
	private final int LOCAL = 202;
	private final int LOCAL_IMG = 203;
	private FilterConditionBean defautFilterBean;
	private final int GET_ADMIN_ID = 1;

	/**
	 * Created with no looper argument, so it runs on the thread that builds the activity. The
	 * zorroHandler runnables send their view work here: INIT_FILTER carries the city id in arg1,
	 * LOCAL refreshes the list after the local-name setting changes, and LOCAL_IMG updates
	 * localImg.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == INIT_FILTER){
				int cityId = msg.arg1;
				initFragmentList(cityId);
			}else if(msg.what == LOCAL){
				if(recommend != null){
					recommend.changeLocal();
				}
				// Assumes INIT_FILTER has already built mFragmentList.
				Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
				if(fragment instanceof RecommendFragment){
					((RecommendFragment) fragment).resetData();
				}
			}else if(msg.what == LOCAL_IMG){
				// localImg appears only when the engine reports the button and the current page is
				// a RecommendFragment or PartnerFragment. Its image follows the saved setting, the
				// same rule onPageSelected applies.
				if(isShowLocalButton){
					Fragment fragment = mFragmentList.get(getCurrItem());
					if(fragment instanceof RecommendFragment || fragment instanceof PartnerFragment){
						localImg.setVisibility(View.VISIBLE);
						if(SettingUtil.getInstance().getShowLocalNameState()){
							localImg.setImageResource(R.drawable.assist_setting_switcher_on);
						}else{
							localImg.setImageResource(R.drawable.assist_setting_switcher_off);
						}
					}else{
						localImg.setVisibility(View.GONE);
					}
				}else{
					localImg.setVisibility(View.GONE);
				}
			}
		}
	};

	private boolean isFromTourService;
	private InfoBarItem infoBarItem;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregister in onDestroy, and the two onEventMainThread
		// subscribers below depend on it.
		EventBus.getDefault().register(this);
		mContext = this;
		getIntentData();
		initView();
		initData();
	}
	
	@Subscribe
	public void onEventMainThread(EventViewController bean){
		if(bean != null)
		{
			if(bean.isFinishListPage()){
				finish();
			}
		}
	}
	
	@Subscribe
	public void onEventMainThread(SearchResultClickEvent bean){
		if(bean != null){
			int mapPackgeId = CTopWnd.GetMapCenterPackageId();
			Tools.SetCurrentPackageId(mapPackgeId);
			setMapCenter();
			if(recommend != null){
				recommend.flushData();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// dealBackLogic runs first, and the back key is then still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JumpUtils.dealBackLogic(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.currState = 0;
		// On every resume, the local-button flag is queried again on zorroHandler, and LOCAL_IMG
		// applies the result through mHandler.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
	}

	private void initData() {
		setOffscreenPageLimit(1);
		// The TypedArray is recycled in onDestroy. The sort texts read index 98 for the selected
		// entry and index 23 for the others.
		typedArray = ThemeChangeLogic.getViewTyped(this);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// mPoint and centerName are set before INIT_FILTER is sent, and initFragmentList
				// reads them once the message arrives.
				mPoint = CTopWnd.GetPosition();
				centerName = CTopWnd.GetSearchCenterName();
				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				
				Message message = mHandler.obtainMessage();
				message.what = INIT_FILTER;
				message.arg1 = cityId;
				mHandler.sendMessage(message);
			}
		});
		// bottomView is made visible only for start pages other than 0 and 1, which matches
		// onPageScrolled hiding it on those pages; otherwise it keeps its layout visibility.
		if(currentItem != 0 && currentItem != 1){
			bottomView.setVisibility(View.VISIBLE);
		}
	}

	private void initFragmentList(int cityId) {
		defautFilterBean = new FilterConditionBean();
		DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 3);
		defautFilterBean.setDbFilterBean(dbFilterBean);
		defautFilterBean.setCityId(cityId);
		
        // The max price depends on the currency setting: 0 gives 2000 and 1 to 3 give 300. Any
        // other value, for example 5, leaves the bean's own default.
        int currency = SettingUtil.getInstance().getCurrency();
        switch (currency) {
            case 0:
                defautFilterBean.setMaxPrice(2000);
                break;
            case 1:
            case 2:
            case 3:
                defautFilterBean.setMaxPrice(300);
                break;
            default:
                break;
        }
        // filterBean and defautFilterBean are the same object here, so setting the point and
        // center name changes both.
        filterBean = defautFilterBean;
		filterBean.setmPoint(mPoint);
		filterBean.setCenterName(centerName);
		
		mFragmentList = new ArrayList<Fragment>();
		fillNewTab();
		setTabLayoutGone();
	}

	private void initView() {
		showSearchTitle(getString(R.string.sTripSearchTip));
		setPagerSlidingPageChangeListener(listener);
		filterLayout = findViewById(R.id.layout_filter);
		filterLayout.setOnClickListener(this);
		searchTitle.setOnClickListener(this);
		searchIcon.setVisibility(View.VISIBLE);
		bottomView = findViewById(R.id.filterLayout);
		sortBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		filterLayout.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		showFloatButton(false);
		alertWinImg.setVisibility(View.GONE);
		setTabLayoutGone();
		findViewById(R.id.layout_map).setVisibility(View.GONE);
	}

	private void fillNewTab() {
		Bundle bundle = new Bundle();
		// The fragment receives the filter through its arguments. recommend is the only entry, so
		// it always sits at index 0.
		bundle.putSerializable("filterBean", this.filterBean);
		mFragmentList = new ArrayList<Fragment>();
		recommend = new RecommendFragment();
		recommend.setArguments(bundle);
		recommend.setFlagType(1);
		
		mFragmentList.add(recommend);
		// Only the tab icon changes between the day and night drawables; the label is the same.
		if (DateUtils.isDayNight()) 
			setFragmentTabs(mFragmentList, new int[] { com.synoria.trip.R.drawable.viator_selector_diy }, new int[] { R.string.sViatorDIY }, null, currentItem);
		else
			setFragmentTabs(mFragmentList, new int[] { com.synoria.trip.R.drawable.viator_selector_diy_night }, new int[] { R.string.sViatorDIY }, null, currentItem);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// The "key" extra defaults to true, and infoBarItem is read only when it is false.
		isFromTourService = intent.getBooleanExtra("key", true);
		if(!isFromTourService){
			infoBarItem = (InfoBarItem) intent.getSerializableExtra("infoitem");
		}
		currentItem = intent.getIntExtra("currentItem", 1);
	}

	@Override
	public void onClick(View v) {
		// Base-class click handling runs first, and the ids below are then handled here as well.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_sort:
			// On the first tap the popup is built, and sortPopWindow() shows it itself. Later taps
			// only show the existing popup again along with the dim overlay.
			if(sortPopWindow == null){
				sortPopWindow();
			}else{
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
			}
			break;
		case R.id.layout_filter:
			// Opens the filter screen with the current filterBean, and the edited bean comes back
			// through onActivityResult.
			Intent intent2 = new Intent();
			intent2.setClass(this, TicketFilterActivity.class);
			intent2.putExtra("filterBean", this.filterBean);
			intent2.putExtra("isTrip", true);
			startActivityForResult(intent2, REQUEST_TRIP_CODE);
			break;
		case R.id.search_textview:
		case R.id.search_icon:
			Intent mIntent = new Intent(mContext, RecomendSearchActivity.class);
			mIntent.putExtra("searchMode", 2);

			// Category 8 is sent both as a one-item list and as a single value, together with the
			// current point.
			List<Integer> categoryList = new LinkedList<Integer>(); 
			categoryList.add(8);
			mIntent.putExtra("categoryList", (Serializable)categoryList);
			mIntent.putExtra("category", 8);
			mIntent.putExtra("point", mPoint);
			startActivity(mIntent);
			break;
      case R.id.local_img:
          // The saved setting and the image flip at once. The engine preference is written on
          // zorroHandler, and LOCAL is sent only after that write so the list refreshes with the
          // new value.
          if(SettingUtil.getInstance().getShowLocalNameState()){
          	SettingUtil.getInstance().saveShowLocalNameState(false);
          	localImg.setImageResource(R.drawable.assist_setting_switcher_off);
          	SynoriaApplication.zorroHandler.post(new Runnable() {
  				@Override
  				public void run() {
  					CTopWnd.setPrefValue(4, 0, false);
  					mHandler.sendEmptyMessage(LOCAL);
  				}
  			});
          }else{
          	SettingUtil.getInstance().saveShowLocalNameState(true);
          	localImg.setImageResource(R.drawable.assist_setting_switcher_on);
          	SynoriaApplication.zorroHandler.post(new Runnable() {
  				@Override
  				public void run() {
  					CTopWnd.setPrefValue(4, 1, false);
  					mHandler.sendEmptyMessage(LOCAL);
  				}
  			});
          }
      	break;
		// Unlike the back key, these buttons call finish explicitly after dealBackLogic.
		case com.synoria.trip.R.id.backBtn:
		case com.synoria.trip.R.id.view_back_btn:
			JumpUtils.dealBackLogic(mContext);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int arg1, Intent data) {
		super.onActivityResult(requestCode, arg1, data);
		// The result code is not checked, so any returned intent that carries data is applied.
		if(requestCode == REQUEST_TRIP_CODE && data != null){
			final FilterConditionBean resultBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
			if(recommend == null){
				// The fragment list is not built yet. Posting through zorroHandler queues this
				// behind INIT_FILTER on mHandler.
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						// The inner post brings applyFilterResult back onto mHandler's thread,
						// where the view updates and recommend are used.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								applyFilterResult(resultBean);
							}
						});
					}
				});
				return;
			}
			applyFilterResult(resultBean);
		}
	}

	private void applyFilterResult(FilterConditionBean resultBean) {
		{
			// The returned bean replaces filterBean and is applied to recommend. After filtering,
			// its center-change flag is cleared. The title is rewritten only when the center name
			// differs; TextUtils.equals also handles null names.
			filterBean = resultBean;
			recommend.filter(filterBean);
			filterBean.setCenterChange(false);
			if(!TextUtils.equals(centerName, filterBean.getCenterName())){
				centerName = filterBean.getCenterName();
				setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
			}
		}
	}

	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(com.synoria.trip.R.layout.sort_dialog_layout, null);
		
		// 50dp in pixels. It serves as the popup's bottom offset and is subtracted in landscape:
		// with density 3, bottom is 150, and a 1080px screen with a 168px title gives a height of
		// 762px.
		bottom  = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		// In landscape the popup height is fixed to the screen minus the 50dp bottom offset and the
		// title bar. In portrait it wraps its content.
		if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation)
			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
		else
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
		
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		// Every dismiss, including one caused by an outside touch, hides the overlay that showing
		// the popup turned on.
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
	        @Override  
	        public void onDismiss() {  
	        	Tools.setHalfTransparentIsShow(halfTransparentView, false);
	        }
	    });
		
		// The star entry is wired to the listener but hidden.
		View starViwe = view.findViewById(com.synoria.trip.R.id.ll_star);
		starViwe.setOnClickListener(sortListener);
		starViwe.setVisibility(View.GONE);
		view.findViewById(com.synoria.trip.R.id.ll_popular).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_coupon).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_price_high).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_price_low).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_rank).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_name).setOnClickListener(sortListener);

		// These fields back getTextViewByPosition. popTv is highlighted first because
		// preSortPosition starts at 0.
		popTv = (TextView) view.findViewById(com.synoria.trip.R.id.popTv);
		discountTv = (TextView) view.findViewById(com.synoria.trip.R.id.discountTv);
		priceHighTv = (TextView) view.findViewById(com.synoria.trip.R.id.priceHighTv);
		priceLowTv = (TextView) view.findViewById(com.synoria.trip.R.id.priceLowTv);
		starTv = (TextView) view.findViewById(com.synoria.trip.R.id.starTv);
		rankTv = (TextView) view.findViewById(com.synoria.trip.R.id.rankTv);
		nearbyTv = (TextView) view.findViewById(com.synoria.trip.R.id.nearbyTv);
		
		popTv.setTextColor(typedArray.getColor(98,Color.BLACK));
		
		nameTv = (TextView) view.findViewById(com.synoria.trip.R.id.nameTv);
	}
	
	public void setCurrSortType(int id)
	{
		setSort(id);
	}
	/**
	 * Expects the popup to have been built, since getTextViewByPosition returns null before that.
	 * Tapping ll_price_low with the popular sort active resets popTv to color 23, sets position 3,
	 * sorts with 3 and colors priceLowTv with 98. An unknown id keeps the old position and sorts
	 * again.
	 */
	private void setSort(int id) {
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23,Color.BLACK));
		
		switch (id) {
		case com.synoria.trip.R.id.ll_popular:
			if (preSortPosition != 0) {
				preSortPosition = 0;
			}
			break;
		case com.synoria.trip.R.id.ll_name:
			if (preSortPosition != 7) {
				preSortPosition = 7;
			}
			break;
		case com.synoria.trip.R.id.ll_rank:
			if (preSortPosition != 5) {
				preSortPosition = 5;
			}
			break;
		case com.synoria.trip.R.id.ll_nearby:
			if (preSortPosition != 6) {
				preSortPosition = 6;
			}
			break;
		case com.synoria.trip.R.id.ll_coupon:
			if (preSortPosition != 1) {
				preSortPosition = 1;
			}
			break;
		case com.synoria.trip.R.id.ll_price_high:
			if (preSortPosition != 2) {
				preSortPosition = 2;
			}
			break;
		case com.synoria.trip.R.id.ll_price_low:
			if (preSortPosition != 3) {
				preSortPosition = 3;
			}
			break;
		case com.synoria.trip.R.id.ll_star:
			if (preSortPosition != 4) {
				preSortPosition = 4;
			}
			break;

		default:
			break;
		}
		sortData(preSortPosition);
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98,Color.BLACK));
	}

	/**
	 * Position 0 matches the popular entry, which is the one highlighted when the popup is built.
	 */
	private int preSortPosition = 0;

	private void sortData(int type) {
		// Needs recommend to exist. After sorting, the visible page reloads its data if it is a
		// RecommendFragment.
		recommend.sort(type);
		Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
		if(fragment instanceof RecommendFragment){
			((RecommendFragment) fragment).resetData();
		}
	}

	/**
	 * Maps positions 0 to 7 to the popup's text views; any other value returns null.
	 */
	private TextView getTextViewByPosition(int position) {
		TextView tView = null;
		switch (position) {
		case 0:
			tView = popTv;
			break;
		case 1:
			tView = discountTv;
			break;
		case 2:
			tView = priceHighTv;
			break;
		case 3:
			tView = priceLowTv;
			break;
		case 4:
			tView = starTv;
			break;
		case 5:
			tView = rankTv;
			break;
		case 6:
			tView = nearbyTv;
			break;
		case 7:
			tView = nameTv;
			break;

		default:
			break;
		}
		return tView;
	}

	private int bottom;
	private TextView popTv;
	private TextView nearbyTv;
	private TextView rankTv;
	private TextView priceHighTv;
	private TextView priceLowTv;
	private TextView discountTv;
	private TextView starTv;
	private PopupWindow sortPopWindow;
	private View.OnClickListener sortListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissing first lets the dismiss listener clear the overlay before the sort is
			// applied.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	private TextView nameTv;
	private TypedArray typedArray;

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The selected page may reload its data. localImg follows the same rule as LOCAL_IMG,
			// and alertWinImg shows only from position 2 on.
			Fragment fragment = mFragmentList.get(position);
			if(fragment instanceof RecommendFragment){
				((RecommendFragment) fragment).checkResetGetData();
			}
			if(isShowLocalButton){
				if(fragment instanceof RecommendFragment || fragment instanceof PartnerFragment){
					localImg.setVisibility(View.VISIBLE);
					if(SettingUtil.getInstance().getShowLocalNameState()){
						localImg.setImageResource(R.drawable.assist_setting_switcher_on);
					}else{
						localImg.setImageResource(R.drawable.assist_setting_switcher_off);
					}
				}else{
					localImg.setVisibility(View.GONE);
				}
			}else{
				localImg.setVisibility(View.GONE);
			}
			alertWinImg.setVisibility(position >= 2 ? View.VISIBLE : View.GONE);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// arg0 is the leftmost visible page. Pages 0 and 1 hide both bars, while later pages
			// restore only bottomView and leave filterLayout hidden.
			if (arg0 == 0 || arg0 == 1) {
				if(filterLayout.getVisibility() == View.VISIBLE){
					filterLayout.setVisibility(View.GONE);
				}
				if(bottomView.getVisibility() == View.VISIBLE){
					bottomView.setVisibility(View.GONE);
				}
			}
			else 
			{
				if (bottomView.getVisibility() == View.GONE)
					bottomView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate. typedArray must not be read after it is
		// recycled.
		EventBus.getDefault().unregister(this);
		typedArray.recycle();
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the height with the same landscape formula as sortPopWindow(). A popup that
		// is showing is dismissed and shown again at the same anchor so the new height takes
		// effect.
		if(null != sortPopWindow)
		{
			if(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation)
				sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
			else
				sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			
			if(sortPopWindow.isShowing())
			{
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn,Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
			}
			
			// The dismiss above fires the listener, which hides the overlay, so it is turned on
			// again while the popup is showing.
			if (sortPopWindow.isShowing())
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
		}
	}
}
