/*
 * Shows tabbed lodging results (all, hotel, apartment, B&B, camping) and keeps one shared
 * FilterConditionBean, one sort position and one title line in step across those fragments.
 * Startup reads the position, center name, city id and admin levels from CTopWnd on
 * SynoriaApplication.zorroHandler, then posts INIT_FILTER to mHandler, which builds the filter and
 * the fragments on the main thread. Sort picks from the popup, filter results from
 * HotelFilterActivity or the event bus, and local-name toggles are passed to each fragment by
 * calling sort, filter or resetData on the fragment fields one at a time. After the user opens the
 * map (isClickMap), the startup reads run again, but the existing fragments are only re-centered
 * with a nearby sort instead of being rebuilt. The title names the selected admin area for sort
 * positions 0 and 5, and the search center for every other position.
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
import android.support.v4.view.ViewPager;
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
import com.synoria.map.bean.FilterChangeBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.CampingFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.SleepFragment;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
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
 * Uses fields from SearchBaseSlideFragmentActivity such as viewPager, sortBtn, mPoint, centerName
 * and mapCenterPoint. The fragment fields below stay null until the first INIT_FILTER message has
 * been handled.
 */
public class HotelFragmentActivity extends SearchBaseSlideFragmentActivity{

	private Context mContext;
	private List<Fragment> mFragmentList;
	/**
	 * The filter that every fragment is given. Results from the filter screen or the bus replace
	 * it as a whole, and FilterChangeBean events change it in place.
	 */
	private FilterConditionBean filterBean;
	/**
	 * Built only on the first INIT_FILTER, from the city's DB record and the currency setting.
	 * filterBean starts out as this same object.
	 */
	private FilterConditionBean defautFilterBean;
	private PopupWindow sortPopWindow;
	private View priceHighLayout, priceLowLayout;
	private TextView popTv, discountTv, priceHighTv, priceLowTv, nearbyTv, starTv, rankTv, nameTv;
	/**
	 * The five fields assigned in initFragmentList are also the pages of mFragmentList. The
	 * fan-out calls reach them through these fields, not through the list.
	 */
	private SleepFragment hotelFragment, vacationFragment, flyFragment, allFragment, apartFragment, aribnbFragment;
	private CampingFragment campingFragment;

