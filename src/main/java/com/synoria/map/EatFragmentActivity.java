/*
 * Shows four food-category list tabs (restaurant, snack bar, brunch, night bars) as fragments in a
 * pager, and keeps their shared filter, sort order and title text in step. On startup it reads
 * intent extras and wires the views. It then posts a native position query to the worker handler
 * zorroHandler, whose result returns through mHandler as INIT_FILTER; that message builds the
 * default FilterConditionBean and the tabs. Sort popup choices, filter activity results, map taps,
 * search result events and the local-name switch each push the same change to every tab. The state
 * shared by these paths is filterBean, selectAdmin, preSortPosition, isClickMap and
 * isShowLocalName.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.beans.EventViewController;
import com.common.beans.SearchResultClickEvent;
import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.db.FilterOperDb;
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.DBFilterBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.BrunchFragment;
import com.synoria.map.fragments.NightBarsFragment;
import com.synoria.map.fragments.RestaurantFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.SnackbarFragment;
import com.synoria.map.fragments.TripAdvisortEatFragment;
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
import java.util.Objects;

/**
 * Uses views and fields inherited from SearchBaseSlideFragmentActivity (sortBtn, filterBtn,
 * searchTitle, searchIcon, viewPager, mPoint, centerName, mapCenterPoint, halfTransparentView). It
 * is the click listener for its own views, and onClick passes every click to super.onClick first.
 */
public class EatFragmentActivity extends SearchBaseSlideFragmentActivity implements View.OnClickListener {
	
	private Context mContext;
	
	
	private RestaurantFragment restaurantFragment;
	private SnackbarFragment snackbarFragment;
	private BrunchFragment brunchFragment;
	private NightBarsFragment nightBarsFragment;
	
