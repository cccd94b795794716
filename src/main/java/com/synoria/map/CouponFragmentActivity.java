/*
 * Hosts a four-tab shopping list screen whose pages (famous, tradition, duty-free and coupon
 * fragments) share one FilterConditionBean, a sort order and a search-area title. Native map data
 * from CTopWnd is read in runnables posted to SynoriaApplication.zorroHandler, and the results
 * come back to the UI as mHandler messages: INIT_FILTER builds or refreshes the filter and tabs,
 * LOCAL resets the fragments and LOCAL_IMG updates the local-name switch. The sort popup, the
 * filter activity result, EventBus events and map round trips all change the shared state and then
 * push it to every fragment. Tabs and fragment fields exist only after the first INIT_FILTER has
 * been handled.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.synoria.jnibean.AdminInfo;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.CouponFragment;
import com.synoria.map.fragments.DutyfreeFragment;
import com.synoria.map.fragments.FamousFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.TraditionFragment;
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

public class CouponFragmentActivity extends SearchBaseSlideFragmentActivity {
	/**
	 * Admin id taken from the launching intent; -1 when absent, which makes the first admin level
	 * the default selection.
	 */
	private int packageId;
	private AdminInfo[] adminInfos;
	private FilterConditionBean filterBean;
	private FilterConditionBean defautFilterBean;
	/**
	 * Currently selected admin level; null when there are no admin levels or when packageId
	 * matches none of them, and the title then falls back to the map-area wording.
	 */
	private AdminInfo selectAdmin;
	private TypedArray typedArray;
	/**
	 * Initial tab index from the intent, passed to setFragmentTabs; defaults to 0.
	 */
	private int showPos;
	private PopupWindow sortPopWindow;
	private TextView popTv,discountTv,priceHighTv,priceLowTv,starTv,rankTv,nearbyTv,nameTv;
	/**
	 * Request code for CouponFilterActivity, matched in onActivityResult.
	 */
	private final int REQUEST_COUPON_CODE = 1006;
	private CouponFragment couponFragment;
	private FamousFragment famousFragment;
	private TraditionFragment traditionFragment;
	private DutyfreeFragment dutyfreeFragment;
	private List<Fragment> mFragmentList;
	/**
	 * Mirrors the stored show-local-name setting so onResume can tell whether it changed while
	 * this screen was away.
	 */
	private boolean isShowLocalName;
	private ImageView localImg;
	private boolean isShowLocalButton;
	private Context mContext;
	/**
	 * Current sort code, using the numbering in the comment above setSort; 0 and 5 show the
	 * "inside admin" title, and every other code shows "around center".
	 */
	private int preSortPosition = 0;
	/**
	 * Set when the map button is pressed; the next onResume then re-reads the position and
	 * initFragmentList updates the existing filter instead of rebuilding the tabs, and clears the
	 * flag.
	 */
	private boolean isClickMap = false;
	/**
	 * Shared by every row of the sort popup; the row's view id selects the sort in setSort.
	 */
	private View.OnClickListener sortListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sortPopWindow.dismiss();
			setSort(v.getId());

		}
	};

	/**
	 * getIntentData must run before the first INIT_FILTER is handled, because initFragmentList and
	 * fillTab read packageId and showPos; initData starts the asynchronous load that creates the
	 * tabs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; without it the two event handlers below never
		// fire.
		EventBus.getDefault().register(this);
		mContext = this;
		getIntentData();
		initView();
		initData();
		showSearchTitle(getString(R.string.sShopSearchTip));
	}

	/**
	 * Closes this list page when another screen posts an event asking list pages to finish.
	 */
	@Subscribe
	public void onEventMainThread(EventViewController bean) {
		if(bean != null && bean.isFinishListPage()){
			finish();
		}
	}

	/**
	 * After a search result is picked, adopts the map center's package as current, recenters and
	 * makes each existing fragment reload; fragments are null-checked because they exist only
	 * after fillTab.
	 */
	@Subscribe
	public void onEventMainThread(SearchResultClickEvent bean) {
		if(bean != null){
			int mapPackgeId = CTopWnd.GetMapCenterPackageId();
			Tools.SetCurrentPackageId(mapPackgeId);
			setMapCenter();
			if(famousFragment!=null){
				famousFragment.flushData();
			}
			if(traditionFragment!=null){
				traditionFragment.flushData();
			}
			if(dutyfreeFragment!=null){
				dutyfreeFragment.flushData();
			}
			if(couponFragment!=null){
				couponFragment.flushData();
			}
		}
	}

	/**
	 * Back runs the shared back logic and then still lets the superclass handle the key, so normal
	 * back behaviour continues.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			JumpUtils.dealBackLogic(mContext);
		}

		return super.onKeyDown(keyCode, event);
	}

	private final int INIT_FILTER = 2001;
	private final int LOCAL = 202;
	private final int LOCAL_IMG = 203;
	/**
	 * Created on the activity's thread, so it binds to that thread's looper; runnables on
	 * zorroHandler send results here so view and fragment work happens on the UI side.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// arg1 carries the city id found for the current position.
			if (msg.what == INIT_FILTER) {
				int cityId = msg.arg1;
				initFragmentList(cityId);
			} else if (msg.what == LOCAL) {
				// Sent after the local-name preference was written natively; all four fragments
				// reload with the new naming.
				famousFragment.resetData();
				traditionFragment.resetData();
				dutyfreeFragment.resetData();
				couponFragment.resetData();
			} else if (msg.what == LOCAL_IMG) {
				// isShowLocalButton was read from CTopWnd in onResume's posted runnable; the
				// switch image mirrors the stored setting.
				if (isShowLocalButton) {
					localImg.setVisibility(View.VISIBLE);
					if(SettingUtil.getInstance().getShowLocalNameState()){
						localImg.setImageResource(R.drawable.assist_setting_switcher_on);
					}else{
						localImg.setImageResource(R.drawable.assist_setting_switcher_off);
					}
				} else {
					localImg.setVisibility(View.GONE);
				}
			}

		};
	};

	/**
	 * Called from INIT_FILTER. On a first load it builds the default filter from the fetched
	 * position, center name and admin levels, picks the admin, sets the title and creates the
	 * tabs. After a map round trip it only moves the existing filter to the new point and center
	 * and hands it to each fragment through setNearBy.
	 */
	private void initFragmentList(final int cityId) {
		// filterBean is made the same object as defautFilterBean, so later changes to one show in
		// the other.
		if (!isClickMap) {
			defautFilterBean = new FilterConditionBean();
			defautFilterBean.setCityId(cityId);
			defautFilterBean.setAdminInfos(adminInfos);
			defautFilterBean.setmPoint(mPoint);
			defautFilterBean.setCenterName(centerName);
			filterBean = defautFilterBean;
			mFragmentList = new ArrayList<Fragment>();
			// With packageId 12 and admin ids {5, 12}, the second entry is chosen; with packageId
			// -1 the first entry always wins; an unmatched id leaves selectAdmin unchanged.
			if (adminInfos != null && adminInfos.length > 0) {
				if (packageId != -1) {
					for (int i = 0; i < adminInfos.length; i++) {
						if (adminInfos[i].m_nAdminId == packageId) {
							selectAdmin = adminInfos[i];
							break;
						}
					}
				} else {
					selectAdmin = adminInfos[0];
				}
			}
			defautFilterBean.setSelectAdmin(selectAdmin);
			if (selectAdmin != null) {
				setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx,
						new String[] { selectAdmin.m_sAdminName }));
			} else {
				setNearTitleText(Tools
						.formateString(R.string.sSearchAroundxxx,
								new String[] { getString(R.string.sMapArea) }));
			}
			fillTab();

		} else {
			// Refreshing the point and center name from the values just read in onResume; the
			// title switches to "around" the new center.
			filterBean.setmPoint(mPoint);
			filterBean.setCenterName(centerName);
			setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),
					filterBean.getCenterName()));
		}
		// Repeats the admin selection against the admin levels re-read on this pass, so a map
		// round trip can change the selected admin.
		if (adminInfos != null && adminInfos.length > 0) {
			if (packageId != -1) {
				for (int i = 0; i < adminInfos.length; i++) {
					if (adminInfos[i].m_nAdminId == packageId) {
						selectAdmin = adminInfos[i];
						break;
					}
				}
			} else {
				selectAdmin = adminInfos[0];
			}
		}
		filterBean.setSelectAdmin(selectAdmin);

		// Fragments exist only after a first-load pass has run fillTab, so only the map-return
		// path pushes the filter into them here.
		if (isClickMap) {
			famousFragment.setNearBy(filterBean);
			traditionFragment.setNearBy(filterBean);
			dutyfreeFragment.setNearBy(filterBean);
			couponFragment.setNearBy(filterBean);
		}
		// Cleared so a later plain resume does not repeat the map-return refresh.
		isClickMap = false;

	}

	/**
	 * Reads position, search center name, city and admin levels from CTopWnd off the UI handler,
	 * then posts INIT_FILTER so initFragmentList runs on mHandler.
	 */
	private void initData() {
		SynoriaApplication.zorroHandler.post(new Runnable() {

			@Override
			public void run() {
				mPoint = CTopWnd.GetPosition();
				centerName = CTopWnd.GetSearchCenterName();
				int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
				adminInfos = CTopWnd.GetAdminLevels();

				Message msg = mHandler.obtainMessage();
				msg.what = INIT_FILTER;
				msg.arg1 = cityId;
				mHandler.sendMessage(msg);

			}
		});
	}

	/**
	 * Besides the map-return refresh, each resume re-queries whether the local-address switch
	 * should show and picks up a show-local-name change made elsewhere.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SynoriaApplication.currState = 0;

		if (isClickMap) {
			SynoriaApplication.zorroHandler.post(new Runnable() {

				@Override
				public void run() {
					mPoint = CTopWnd.GetPosition();
					// The current map position becomes the search center before its name is read,
					// so centerName describes the new point.
					CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
					centerName = CTopWnd.GetSearchCenterName();
					int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);
					adminInfos = CTopWnd.GetAdminLevels();

					Message msg = mHandler.obtainMessage();
					msg.what = INIT_FILTER;
					msg.arg1 = cityId;
					mHandler.sendMessage(msg);

				}
			});
		}

		// Posted after initData's runnable when first shown; both go through the one zorroHandler
		// looper in order, so INIT_FILTER (which creates localImg in fillTab) reaches mHandler
		// before LOCAL_IMG.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
				mHandler.sendEmptyMessage(LOCAL_IMG);
			}
		});
		// Each mismatch flips the cached flag once and reloads the fragments that exist; the null
		// checks cover a resume before the tabs are built.
		if (isShowLocalName != SettingUtil.getInstance().getShowLocalNameState()) {
			isShowLocalName = !isShowLocalName;
			if (famousFragment != null) {
				famousFragment.resetData();
			}
			if (traditionFragment != null) {
				traditionFragment.resetData();
			}
			if (dutyfreeFragment != null) {
				dutyfreeFragment.resetData();
			}
			if (couponFragment != null) {
				couponFragment.resetData();
			}
		}
	}

	private void initView() {
		// Four pages are kept alive beside the visible one, so none of the four fragments is
		// destroyed while the user swipes, and direct calls on them keep reaching live instances.
		setOffscreenPageLimit(4);
		sortBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		searchTitle.setOnClickListener(this);
		filterLayout.setVisibility(View.VISIBLE);
		searchIcon.setVisibility(View.VISIBLE);
		// Theme colours for the sort popup rows come from this array; it is recycled in onDestroy
		// and must not be read after that.
		typedArray = ThemeChangeLogic.getViewTyped(this);

		searchIcon.setOnClickListener(this);
		findViewById(R.id.layout_map).setOnClickListener(this);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		showPos = intent.getIntExtra("showPos", 0);
		// -1 signals that no admin id was passed; see initFragmentList.
		packageId = intent.getIntExtra("packageId", -1);
	}

	/**
	 * Creates the four fragments in a fixed order that must match the icon and label arrays and
	 * the instanceof dispatch in onClick; all four share one arguments Bundle holding filterBean.
	 */
	private void fillTab() {
		mFragmentList = new ArrayList<Fragment>();
		Bundle bundle = new Bundle();
		bundle.putSerializable("filterBean", filterBean);
		famousFragment = new FamousFragment();
		famousFragment.setArguments(bundle);
		mFragmentList.add(famousFragment);

		traditionFragment = new TraditionFragment();
		traditionFragment.setArguments(bundle);
		mFragmentList.add(traditionFragment);

		dutyfreeFragment = new DutyfreeFragment();
		dutyfreeFragment.setArguments(bundle);
		mFragmentList.add(dutyfreeFragment);

		couponFragment = new CouponFragment();
		couponFragment.setArguments(bundle);
		mFragmentList.add(couponFragment);
		// When DateUtils.isDayNight returns true the plain selectors are used, otherwise the
		// _night variants; labels are the same in both.
		if (DateUtils.isDayNight()) {
			setFragmentTabs(mFragmentList, new int[] {
					com.synoria.trip.R.drawable.selector_shopping_mall,
					com.synoria.trip.R.drawable.selector_shopping_cosmetics,
					com.synoria.trip.R.drawable.selector_shopping_clotheswear,
					com.synoria.trip.R.drawable.selector_shopping_outlet}, new int[] {
					R.string.sShoppingMall, R.string.sCosmetics,
					R.string.sClothesAndWear, R.string.sOutletStores }, null,
					showPos);

		} else {
			setFragmentTabs(mFragmentList,
					new int[] { com.synoria.trip.R.drawable.selector_shopping_mall_night,
							com.synoria.trip.R.drawable.selector_shopping_cosmetics_night,
							com.synoria.trip.R.drawable.selector_shopping_clotheswear_night,
							com.synoria.trip.R.drawable.selector_shopping_outlet_night }, new int[] {
							R.string.sShoppingMall, R.string.sCosmetics,
							R.string.sClothesAndWear, R.string.sOutletStores }, null,
					showPos);

		}
		// The local-name switch is looked up only here, which is why LOCAL_IMG must arrive after
		// the first INIT_FILTER.
		localImg = (ImageView) findViewById(R.id.local_img);
		localImg.setOnClickListener(this);
	}

	/**
	 * The superclass handles its own clicks first; the cases here add this screen's sort, map,
	 * filter, search, local-name and back actions.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_sort:
			// The popup is built lazily on the first sort click and reused afterwards; reuse only
			// needs the dim overlay and the same bottom-left anchor.
			if (sortPopWindow == null) {
				sortPopWindow();
			} else {
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
				sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM
						| Gravity.LEFT, 0, bottom);
			}

			break;
		case R.id.layout_map:
			// Ignored until the tabs exist; the current ViewPager page is matched by type to the
			// fragment field that should open the map.
			if (mFragmentList == null) {
				break;
			}
			isClickMap = true;
			Fragment fragment = mFragmentList.get(viewPager.getCurrentItem());
			if (fragment instanceof FamousFragment) {
				famousFragment.jumpToMap();
			} else if (fragment instanceof TraditionFragment) {
				traditionFragment.jumpToMap();
			} else if (fragment instanceof DutyfreeFragment) {
				dutyfreeFragment.jumpToMap();
			} else if (fragment instanceof CouponFragment) {
				couponFragment.jumpToMap();
			}
			break;
		// The filter screen gets the current filterBean and returns the edited one to
		// onActivityResult under REQUEST_COUPON_CODE.
		case R.id.layout_filter:
			Intent intent = new Intent();
			intent.setClass(this, CouponFilterActivity.class);
			intent.putExtra("filterBean", filterBean);
			startActivityForResult(intent, REQUEST_COUPON_CODE);

			break;
		case R.id.search_icon:
		case R.id.search_textview:
			// Search needs the filter's point, so it is ignored until the first INIT_FILTER has
			// created filterBean.
			if (filterBean == null) {
				break;
			}
			Intent mIntent = new Intent(mContext, RecomendSearchActivity.class);
			mIntent.putExtra("searchMode", 2);
			// The search screen gets category 6 both as a one-element list and as a single value,
			// plus the filter point and the filter itself.
			List<Integer> categoryList = new LinkedList<Integer>();
			categoryList.add(6);
			mIntent.putExtra("categoryList", (Serializable) categoryList);
			mIntent.putExtra("category", 6);
			mIntent.putExtra("point", filterBean.getmPoint());
			mIntent.putExtra("filter", filterBean);
			startActivity(mIntent);
			break;
		case R.id.local_img:
			// Toggles the stored setting and the icon at once, then writes the matching native
			// preference (0 or 1 under key 0x04) on zorroHandler and sends LOCAL so the fragments
			// reload afterwards.
			isShowLocalName = !isShowLocalName;
			if (SettingUtil.getInstance().getShowLocalNameState()) {
				SettingUtil.getInstance().saveShowLocalNameState(false);
				localImg.setImageResource(R.drawable.assist_setting_switcher_off);
				SynoriaApplication.zorroHandler.post(new Runnable() {

					@Override
					public void run() {
						CTopWnd.setPrefValue(0x04, 0, false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			} else {
				SettingUtil.getInstance().saveShowLocalNameState(true);
				localImg.setImageResource(R.drawable.assist_setting_switcher_on);
				SynoriaApplication.zorroHandler.post(new Runnable() {
					
					@Override
					public void run() {
						CTopWnd.setPrefValue(0x04, 1,false);
						mHandler.sendEmptyMessage(LOCAL);
					}
				});
			}
			
			break;
		// Both back buttons run the shared back logic and then close this screen.
		case com.synoria.trip.R.id.view_back_btn:
		case com.synoria.trip.R.id.backBtn:
			JumpUtils.dealBackLogic(mContext);
			finish();
			break;
		}
	}

	/**
	 * Vertical offset in pixels of the sort popup from the bottom-left corner, 50dp; set when the
	 * popup is first built.
	 */
	private int bottom;

	/**
	 * Builds, shows and wires the sort popup, and keeps references to its labels for highlighting
	 * by setSort. In landscape the height is the screen height minus the 50dp offset and the title
	 * height, e.g. 1080 - 100 - 120 = 860 px at density 2 with a 120px title; in portrait it wraps
	 * its content.
	 */
	public void sortPopWindow() {
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(
				com.synoria.trip.R.layout.sort_dialog_layout, null);
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		if (Configuration.ORIENTATION_LANDSCAPE == getResources()
				.getConfiguration().orientation) {
			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom
					- getTitleHeight());
		} else {
			sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM | Gravity.LEFT, 0,
				bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		// Any dismissal, whether from a row click, an outside touch or a rotation re-show, hides
		// the dim overlay again.
		sortPopWindow
				.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						Tools.setHalfTransparentIsShow(halfTransparentView, false);
					}
				});
		View starViwe = view.findViewById(com.synoria.trip.R.id.ll_star);
		starViwe.setOnClickListener(sortListener);
		// The star row keeps its listener but is hidden, so sort 4 cannot be chosen from this
		// popup.
		starViwe.setVisibility(View.GONE);
		view.findViewById(com.synoria.trip.R.id.ll_popular).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_coupon).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_price_high).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_price_low).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_rank).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_name).setOnClickListener(sortListener);
		popTv = (TextView) view.findViewById(com.synoria.trip.R.id.popTv);
		discountTv = (TextView) view.findViewById(com.synoria.trip.R.id.discountTv);
		priceHighTv = (TextView) view.findViewById(com.synoria.trip.R.id.priceHighTv);
		priceLowTv = (TextView) view.findViewById(com.synoria.trip.R.id.priceLowTv);
		starTv = (TextView) view.findViewById(com.synoria.trip.R.id.starTv);
		rankTv = (TextView) view.findViewById(com.synoria.trip.R.id.rankTv);
		nearbyTv = (TextView) view.findViewById(com.synoria.trip.R.id.nearbyTv);
		// Only sort codes 0 and 6 are highlighted when the popup is first built; after that
		// setSort moves the highlight.
		if (preSortPosition == 0) {
			popTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		} else if (preSortPosition == 6) {
			nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		}
		nameTv = (TextView) view.findViewById(com.synoria.trip.R.id.nameTv);

	}

	/*
	 * sort by = 0:popular,1:discount,2:price 3:price but 4:star 5:ranking
	 * 6:nearby 7:nameClassify
	 */
	private void setSort(int id) {
		// Label references exist only once the popup has been built, so highlighting is skipped
		// before that; the previous label goes back to colour 23 before the new choice is applied.
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(
					typedArray.getColor(23, Color.BLACK));
		}

		// Choosing the sort already active does nothing. Otherwise the title changes only when
		// crossing between the group {0, 5} ("inside" the selected admin) and all other codes
		// ("around" the center name): going from 6 to 0 sets the admin title, going from 5 to 0
		// keeps it. Every fragment then re-sorts with the same code.
		switch (id) {
		case com.synoria.trip.R.id.ll_popular:
			if (preSortPosition != 0) {
				if(preSortPosition!=5){
				AdminInfo adminInfo = filterBean.getSelectAdmin();
				if (adminInfo != null && adminInfo.m_sAdminName != null) {
					setNearTitleText(String.format(
							getString(R.string.sSearchInsidexxx),
							adminInfo.m_sAdminName));
				} else {
					setNearTitleText(Tools.formateString(
							R.string.sSearchAroundxxx,
							new String[] { getString(R.string.sMapArea) }));
				}
				}
				preSortPosition = 0;
				famousFragment.sort(0);
				traditionFragment.sort(0);
				dutyfreeFragment.sort(0);
				couponFragment.sort(0);
			}
			break;
		case com.synoria.trip.R.id.ll_name:
			if (preSortPosition != 7) {
				// Leaving 0 or 5 switches to the "around" title, but only when the filter has a
				// center name; otherwise the old title stays.
				if (preSortPosition == 0||preSortPosition==5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),
								filterBean.getCenterName()));
					}
				}
				preSortPosition = 7;
				famousFragment.sort(7);
				traditionFragment.sort(7);
				dutyfreeFragment.sort(7);
				couponFragment.sort(7);
			}
			break;
		case com.synoria.trip.R.id.ll_rank:
			if (preSortPosition != 5) {
				if(preSortPosition!=0){
				AdminInfo adminInfo2 = filterBean.getSelectAdmin();
				if (adminInfo2 != null && adminInfo2.m_sAdminName != null) {
					setNearTitleText(String.format(
							getString(R.string.sSearchInsidexxx),
							adminInfo2.m_sAdminName));
				} else {
					setNearTitleText(Tools.formateString(
							R.string.sSearchAroundxxx,
							new String[] { getString(R.string.sMapArea) }));
				}
				}
				preSortPosition = 5;
				famousFragment.sort(5);
				traditionFragment.sort(5);
				dutyfreeFragment.sort(5);
				couponFragment.sort(5);
			}
			break;
		case com.synoria.trip.R.id.ll_nearby:
			if (preSortPosition != 6) {
				if (preSortPosition == 0||preSortPosition==5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),
								filterBean.getCenterName()));
					}
				}
				preSortPosition = 6;
				famousFragment.sort(6);
				traditionFragment.sort(6);
				dutyfreeFragment.sort(6);
				couponFragment.sort(6);
			}
			break;
		case com.synoria.trip.R.id.ll_coupon:
			if (preSortPosition != 1) {
				if (preSortPosition == 0||preSortPosition==5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),filterBean.getCenterName()));
					}
				}
				preSortPosition = 1;
				famousFragment.sort(1);
				traditionFragment.sort(1);
				dutyfreeFragment.sort(1);
				couponFragment.sort(1);
			}
			break;
		case com.synoria.trip.R.id.ll_price_high:
			if (preSortPosition != 2) {
				if (preSortPosition == 0||preSortPosition==5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),
								filterBean.getCenterName()));
					}
				}
				preSortPosition = 2;
				famousFragment.sort(2);
				traditionFragment.sort(2);
				dutyfreeFragment.sort(2);
				couponFragment.sort(2);
			}
			break;
		case com.synoria.trip.R.id.ll_price_low:
			if (preSortPosition != 3) {
				if (preSortPosition == 0||preSortPosition==5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),
								filterBean.getCenterName()));
					}
				}
				preSortPosition = 3;
				famousFragment.sort(3);
				traditionFragment.sort(3);
				dutyfreeFragment.sort(3);
				couponFragment.sort(3);
			}
			break;
		case com.synoria.trip.R.id.ll_star:
			if (preSortPosition != 4) {
				if (preSortPosition == 0||preSortPosition==5) {
					if (filterBean.getCenterName() != null) {
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),
								filterBean.getCenterName()));
					}
				}
				preSortPosition = 4;
				famousFragment.sort(4);
				traditionFragment.sort(4);
				dutyfreeFragment.sort(4);
				couponFragment.sort(4);
			}
			break;
		}
		// The label for the now-current sort gets highlight colour 98.
		if (sortPopWindow != null) {
			getTextViewByPosition(preSortPosition).setTextColor(
					typedArray.getColor(98, Color.BLACK));
		}

	}

	/**
	 * Public entry into setSort; the value is matched against the popup row ids in setSort's
	 * switch.
	 */
	public void setCurrSortType(int type) {
		setSort(type);
	}

	/**
	 * Maps a sort code from 0 to 7 to its popup label; any other value returns null.
	 */
	private TextView getTextViewByPosition(int sortType) {
		TextView tempTextView = null;
		switch (sortType) {
		case 0:
			tempTextView = popTv;
			break;
		case 1:
			tempTextView = discountTv;
			break;
		case 2:
			tempTextView = priceHighTv;
			break;
		case 3:
			tempTextView = priceLowTv;
			break;
		case 4:
			tempTextView = starTv;
			break;
		case 5:
			tempTextView = rankTv;
			break;
		case 6:
			tempTextView = nearbyTv;
			break;
		case 7:
			tempTextView = nameTv;
			break;
		}
		return tempTextView;
	}

	/**
	 * Applies an edited filter from CouponFilterActivity to the title and to every fragment.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result that carries data is applied, whatever its resultCode; the returned bean
		// replaces filterBean and supplies the new map center.
		if (requestCode == REQUEST_COUPON_CODE && data != null) {
			filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
			mapCenterPoint = filterBean.getmPoint();
			AdminInfo newAdminInfo = filterBean.getSelectAdmin();
				// Under sort 0 or 5 the title follows the admin level; an admin that differs by
				// Objects.equals sets the admin-change flag on the bean before the fragments see
				// it.
				if (preSortPosition == 0||preSortPosition==5) {
					if (!Objects.equals(newAdminInfo, selectAdmin)) {
						filterBean.setAdminChange(true);
						selectAdmin = newAdminInfo;
					}
					if (selectAdmin != null) {
						setNearTitleText(Tools.formateString(
								R.string.sSearchInsidexxx,
								new String[] { selectAdmin.m_sAdminName }));
					} else {
						setNearTitleText(Tools.formateString(
								R.string.sSearchAroundxxx,
								new String[] { getString(R.string.sMapArea) }));
					}
				}else{
					// Under the other sorts only the center name matters; TextUtils.equals treats
					// two nulls as equal, and the title changes only when the name changed.
					if (!TextUtils.equals(centerName,filterBean.getCenterName())) {
						centerName=filterBean.getCenterName();
						setNearTitleText(Tools.formateString(
								R.string.sSearchAroundxxx,
								new String[] { centerName }));
					}
			}

			// All four fragments get the same bean while its change flags are still set.
			famousFragment.filter(filterBean);
			traditionFragment.filter(filterBean);
			dutyfreeFragment.filter(filterBean);
			couponFragment.filter(filterBean);
			// The flags are cleared after every fragment has filtered, so each change is reported
			// for one filter pass only.
			filterBean.setCenterChange(false);
			filterBean.setAdminChange(false);
		}
	}

	/**
	 * Unregisters from EventBus and drops references; typedArray is recycled here, so nothing may
	 * read theme colours after destruction.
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
	 * Recomputes the popup height for the new orientation with the landscape formula from
	 * sortPopWindow.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		if (sortPopWindow != null) {
			if (Configuration.ORIENTATION_LANDSCAPE == getResources()
					.getConfiguration().orientation) {
				sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom
						- getTitleHeight());
			} else {
				sortPopWindow.setHeight(LayoutParams.WRAP_CONTENT);
			}
			// A showing popup is dismissed and shown again so the new height and position take
			// effect.
			if (sortPopWindow.isShowing()) {
				sortPopWindow.dismiss();
				sortPopWindow.showAtLocation(sortBtn, Gravity.BOTTOM
						| Gravity.LEFT, 0, bottom);
			}
			// Dismissing runs the dismiss listener, which hides the overlay, so it is shown again
			// while the popup is back on screen.
			if (sortPopWindow.isShowing())
				Tools.setHalfTransparentIsShow(halfTransparentView, true);
		}

	}
}