	/**
	 * Tab selected when the tabs are first filled. It comes from the "showPos" intent extra and
	 * defaults to 0.
	 */
	private int showPos;
	/**
	 * Used both as the request code and as the "requestCode" extra sent to HotelFilterActivity.
	 */
	public final int REQUEST_HOTEL_CODE = 1002;
	/**
	 * Current sort code, 0 to 7, mapped to a popup TextView by getTextViewByPosition. It starts at
	 * 0, so the first build titles the list by admin area.
	 */
	private int preSortPosition= 0;
	/**
	 * Set when the map is opened from a tab. The next onResume and initFragmentList take the
	 * re-center path, and initFragmentList clears the flag again.
	 */
	private boolean isClickMap= false;
	/**
	 * -1 means no package was requested, in which case initFragmentList selects the first admin
	 * level.
	 */
	private int packageId;
	/**
	 * Message codes handled by mHandler.
	 */
	private final int INIT_FILTER =2001,LOCAL = 202, LOCAL_IMG = 203;
	private ImageView localImg;
	/**
	 * isShowLocalButton is written on the zorroHandler thread and read when LOCAL_IMG arrives.
	 * isShowLocalName is a cached copy of the setting, used to detect changes made while this
	 * screen was away.
	 */
	private boolean isShowLocalButton,isShowLocalName;
	private TypedArray typedArray;
	/**
	 * Pixel offset computed when the sort popup is first built. It is 0 until then.
	 */
	private int bottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Registered before the async init starts and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		// Intent extras are read before initData, because the INIT_FILTER pass that initData
		// triggers reads packageId.
		getIntentData();
		initView();
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the shared back logic, then lets the superclass handle the key as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			JumpUtils.dealBackLogic(mContext);
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	private void initView(){
		showSearchTitle(getString(R.string.sHotelSearchTip));
        // 7 is more than the five tabs built in initFragmentList.
        setOffscreenPageLimit(7);
        sortBtn.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        filterLayout.setVisibility(View.VISIBLE);
        // Theme-dependent attributes. The sort popup reads colors at indices 98 and 23 with a
        // black fallback, and the array is recycled in onDestroy.
        typedArray = ThemeChangeLogic.getViewTyped(this);
        // A local lookup of R.id.layout_filter, separate from the filterLayout field made visible
        // above. Its clicks reach onClick as layout_filter and open the filter screen.
        View filterLayout = findViewById(R.id.layout_filter);
        filterLayout.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        localImg = (ImageView)findViewById(R.id.local_img);
        localImg.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        findViewById(R.id.layout_map).setOnClickListener(this);
        showFloatButton(true);
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (sortPopWindow==null) {
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	private void getIntentData(){
		Intent intent = this.getIntent();
		showPos = intent.getIntExtra("showPos", 0);
		packageId = intent.getIntExtra("packageId",-1);
	}

	private AdminInfo[] adminInfos;
	private AdminInfo selectAdmin;
	/**
	 * Native reads run on zorroHandler. The city id travels in arg1, and the other results are
	 * left in fields that initFragmentList reads when mHandler delivers INIT_FILTER on the main
	 * thread.
	 */
	private void initData(){
		// Snapshot compared against the stored setting on every onResume.
		isShowLocalName = SettingUtil.getInstance().getShowLocalNameState();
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


	@Override
	protected void onResume() {
		// After a map visit only, the map position is captured before the base onResume runs.
		if (isClickMap){
			mapCenterPoint = CTopWnd.GetPosition();
		}
		super.onResume();
		SynoriaApplication.currState = 0;
		if (isClickMap){
				// Repeats the initData reads, but first moves the search center to the current map
				// position, so the center name and city id describe where the map was left.
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						mPoint = CTopWnd.GetPosition();
						CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
						centerName = CTopWnd.GetSearchCenterName();
						Debuglog.i("@@@", "1->"+mPoint.x+","+mPoint.y+","+centerName);
						int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
						adminInfos = CTopWnd.GetAdminLevels();
						Message message = mHandler.obtainMessage();
						message.what = INIT_FILTER;
						message.arg1 = cityId;
						mHandler.sendMessage(message);
					}
				});
		}
		// On every resume, asks whether the local-name switch should be shown. LOCAL_IMG then
		// updates localImg on the main thread.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
		// The setting changed elsewhere while this screen was hidden. A boolean that differs from
		// the stored value can only be its negation, so flipping the cache resyncs it; then every
		// existing fragment is reset, as the LOCAL message does.
		if (isShowLocalName!= SettingUtil.getInstance().getShowLocalNameState()){
			isShowLocalName = !isShowLocalName;
			if (hotelFragment!=null){
				hotelFragment.resetData();
			}
			if (vacationFragment!=null){
				vacationFragment.resetData();
			}
			if (flyFragment!=null){
				flyFragment.resetData();
			}
			if (apartFragment!=null){
				apartFragment.resetData();
			}
			if (aribnbFragment!=null){
				aribnbFragment.resetData();
			}
			if (campingFragment!=null){
				campingFragment.resetData();
			}
			if (allFragment!=null){
				allFragment.resetData();
			}
		}
	}