	private PopupWindow sortPopWindow;
	private TextView popTv;
	private TextView discountTv;
	private TextView priceHighTv;
	private TextView priceLowTv;
	private TextView starTv;
	private TextView rankTv;
	private TextView nameTv;
	private TextView nearbyTv;
	private TypedArray typedArray;
	/**
	 * Index of the tab to open first, passed to setFragmentTabs; -1 when the intent has no
	 * "showPos" extra.
	 */
	private int showPos = -1;
	/**
	 * Pixel offset of the sort popup from the bottom edge, set to 50 dp when the popup is first
	 * built and reused on every later show.
	 */
	private int bottom;
	/**
	 * Current sort code, 0 to 7, shared by all four tabs and mapped to popup rows by
	 * getTextViewByPosition. Codes 0 and 5 title the list with the selected admin region; the
	 * other codes title it with the search center name.
	 */
	private int preSortPosition = 0;
	public final int REQUEST_RESTAURANT_CODE = 1001;
	/**
	 * After the first INIT_FILTER, filterBean and defautFilterBean point to the same object until
	 * onActivityResult replaces filterBean.
	 */
	private FilterConditionBean filterBean;
	private FilterConditionBean defautFilterBean;
	private final boolean SHOW_TOP_RESTAURANT = false;
	private TripAdvisortEatFragment tripAdvisortEatFragment;
	/**
	 * What codes for mHandler messages: INIT_FILTER carries the city id in arg1, LOCAL resets the
	 * tabs, and LOCAL_IMG refreshes the local-name switch icon.
	 */
	private final int INIT_FILTER = 2001;
	private final int LOCAL = 202;
	private final int LOCAL_IMG = 203;
	private List<Fragment> mFragmentList;
	private AdminInfo[] adminInfos;
	/**
	 * Admin level the lists are restricted to; stays null when no entry of adminInfos matches
	 * packageId.
	 */
	private AdminInfo selectAdmin;
	/**
	 * Admin id taken from the intent; -1 means pick the first admin level.
	 */
	private int packageId;
	private ImageView localImg;
	private boolean isShowLocalButton;
	/**
	 * Mirror of the stored show-local-name setting; onResume compares the two to find changes made
	 * while this screen was away.
	 */
	private boolean isShowLocalName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is matched by unregister in onDestroy; until then the two @Subscribe
		// handlers below receive events.
		EventBus.getDefault().register(this);
		mContext = this;
		getIntentData();
		initView();
		initData();
	}
	@Subscribe
	public void onEventMainThread(EventViewController bean){
		if(bean != null){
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
			if(restaurantFragment != null){
				restaurantFragment.flushData();
			}
			if(snackbarFragment != null){
				snackbarFragment.flushData();
			}
			if(brunchFragment != null){
				brunchFragment.flushData();
			}
			if(nightBarsFragment != null){
				nightBarsFragment.flushData();
			}
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the shared back logic and then still passes the key to the superclass, so default
		// back handling continues.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			JumpUtils.dealBackLogic(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Keeps up to five pages alive, which covers all four tabs so none is rebuilt while
		// swiping.
		setOffscreenPageLimit(5);
		// CTopWnd queries run on the zorroHandler thread. The city id travels back in arg1 so that
		// initFragmentList, which touches views and fragments, runs on the main thread.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				centerName = CTopWnd.GetSearchCenterName();
				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				adminInfos = CTopWnd.GetAdminLevels();
				Message message = mHandler.obtainMessage();
				message.what = INIT_FILTER;
				message.arg1 = cityId;
				mHandler.sendMessage(message);
			}
		});
		
		
	}
	/**
	 * Set by a map tap so that the next onResume re-reads the position and INIT_FILTER only moves
	 * the center of the existing tabs instead of rebuilding them; cleared at the end of
	 * initFragmentList.
	 */
	private boolean isClickMap = false;
	private void initFragmentList(int cityId){
		// First build: makes a new default filter whose max price depends on the currency setting,
		// 2000 for currency 0 and 300 for currencies 1 to 3; any other value keeps the bean's
		// default.
		if(!isClickMap){
			defautFilterBean = new FilterConditionBean();
			DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 1);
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
			
			defautFilterBean.setDbFilterBean(dbFilterBean);
			defautFilterBean.setCityId(cityId);
			defautFilterBean.setmPoint(mPoint);
			defautFilterBean.setCenterName(centerName);
			defautFilterBean.setAdminInfos(adminInfos);
			mFragmentList = new ArrayList<Fragment>();
			// Picks the admin level by matching packageId against m_nAdminId. For example, with
			// ids [10, 20], packageId 20 selects the second entry; packageId 30 matches none and
			// leaves selectAdmin null, so the title reads "around map area".
			if (adminInfos != null && adminInfos.length > 0) {
				if (packageId != -1) {

					for (int i = 0; i < adminInfos.length; i++) {
						if (adminInfos[i].m_nAdminId == packageId) {
							selectAdmin = adminInfos[i];
							break;
						}
					}
				}else{
					selectAdmin = adminInfos[0];
				}
			}
			defautFilterBean.setSelectAdmin(selectAdmin);
			filterBean = defautFilterBean;
		}
		// After a map tap the title names the new search center; otherwise it names the selected
		// admin region, or the map area when there is none.
		if(isClickMap){
			filterBean.setmPoint(mPoint);
			filterBean.setCenterName(centerName);
			setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
		}else{
			if(selectAdmin != null){
				setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
			}else{
				setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
			}
		}
		// Only reached after a map tap, which requires mFragmentList and therefore the four
		// fragments to exist already.
		if(isClickMap){
			restaurantFragment.setNearBy(filterBean);
			snackbarFragment.setNearBy(filterBean);
			brunchFragment.setNearBy(filterBean);
			nightBarsFragment.setNearBy(filterBean);
		}
		// Tabs are created only on the first build; later INIT_FILTER messages reuse them.
		if(!isClickMap){
			fillTab();
		}
		isClickMap = false;
	}
	
	/**
	 * A missing extra gives -1 for both showPos and packageId.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null)
			showPos = intent.getIntExtra("showPos", -1);
		packageId = intent.getIntExtra("packageId",-1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.currState = 0;
		// Only after a map tap: queries the current position again, makes it the search center,
		// and sends INIT_FILTER so initFragmentList takes its isClickMap branch.
		if(isClickMap)
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
				centerName = CTopWnd.GetSearchCenterName();
				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				adminInfos = CTopWnd.GetAdminLevels();
				Message message = mHandler.obtainMessage();
				message.what = INIT_FILTER;
				message.arg1 = cityId;
				mHandler.sendMessage(message);
			}
		});
		// Runs on every resume: asks the native layer whether the local-name switch applies, then
		// LOCAL_IMG shows or hides localImg on the main thread.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			
			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
		// Flips the mirror to match the stored setting and resets every tab. For example, a field
		// value of false with a stored value of true becomes true and reloads the lists.
		if(isShowLocalName!=SettingUtil.getInstance().getShowLocalNameState()){
			isShowLocalName = !isShowLocalName;
			if(restaurantFragment!=null){
				restaurantFragment.resetData();
			}
			if(snackbarFragment !=null){
				snackbarFragment.resetData();
			}
			if(brunchFragment!= null){
				brunchFragment.resetData();
			}
			if(nightBarsFragment != null){
				nightBarsFragment.resetData();
			}
			if(tripAdvisortEatFragment !=null){
				tripAdvisortEatFragment.resetData();
			}
		}
	}
	
	/**
	 * Routes all clicks to onClick. typedArray supplies the theme colors for the sort rows and is
	 * recycled in onDestroy.
	 */
	private void initView() {
		showSearchTitle(getString(R.string.sRestaurantSearchTip));
		sortBtn.setOnClickListener(this);
		searchTitle.setOnClickListener(this);
		searchIcon.setVisibility(View.VISIBLE);
		View filterLayout = findViewById(R.id.layout_filter);
        filterLayout.setOnClickListener(this);
        findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);

		typedArray = ThemeChangeLogic.getViewTyped(this);
		searchIcon.setOnClickListener(this);
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
			findViewById(R.id.layout_map).setOnClickListener(this);
	}

	
	
	/**
	 * All four fragments share one Bundle holding the same filterBean. Icons and labels are listed
	 * in the same order as mFragmentList, so entry i of each array belongs to fragment i.
	 */
	private void fillTab() {
		mFragmentList = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		bundle.putSerializable("filterBean", filterBean);
		restaurantFragment = new RestaurantFragment();
		restaurantFragment.setArguments(bundle);
		mFragmentList.add(restaurantFragment);
		snackbarFragment = new SnackbarFragment();
		snackbarFragment.setArguments(bundle);
		mFragmentList.add(snackbarFragment);
		brunchFragment = new BrunchFragment();
		brunchFragment.setArguments(bundle);
		mFragmentList.add(brunchFragment);
		nightBarsFragment = new NightBarsFragment();
		nightBarsFragment.setArguments(bundle);
		mFragmentList.add(nightBarsFragment);
		
		// Day and night only change the icon set; the labels and their order stay the same.
		if (DateUtils.isDayNight()) {
			setFragmentTabs(mFragmentList, new int[] {
					com.synoria.trip.R.drawable.selector_recommended_restaurant,
					com.synoria.trip.R.drawable.selector_recommended_snackbar,
					com.synoria.trip.R.drawable.selector_recommended_brunch,
					com.synoria.trip.R.drawable.selector_recommended_nightbar,
					 }, 
					 new int[] { 
					 R.string.sRestaurant, R.string.sSnackBar,
					 R.string.sBrunch, R.string.sNightBars },
					  null, showPos);
		} else {
			setFragmentTabs(mFragmentList,
					new int[] {
					com.synoria.trip.R.drawable.selector_recommended_restaurant_night,
					com.synoria.trip.R.drawable.selector_recommended_snackbar_night,
					com.synoria.trip.R.drawable.selector_recommended_brunch_night,
					com.synoria.trip.R.drawable.selector_recommended_nightbar_night,
					 }, 
					 new int[] { 
					 R.string.sRestaurant, R.string.sSnackBar, 
					 R.string.sBrunch,
					 R.string.sNightBars },
					  null, showPos);
		}

	}

	

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		// The first tap builds and shows the popup; later taps show the cached popup again and
		// restore the dimming overlay, which onDismiss hides.
		case R.id.layout_sort:
			if (sortPopWindow == null) {
				sortPopWindow();
			} else {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM
						| Gravity.LEFT, 0, bottom);

			}

			break;
		case R.id.layout_map:
			// Does nothing until INIT_FILTER has built the tabs. Setting isClickMap before the
			// jump makes the next onResume refresh the center. The current pager index selects the
			// fragment, and the instanceof chain calls jumpToMap on the matching field.
			if (mFragmentList == null) {
				break;
			}
			isClickMap = true;
			Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
			if(fragment instanceof TripAdvisortEatFragment){
				tripAdvisortEatFragment.jumpToMap();
			}else if(fragment instanceof RestaurantFragment){
				restaurantFragment.jumpToMap();
			}else if(fragment instanceof BrunchFragment){
				brunchFragment.jumpToMap();
			}else if(fragment instanceof NightBarsFragment){
				nightBarsFragment.jumpToMap();
			}else if(fragment instanceof SnackbarFragment){
				snackbarFragment.jumpToMap();
			}
			break;
		//跳转过滤页面
		case R.id.layout_filter:
			// The result arrives in onActivityResult under REQUEST_RESTAURANT_CODE with the edited
			// filterBean.
			Intent filterIntent = new Intent();
			filterIntent.putExtra("filterBean", filterBean);
			filterIntent.setClass(this, RestaurantFilterActivity.class);
			startActivityForResult(filterIntent, REQUEST_RESTAURANT_CODE);
			break;
		case R.id.search_textview:
		case R.id.search_icon:
			// Search waits until a filter exists, because it passes the filter's point and the
			// filter itself to RecomendSearchActivity.
			if (filterBean == null) {
				break;
			}
			Intent intent = new Intent(mContext, RecomendSearchActivity.class);
			intent.putExtra("searchMode", 2);
			List<Integer> categoryList = new LinkedList<Integer>();
			categoryList.add(4);
			intent.putExtra("categoryList", (Serializable)categoryList);
			intent.putExtra("category", 4);
			intent.putExtra("point", filterBean.getmPoint());
			intent.putExtra("filter", filterBean);
			startActivity(intent);
			break;
		case R.id.local_img:
			// Flips the mirror and the stored setting together so the check in onResume stays in
			// step. The native preference is set on the worker thread, and LOCAL then resets the
			// tabs on the main thread.
			isShowLocalName = !isShowLocalName;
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
		case com.synoria.trip.R.id.view_back_btn:
		case com.synoria.trip.R.id.backBtn:
			JumpUtils.dealBackLogic(mContext);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the sort popup once, 160 dp wide and raised 50 dp. In landscape its height is the
	 * screen height minus that offset and minus the title height; in portrait it wraps its
	 * content. Dismissing it hides the dimming overlay. The star row is hidden. At build time only
	 * sort codes 0 and 6 get the highlight color.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(com.synoria.trip.R.layout.sort_dialog_layout, null);
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		if(Configuration.ORIENTATION_LANDSCAPE==getResources().getConfiguration().orientation){
        	sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
        }else{
        	sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM
				| Gravity.LEFT, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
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

		popTv = (TextView)view.findViewById(com.synoria.trip.R.id.popTv);
		discountTv = (TextView)view.findViewById(com.synoria.trip.R.id.discountTv);
		priceHighTv = (TextView)view.findViewById(com.synoria.trip.R.id.priceHighTv);
		priceLowTv = (TextView)view.findViewById(com.synoria.trip.R.id.priceLowTv);
		starTv = (TextView)view.findViewById(com.synoria.trip.R.id.starTv);
		rankTv = (TextView)view.findViewById(com.synoria.trip.R.id.rankTv);
		nearbyTv = (TextView)view.findViewById(com.synoria.trip.R.id.nearbyTv);
		
		if (preSortPosition == 0) {
			popTv.setTextColor(typedArray.getColor(98, 0xff000000));
		} else if (preSortPosition == 6) {
			nearbyTv.setTextColor(typedArray.getColor(98, 0xff000000));
		}
		nameTv = (TextView)view.findViewById(com.synoria.trip.R.id.nameTv);
	}
	
	/**
	 * Dismisses the popup first, which also clears the overlay, then applies the chosen row's view
	 * id.
	 */
	private View.OnClickListener sortListener = new View.OnClickListener() {

		public void onClick(View v) {
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};

	/**
	 * Resets the old row to theme color 23, applies the new order to all four tabs, then
	 * highlights the new row with theme color 98. The popup null checks cover calls through
	 * setCurrSortType made before the popup exists, when the row views are still null.
	 */
	private void setSort(int id) {
		
		if(sortPopWindow != null){
			getTextViewByPosition(preSortPosition).setTextColor(typedArray
					.getColor(23, 0xff000000));
		}
		switch (id) {
		// Each case does nothing if that order is already active. The title changes only when
		// crossing between the region group {0, 5} and the center group. For example, going from 0
		// to nearby titles "around <center>" and sets code 6; going on to rank restores the admin
		// title.
		case com.synoria.trip.R.id.ll_popular:
			if (preSortPosition != 0) {
				if(preSortPosition != 5){
					AdminInfo adminInfo = filterBean.getSelectAdmin();
					if(adminInfo != null&&adminInfo.m_sAdminName!=null){
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					}else{
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}
				preSortPosition = 0;
				restaurantFragment.sort(0);
				snackbarFragment.sort(0);
				brunchFragment.sort(0);
				nightBarsFragment.sort(0);
			}
			break;
		case com.synoria.trip.R.id.ll_name:
			if(preSortPosition != 7){
				if((preSortPosition == 0
						||preSortPosition == 5) &&filterBean.getCenterName() != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				}
				preSortPosition = 7;
				restaurantFragment.sort(7);
				snackbarFragment.sort(7);
				brunchFragment.sort(7);
				nightBarsFragment.sort(7);
			}
			break;
		case com.synoria.trip.R.id.ll_rank:
			if(preSortPosition != 5){
				if(preSortPosition != 0){
					AdminInfo adminInfo = filterBean.getSelectAdmin();
					if(adminInfo != null&&adminInfo.m_sAdminName!=null){
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					}else{
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}
				preSortPosition = 5;
				restaurantFragment.sort(5);
				snackbarFragment.sort(5);
				brunchFragment.sort(5);
				nightBarsFragment.sort(5);
			}
			break;
		case com.synoria.trip.R.id.ll_nearby:
			if (preSortPosition != 6) {
				if(preSortPosition == 0
						||preSortPosition == 5){
					if(filterBean.getCenterName() != null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 6;
				restaurantFragment.sort(6);
				snackbarFragment.sort(6);
				brunchFragment.sort(6);
				nightBarsFragment.sort(6);
			}
			break;
		case com.synoria.trip.R.id.ll_coupon:
			if (preSortPosition != 1) {
				if(preSortPosition == 0
						||preSortPosition == 5){
					if(filterBean.getCenterName() != null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 1;
				restaurantFragment.sort(1);
				snackbarFragment.sort(1);
				brunchFragment.sort(1);
				nightBarsFragment.sort(1);
			}
			break;
		case com.synoria.trip.R.id.ll_price_high:
			if (preSortPosition != 2) {
				if(preSortPosition == 0
						||preSortPosition == 5){
					if(filterBean.getCenterName() != null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 2;
				restaurantFragment.sort(2);
				snackbarFragment.sort(2);
				brunchFragment.sort(2);
				nightBarsFragment.sort(2);
			}
			break;
		case com.synoria.trip.R.id.ll_price_low:
			if (preSortPosition != 3) {
				if(preSortPosition == 0
						||preSortPosition == 5){
					if(filterBean.getCenterName() != null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 3;
				restaurantFragment.sort(3);
				snackbarFragment.sort(3);
				brunchFragment.sort(3);
				nightBarsFragment.sort(3);
			}
			break;
		case com.synoria.trip.R.id.ll_star:
			if (preSortPosition != 4) {
				if(preSortPosition == 0
						||preSortPosition == 5){
					if(filterBean.getCenterName() != null){
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
					}
				}
				preSortPosition = 4;
				restaurantFragment.sort(4);
				snackbarFragment.sort(4);
				brunchFragment.sort(4);
				nightBarsFragment.sort(4);
			}
			break;
		default:
			break;
		}
		if(sortPopWindow != null){
			getTextViewByPosition(preSortPosition).setTextColor(typedArray
					.getColor(98, 0xff000000));
		}
		
	}
	/**
	 * Public entry that takes a popup row view id, not a sort code.
	 */
	public void setCurrSortType(int id){
		setSort(id);
	}
	/**
	 * Returns null for codes outside 0 to 7 and for rows not yet inflated.
	 */
	private TextView getTextViewByPosition(int position){
		TextView topTextView = null;
		switch (position) {
		case 0:
			topTextView = popTv;
			break;
		case 1:
			topTextView = discountTv;
			break;
		case 2:
			topTextView = priceHighTv;
			break;
		case 3:
			topTextView = priceLowTv;
			break;
		case 4:
			topTextView = starTv;
			break;
		case 5:
			topTextView = rankTv;
			break;
		case 6:
			topTextView = nearbyTv;
			break;
		case 7:
			topTextView = nameTv;
			break;
		default:
			break;
		}
		return topTextView;
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replaces filterBean with the returned one and moves mapCenterPoint to its point.
		if(requestCode == REQUEST_RESTAURANT_CODE){
			if (data != null) {
				filterBean = (FilterConditionBean) data
						.getSerializableExtra("filterBean");
				mapCenterPoint = filterBean.getmPoint();
				AdminInfo newAdminInfo = filterBean.getSelectAdmin();
				// Under region orders, an admin change is flagged on the bean so the tabs reload
				// for the new region. Under other orders, only a changed center name updates the
				// title.
				if(preSortPosition == 0 || preSortPosition == 5){
					if(!Objects.equals(newAdminInfo, selectAdmin)){
						filterBean.setAdminChange(true);
						selectAdmin = newAdminInfo;
					}
					if(selectAdmin != null){
						setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
					}else{
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}else{
					if (!TextUtils.equals(centerName, filterBean.getCenterName())) {
						centerName = filterBean.getCenterName();
						
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
					}
				}
				restaurantFragment.filter(filterBean);
				snackbarFragment.filter(filterBean);
				brunchFragment.filter(filterBean);
				nightBarsFragment.filter(filterBean);
				// Both change flags are cleared after every tab has filtered, so a later filter
				// pass does not see them as new changes.
				filterBean.setCenterChange(false);
				filterBean.setAdminChange(false);
			}
		}
	}
	
	/**
	 * Created on the main thread, so the worker's results run here on the UI looper.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_FILTER:
				initFragmentList(msg.arg1);
				break;
			case LOCAL:
				if(restaurantFragment != null){
					restaurantFragment.resetData();
				}
				if(snackbarFragment != null){
					snackbarFragment.resetData();
				}
				if(brunchFragment != null){
					brunchFragment.resetData();
				}
				if(nightBarsFragment != null){
					nightBarsFragment.resetData();
				}
				if(tripAdvisortEatFragment != null){
					tripAdvisortEatFragment.resetData();
				}
				break;
			// Shows the switch only when the native layer allows it; its icon follows the stored
			// setting, not the mirror field.
			case LOCAL_IMG:
				if(isShowLocalButton){
					localImg.setVisibility(View.VISIBLE);
					if(SettingUtil.getInstance().getShowLocalNameState()){
						localImg.setImageResource(R.drawable.assist_setting_switcher_on);
					}else{
						localImg.setImageResource(R.drawable.assist_setting_switcher_off);
					}
				}else{
					localImg.setVisibility(View.GONE);
				}
            break;
			}

		}

	};
	
	/**
	 * Unregisters from EventBus and recycles the theme TypedArray obtained in initView.
	 */
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    	viewPager = null;
    	mFragmentList = null;
    	sortPopWindow = null;
    	typedArray.recycle();
    	typedArray = null;
    	filterBean = null;
    	defautFilterBean = null;
	}
	/**
	 * Recomputes the popup height for the new orientation. A visible popup is dismissed and shown
	 * again so that the new size and position apply. Because the dismiss listener hides the
	 * overlay, the overlay is shown again afterwards.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(sortPopWindow != null){
			if(Configuration.ORIENTATION_LANDSCAPE==getResources().getConfiguration().orientation){
	        	sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
	        }else{
	        	sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
			if(sortPopWindow.isShowing()){
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM
						| Gravity.LEFT, 0, bottom);
			}
			if(sortPopWindow.isShowing()){
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
			}
		}
	}
	
}