	/**
	 * Runs on the main thread for each INIT_FILTER. The first pass builds the defaults, the title
	 * and five fragments. The map-return pass keeps the fragments and filterBean, refreshes point,
	 * center name, admin and title, and calls setNearBy on each fragment, so it needs an earlier
	 * first pass to have run.
	 */
	private void initFragmentList(int cityId){
		if (!isClickMap) {
			defautFilterBean = new FilterConditionBean();
			// Record type 2 is the same one the FilterChangeBean handler reloads.
			DBFilterBean dbFilterBean = FilterOperDb.getInstance ().getRecord (cityId,2);
			int currency = SettingUtil.getInstance ().getCurrency ();
			// Currency 0 gives a max price of 2000, currencies 1 to 3 give 300, and any other
			// value leaves the bean's own default.
			switch (currency)
			{
				case 0:
					defautFilterBean.setMaxPrice (2000);break;
				case 1:
				case 2:
				case 3:
					defautFilterBean.setMaxPrice (300);break;
			}
			defautFilterBean.setDbFilterBean (dbFilterBean);
			defautFilterBean.setCityId (cityId);
			defautFilterBean.setAdminInfos (adminInfos);
			filterBean = defautFilterBean;
		}
			// Applied on both paths, so after a map visit the filter carries the new point and
			// center name.
			filterBean.setmPoint (mPoint);
			filterBean.setCenterName (centerName);
			if (adminInfos!=null&&adminInfos.length>0){
				// Example: with admin ids 10, 20, 30 and packageId 20, adminInfos[1] is selected.
				// If nothing matches, selectAdmin keeps its old value (null on the first pass);
				// with packageId -1 the first entry is taken. A null or empty adminInfos changes
				// nothing.
				if (packageId!=-1){
					for (int i = 0;i<adminInfos.length;i++){
						if (adminInfos[i].m_nAdminId==packageId){
							selectAdmin = adminInfos[i];
							break;
						}
					}
				}else {
					selectAdmin = adminInfos[0];
				}
			}
			filterBean.setSelectAdmin (selectAdmin);
			// Map return forces the nearby sort through setCurrSortType, which moves
			// preSortPosition and recolors the popup without calling sort on the fragments. The
			// title is then set explicitly from the center name.
			if (isClickMap) {
				setCurrSortType(com.synoria.trip.R.id.ll_nearby);
				setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
			} else {
				// Otherwise the title names the selected admin area, or the generic map area when
				// none was found.
				if (selectAdmin != null) {
					setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
				} else {
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
				}
			}
		if (!isClickMap) {
			// Each fragment gets its own Bundle holding the same filterBean and a hotelType; the
			// camping fragment gets no hotelType. The add order here is the tab order that fillTab
			// pairs with icons and titles.
			mFragmentList = new ArrayList<>();

			allFragment = new SleepFragment();
			Bundle b1 = new Bundle();
			b1.putSerializable("filterBean", filterBean);
			b1.putInt("hotelType", 6);
			allFragment.setArguments(b1);
			mFragmentList.add(allFragment);

			hotelFragment = new SleepFragment();
			Bundle b2 = new Bundle();
			b2.putSerializable("filterBean", filterBean);
			b2.putInt("hotelType", 1);
			hotelFragment.setArguments(b2);
			mFragmentList.add(hotelFragment);

			apartFragment = new SleepFragment();
			Bundle b3 = new Bundle();
			b3.putSerializable("filterBean", filterBean);
			b3.putInt("hotelType", 4);
			apartFragment.setArguments(b3);
			mFragmentList.add(apartFragment);

			aribnbFragment = new SleepFragment();
			Bundle b4 = new Bundle();
			b4.putSerializable("filterBean", filterBean);
			b4.putInt("hotelType", 5);
			aribnbFragment.setArguments(b4);
			mFragmentList.add(aribnbFragment);

			Bundle b5 = new Bundle();
			b5.putSerializable("filterBean", filterBean);
			campingFragment = new CampingFragment();
			campingFragment.setArguments(b5);
			mFragmentList.add(campingFragment);


			fillTab();
		}

		// Map return pushes the updated shared filter into the existing pages, which stay in the
		// pager.
		if (isClickMap) {
			hotelFragment.setNearBy(filterBean);
			apartFragment.setNearBy(filterBean);
			aribnbFragment.setNearBy(filterBean);
			campingFragment.setNearBy(filterBean);
			allFragment.setNearBy(filterBean);
		}
		// Cleared so the next resume skips the map-return reads and any later pass is treated as a
		// normal one.
		isClickMap = false;
	}
	/**
	 * Icon and title arrays are paired by index with mFragmentList: all, hotel, apartment, B&B,
	 * camping. The first two tabs share one icon. DateUtils.isDayNight() only chooses between the
	 * day and night icon sets, and showPos is the tab shown first.
	 */
	private void fillTab(){
		if (DateUtils.isDayNight()){
			setFragmentTabs(mFragmentList, new int[]{
				com.synoria.trip.R.drawable.selector_hotel,com.synoria.trip.R.drawable.selector_hotel, com.synoria.trip.R.drawable.selector_hotel_apartment,
				com.synoria.trip.R.drawable.selector_hotel_bandb,com.synoria.trip.R.drawable.selector_hotel_camping},
					new int[]{R.string.sViatorAll,R.string.sHotel, R.string.sApartment, R.string.sBandB, R.string.sCamping, },null , showPos);
		}
		else
		{
			setFragmentTabs (mFragmentList, new int[]{
					com.synoria.trip.R.drawable.selector_hotel_night,com.synoria.trip.R.drawable.selector_hotel_night, com.synoria.trip.R.drawable.selector_hotel_apartment_night,
					com.synoria.trip.R.drawable.selector_hotel_bandb_night,com.synoria.trip.R.drawable.selector_hotel_camping_night},
					new int[]{R.string.sViatorAll,R.string.sHotel, R.string.sApartment, R.string.sBandB, R.string.sCamping, },null , showPos);
		}
	}

	/**
	 * Bound to the main looper because it is created along with the activity, so work posted to
	 * zorroHandler reports back here before touching views or fragments.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == INIT_FILTER){
				initFragmentList(msg.arg1);
			}else if(msg.what == LOCAL){
				// LOCAL arrives only after the native preference was updated, so the fragments
				// reload under the new local-name state.
				if (hotelFragment!=null){
					hotelFragment.resetData();
				}
				if (vacationFragment!=null){
					vacationFragment.resetData();
				}
				if (flyFragment!=null){
					flyFragment.resetData();
				}
				if (apartFragment!=null){
					apartFragment.resetData();
				}
				if (aribnbFragment!=null){
					aribnbFragment.resetData();
				}
				if (campingFragment!=null){
					campingFragment.resetData();
				}

				if (allFragment!=null){
					allFragment.resetData();
				}
			}else if (msg.what == LOCAL_IMG){
				// The switcher image follows the stored setting, not the cached isShowLocalName.
				if (isShowLocalButton){
					localImg.setVisibility(View.VISIBLE);
					if (SettingUtil.getInstance().getShowLocalNameState()){
						localImg.setImageResource(R.drawable.assist_setting_switcher_on);
					}else{
						localImg.setImageResource(R.drawable.assist_setting_switcher_off);
                	} 
				}else{
					localImg.setVisibility(View.GONE);
				}
				
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// The base class handles its own shared views first.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_sort:
			// The first tap builds the popup, and sortPopWindow() shows it itself. Later taps
			// reuse it and re-enable the half-transparent overlay that onDismiss hid.
			if(sortPopWindow==null){
				sortPopWindow();
			}else {
				Tools.setHalfTransparentIsShow(halfTransparentView,true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
			}
			break;
		case R.id.layout_map:{
			// mFragmentList is null until INIT_FILTER is handled, so map taps before then do
			// nothing.
			if (mFragmentList!=null){
				Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
				if (fragment!=null){
					// Makes the next onResume re-read the map position and re-center the existing
					// fragments.
					isClickMap = true;
					if (fragment instanceof SleepFragment){
						SleepFragment sleepFragment = (SleepFragment)fragment;
						sleepFragment.jumpToMap();
					}else if (fragment instanceof CampingFragment){
						// The campingFragment field holds the same instance as this camping page.
						campingFragment.jumpToMap();
					}
				}
			}
		}
			break;
		case R.id.layout_filter:
			// The current filter goes out as an extra, and the edited one comes back in
			// onActivityResult under REQUEST_HOTEL_CODE.
			Intent mIntent = new Intent();
			mIntent.setClass(this, HotelFilterActivity.class);
			mIntent.putExtra("filterBean", filterBean);
			mIntent.putExtra("requestCode", REQUEST_HOTEL_CODE);
			startActivityForResult(mIntent
				, REQUEST_HOTEL_CODE);

			break;
		case R.id.search_icon:
		case R.id.search_textview:{
			// filterBean is set only once INIT_FILTER has been handled; taps before that are
			// ignored.
			if (filterBean == null) {
				break;
			}
			Intent intent=new Intent(mContext, RecomendSearchActivity.class);
			intent.putExtra("searchMode", 2);
			List<Integer> categoryList = new LinkedList<>();
			categoryList.add(3);
			intent.putExtra("categoryList", (Serializable) categoryList);
			intent.putExtra("category", 3);
			intent.putExtra("point",filterBean.getmPoint());
			intent.putExtra("filter",filterBean);
			startActivity(intent);
			break;
		}
		case R.id.local_img:
			isShowLocalName = !isShowLocalName;
			// Stores the opposite of the saved value and switches the image at once. The native
			// preference is then updated on zorroHandler, and LOCAL is posted only after that call
			// so the fragment reset sees the new value.
			if(SettingUtil.getInstance().getShowLocalNameState()){
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.assist_setting_switcher_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4,0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}else{
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.assist_setting_switcher_on);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					@Override
					public void run() {
						CTopWnd.setPrefValue(4,1, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}

			break;
		case com.synoria.trip.R.id.view_back_btn:
		case com.synoria.trip.R.id.backBtn:
			// Runs the shared back logic, then closes this screen.
			JumpUtils.dealBackLogic(mContext);
			finish();
			break;
		default:

			break;
		}
		
	}

	/**
	 * Builds the sort popup once. It records bottom, sizes and shows the popup, wires the eight
	 * entries to sortListener, caches their TextViews and colors the current entry. The TextView
	 * fields stay null until this has run, so recoloring elsewhere is guarded by a null check on
	 * sortPopWindow.
	 */
	public void sortPopWindow(){
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(com.synoria.trip.R.layout.sort_dialog_layout, null);
		bottom = Tools.dip2px(this,50);
		sortPopWindow.setWidth(Tools.dip2px(this,160));
		// In landscape the height fills the screen minus the bottom offset and the title. For
		// example, a 1080 screen, a bottom of 100 and a title of 96 give 884. In portrait the
		// popup wraps its content.
		if(Configuration.ORIENTATION_LANDSCAPE==this.getResources().getConfiguration().orientation)
			sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
		else
			sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// With a background drawable set, focus and outside touch let a tap outside the popup
		// dismiss it, and dismissal hides the overlay through the listener below.
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView,true);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView,false);
			}
		});
		
		view.findViewById(com.synoria.trip.R.id.ll_star).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_popular).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_coupon).setOnClickListener(sortListener);
		priceHighLayout = view.findViewById(com.synoria.trip.R.id.ll_price_high);
		priceHighLayout.setOnClickListener(sortListener);
		priceLowLayout = view.findViewById(com.synoria.trip.R.id.ll_price_low);
		priceLowLayout.setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_nearby).setOnClickListener (sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_rank).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_name).setOnClickListener(sortListener);

		popTv = (TextView) view.findViewById(com.synoria.trip.R.id.popTv);
		nearbyTv = (TextView) view.findViewById(com.synoria.trip.R.id.nearbyTv);
		discountTv = (TextView) view.findViewById(com.synoria.trip.R.id.discountTv);
		priceHighTv = (TextView) view.findViewById(com.synoria.trip.R.id.priceHighTv);
		priceLowTv = (TextView) view.findViewById(com.synoria.trip.R.id.priceLowTv);
		starTv = (TextView) view.findViewById(com.synoria.trip.R.id.starTv);
		rankTv = (TextView) view.findViewById(com.synoria.trip.R.id.rankTv);
		nameTv = (TextView) view.findViewById(com.synoria.trip.R.id.nameTv);
		// Colors the entry for the current sort with theme index 98, the color setSort also uses
		// to mark the chosen entry.
		getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98,0xff000000));

	}
	
	/**
	 * Applies a sort chosen in the popup. Each case runs only when the position actually changes;
	 * it updates the title, records the new position and calls sort with that code on the five
	 * fragments. Example: from 6 (nearby), choosing rank switches the title to the admin area;
	 * from 0, choosing rank keeps the title, since 0 and 5 already show the admin area.
	 */
	private void setSort(int id){
		if (null != sortPopWindow){
			// Returns the old entry to the color at theme index 23 before the position changes.
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23,0xff000000));
		}
		switch (id) {
		case com.synoria.trip.R.id.ll_popular: // 人气
			if(0!=preSortPosition){ // 0表示人气
				// Coming from rank (5), the title already names the admin area and is kept.
				if (preSortPosition != 5 ) {
					AdminInfo adminInfo = filterBean.getSelectAdmin ();
					if (null != adminInfo && null != adminInfo.m_sAdminName) {
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));	
					} else {
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}
				preSortPosition = 0;
				hotelFragment.sort(0);
				apartFragment.sort(0);
				aribnbFragment.sort(0);
				campingFragment.sort(0);
				allFragment.sort(0);
			}

			break;
		case com.synoria.trip.R.id.ll_name: // 名字
			if(7!=preSortPosition){
				// Only moving out of the admin-titled positions (0 or 5) switches the title to the
				// search center, and only when a center name exists.
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				preSortPosition = 7;
				hotelFragment.sort(7);
				apartFragment.sort(7);
				aribnbFragment.sort(7);
				campingFragment.sort(7);
				allFragment.sort(7);
			}

			break;
		case com.synoria.trip.R.id.ll_rank: // 排名
			if(5!=preSortPosition){
				// Coming from popular (0), the admin title is already shown.
				if (0!=preSortPosition) {
					AdminInfo adminInfo = filterBean.getSelectAdmin ();
					if (null != adminInfo && null != adminInfo.m_sAdminName) {
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					} else {
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}
				preSortPosition = 5;
				hotelFragment.sort(5);
				apartFragment.sort(5);
				aribnbFragment.sort(5);
				campingFragment.sort(5);
				allFragment.sort(5);
			}

			break;
		case com.synoria.trip.R.id.ll_nearby: // 附近
			if(6!=preSortPosition){  // 6表示附近
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				preSortPosition = 6;
				hotelFragment.sort(6);
				apartFragment.sort(6);
				aribnbFragment.sort(6);
				campingFragment.sort(6);
				allFragment.sort(6);
			}

			break;
		case com.synoria.trip.R.id.ll_coupon: // 优惠
			if(1!=preSortPosition){ // 1表示优惠
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 1;
				hotelFragment.sort(1);
				apartFragment.sort(1);
				aribnbFragment.sort(1);
				campingFragment.sort(1);
				allFragment.sort(1);
			}

			break;
		case com.synoria.trip.R.id.ll_price_high: // 高价
			if(2!=preSortPosition){
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 2;
				hotelFragment.sort(2);
				apartFragment.sort(2);
				aribnbFragment.sort(2);
				campingFragment.sort(2);
				allFragment.sort(2);
			}


			break;
		case com.synoria.trip.R.id.ll_price_low: // 低价
			if(3!=preSortPosition){
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 3;
				hotelFragment.sort(3);
				apartFragment.sort(3);
				aribnbFragment.sort(3);
				campingFragment.sort(3);
				allFragment.sort(3);
			}

			break;
		case com.synoria.trip.R.id.ll_star: // 星级
			if(4!=preSortPosition){
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 4;
				hotelFragment.sort(4);
				apartFragment.sort(4);
				aribnbFragment.sort(4);
				campingFragment.sort(4);
				allFragment.sort(4);
			}

			break;
		default:
			break;
		}
		
		// Marks the newly current entry. If the position did not change, the same entry is simply
		// recolored back.
		if (null != sortPopWindow) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98,0xff000000));
		}
		
	}
	private View.OnClickListener sortListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dismissing first also hides the overlay through onDismiss.
			sortPopWindow.dismiss();
			setSort(v.getId());
		}
	};
	/**
	 * Follows the same title and color rules as setSort but does not call sort on the fragments.
	 * initFragmentList uses it on map return, where the fragments receive setNearBy instead.
	 */
	public void setCurrSortType(int id){
		if (null != sortPopWindow){
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23,0xff000000));
		}
		switch (id) {
		case com.synoria.trip.R.id.ll_popular: // 人气
			if(0!=preSortPosition){ // 0表示人气
				if (preSortPosition != 5 ) {
					AdminInfo adminInfo = filterBean.getSelectAdmin ();
					if (null != adminInfo && null != adminInfo.m_sAdminName) {
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));	
					} else {
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}
				
				preSortPosition = 0;
			}
			break;
		case com.synoria.trip.R.id.ll_name: // 名字
			if(7!=preSortPosition){
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 7;
			}
			break;
		case com.synoria.trip.R.id.ll_rank: // 排名
			if(5!=preSortPosition){
				if (0!=preSortPosition) {
					AdminInfo adminInfo = filterBean.getSelectAdmin ();
					if (null != adminInfo && null != adminInfo.m_sAdminName) {
						setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
					} else {
						setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
					}
				}
				
				preSortPosition = 5;
			}
			break;
		case com.synoria.trip.R.id.ll_nearby: // 附近
			if(6!=preSortPosition){  // 6表示附近
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null) {
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 6;
			}
			break;
		case com.synoria.trip.R.id.ll_coupon: // 优惠
			if(1!=preSortPosition){ // 1表示优惠
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 1;
			}
			break;
		case com.synoria.trip.R.id.ll_price_high: // 高价
			if(2!=preSortPosition){
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				preSortPosition = 2;
			}
			break;
		case com.synoria.trip.R.id.ll_price_low: // 低价
			if(3!=preSortPosition){
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 3;
			}
			break;
		case com.synoria.trip.R.id.ll_star: // 星级
			if(4!=preSortPosition){
				if ((0==preSortPosition||5==preSortPosition) && filterBean.getCenterName () != null){
					setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName ()));
				}
				
				preSortPosition = 4;
			}
			break;
		default:
			break;
		}
		if (null != sortPopWindow) {
			getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98,0xff000000));
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the filter screen's result is handled. The change flags are set on the returned
		// bean by comparing it with the current filterBean before that filterBean is replaced.
		switch (requestCode){
			case REQUEST_HOTEL_CODE:{
				if (data!=null){
					// Expects the filter screen to send the bean back under "filterBean" whenever
					// data is not null.
					FilterConditionBean filterConditionBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
					mapCenterPoint = filterConditionBean.getmPoint();
					filterConditionBean.setShowNoVancy (false);
					// Objects.equals also covers null points, so a null compared with a null
					// counts as unchanged.
					if (!Objects.equals(filterConditionBean.getmPoint(), filterBean.getmPoint())){
						filterConditionBean.setCenterChange(true);
					}else {
						filterConditionBean.setCenterChange(false);
					}
					
					if (!Objects.equals(filterConditionBean.getRoomGroup (), filterBean.getRoomGroup ())) {
						filterConditionBean.setHotelPeopleChanged (true);
					} else {
						filterConditionBean.setHotelPeopleChanged (false);
					}
					
					// Either the check-in or the check-out date differing from the current filter
					// marks the dates as changed.
					if (filterConditionBean.getCheckIn () != filterBean.getCheckIn ()
							|| filterConditionBean.getCheckOut () != filterBean.getCheckOut ()) {
						filterConditionBean.setHotelDateChanged (true);
					} else {
						filterConditionBean.setHotelDateChanged (false);
					}
					AdminInfo newAdminInfo = filterConditionBean.getSelectAdmin ();
					
					// In the admin-titled sorts (0, 5), a different admin area is flagged and
					// adopted. Otherwise only a changed center name updates the title.
					if (0==preSortPosition || 5==preSortPosition) {
						
						if (!Objects.equals (newAdminInfo, selectAdmin)) {
							filterConditionBean.setAdminChange (true);
							selectAdmin = newAdminInfo;
						}
						
						if (null != selectAdmin) {
							setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
						} else {
							setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
						}
					} else {
						if (!TextUtils.equals (centerName, filterConditionBean.getCenterName ())) {
							centerName = filterConditionBean.getCenterName ();
							setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
						}
					}

					// The returned bean becomes the shared filter, and every fragment is given it.
					filterBean = filterConditionBean;
					hotelFragment.filter(filterBean);
					apartFragment.filter(filterBean);
					aribnbFragment.filter(filterBean);
					campingFragment.filter(filterBean);
					allFragment.filter(filterBean);

					//重置筛选开关
					filterBean.setCenterChange (false);
					// centerChange and adminChange are cleared after the fragments have been
					// handed the bean, so later comparisons start from false.
					filterBean.setAdminChange (false);
				}
				break;
			}
			default:
				break;
		}		
	}
	/**
	 * Maps sort codes 0 to 7 to the popup's TextViews. Any other code returns null, and before the
	 * popup is built every case returns null.
	 */
	private TextView getTextViewByPosition(int pos) {
		TextView textView = null;
		switch (pos) {
		case 0: // 人气的位置
			textView = popTv;
			break;
		case 1: // 优惠
			textView = discountTv;
			break;
		case 2: // 高价
			textView = priceHighTv;
			break;
		case 3: // 低价
			textView = priceLowTv;
			break;
		case 4: // 星级

			textView = starTv;
			break;
		case 5: // 排名
			textView = rankTv;
			break;
		case 6: // 附近（最近的）
			textView = nearbyTv;
			break;
		case 7: // 名字
			textView = nameTv;
			break;
		
		default:
			break;
		}
		return textView;
	}

	@Subscribe
	public void onEventMainThread(EventViewController bean){
		// A list-page finish request closes this screen.
		if (bean != null && bean.isFinishListPage()) {
			finish();
		}
	}

	@Subscribe
	public void onEventMainThread(SearchResultClickEvent bean){
		if (bean != null){
			int mapPackageId = CTopWnd.GetMapCenterPackageId();
			Tools.SetCurrentPackageId(mapPackageId);
			setMapCenter();
			for (int i = 0; i < mFragmentList.size(); i++) {
				if (mFragmentList.get(i) instanceof SleepFragment) {
					SleepFragment fragment = (SleepFragment)mFragmentList.get(i);
					fragment.flushData();
				}
			}
		}
	}
	@SuppressLint("NewApi")
	@Subscribe
	public void onEventMainThread(Object object){
		// Acts only on FilterChangeBean and FilterConditionBean objects and ignores anything else.
		if (object instanceof FilterChangeBean) {
			FilterChangeBean bean = (FilterChangeBean) object;
			// Only changes for the city currently shown are applied. The DB record is re-read and
			// compared field by field, so nothing is changed when no record exists.
			if (bean.cityId == filterBean.getCityId()) {
				DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(bean.cityId,2);
				if (dbFilterBean != null){
					// Room group, adult count and child count are copied together, and only when
					// the room group differs.
					if (!Objects.equals (dbFilterBean.getRoomGroup (),filterBean.getRoomGroup ())) {
						filterBean.setRoomGroup (dbFilterBean.getRoomGroup ());
						filterBean.setHotelPeopleChanged (true);
						filterBean.setAdultCount (dbFilterBean.getAdultCount ());
						filterBean.setChildCount (dbFilterBean.getChildCount ());
					} else {
						filterBean.setHotelPeopleChanged (false);
					}
					
					if (filterBean.getCheckIn () != dbFilterBean.getCheckIn ()
							|| filterBean.getCheckOut () != dbFilterBean.getCheckOut ()) {
						filterBean.setCheckIn (dbFilterBean.getCheckIn ());
						filterBean.setCheckOut (dbFilterBean.getCheckOut ());
						filterBean.setHotelDateChanged (true);
					} else {
						filterBean.setHotelDateChanged (false);
					}

					hotelFragment.filter(filterBean);
					apartFragment.filter(filterBean);
					aribnbFragment.filter(filterBean);
					campingFragment.filter(filterBean);
					allFragment.filter(filterBean);
				}
			}
		} else if (object instanceof FilterConditionBean) {
			// Same comparison, title and fan-out steps as onActivityResult, applied to a bean
			// delivered over the bus.
			FilterConditionBean filterConditionBean = (FilterConditionBean) object;
			filterConditionBean.setShowNoVancy (false);
			if (!Objects.equals (filterConditionBean.getmPoint (),filterBean.getmPoint ())) {
				filterConditionBean.setCenterChange (true);
			} else {
				filterConditionBean.setCenterChange (false);
			}
			
			if (!Objects.equals(filterConditionBean.getRoomGroup (), filterBean.getRoomGroup ())) {
				filterConditionBean.setHotelPeopleChanged (true);
			} else {
				filterConditionBean.setHotelPeopleChanged (false);
			}
			
			if (filterConditionBean.getCheckIn () != filterBean.getCheckIn ()
					|| filterConditionBean.getCheckOut () != filterBean.getCheckOut ()) {
				filterConditionBean.setHotelDateChanged (true);
			} else {
				filterConditionBean.setHotelDateChanged (false);
			}

			AdminInfo newAdminInfo = filterConditionBean.getSelectAdmin ();
			
			if (0 == preSortPosition || 5 == preSortPosition) {
				
				if (!Objects.equals (newAdminInfo, selectAdmin)) {
					filterConditionBean.setAdminChange (true);
					selectAdmin = newAdminInfo;
				}
				
				if (null != selectAdmin) {
					setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, new String[]{selectAdmin.m_sAdminName}));
				} else {
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{getString(R.string.sMapArea)}));
				}
			} else {
				if (!TextUtils.equals (centerName, filterConditionBean.getCenterName ())) {
					centerName = filterConditionBean.getCenterName ();
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx, new String[]{centerName}));
				}
			}

			filterBean = filterConditionBean;
			hotelFragment.filter(filterBean);
			apartFragment.filter(filterBean);
			aribnbFragment.filter(filterBean);
			campingFragment.filter(filterBean);
			allFragment.filter(filterBean);
			//重置筛选开关
			filterBean.setCenterChange (false);
			filterBean.setAdminChange (false);
		}
	}
	@Override
	protected void onDestroy () {
		super.onDestroy ();
		// Stops bus delivery before the fields the handlers use are cleared.
		EventBus.getDefault().unregister(this);
		viewPager = null;
		mFragmentList = null;
		sortPopWindow = null;
		// The theme array is recycled once the activity ends.
		typedArray.recycle();
		typedArray = null;
		filterBean = null;
		defautFilterBean = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (sortPopWindow != null){
			if(Configuration.ORIENTATION_LANDSCAPE==this.getResources().getConfiguration().orientation)
				sortPopWindow.setHeight(Tools.getScreenHeight(this)-bottom-getTitleHeight());
			else
				sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			if (sortPopWindow.isShowing()){
				// Dismissing and showing again re-anchors the popup. The dismiss hides the overlay
				// through onDismiss, which is why the check below turns it back on.
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT|Gravity.BOTTOM, 0, bottom);
			}
			if (sortPopWindow != null && sortPopWindow.isShowing()){
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
			}

		}
	}
}
