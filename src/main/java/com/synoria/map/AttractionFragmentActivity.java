/*
 * Shows attraction listings for the area around the map position in swipeable tabs, one fragment
 * per category, with a shared sort popup, a filter screen and a local-name toggle. Position, city
 * and admin levels are read from CTopWnd in runnables posted to SynoriaApplication.zorroHandler,
 * which hand their results back through mHandler messages so that tabs and titles are built there.
 * Every tab gets the same FilterConditionBean and the same sort code, and every sort, filter or
 * local-name change is pushed to each fragment in turn. The isClickMap flag carries state across a
 * trip to the map, so the next INIT_FILTER updates the existing tabs instead of rebuilding them.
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
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.fragments.NightFragment;
import com.synoria.map.fragments.ParkFragment;
import com.synoria.map.fragments.PlayFragment;
import com.synoria.map.fragments.SearchBaseSlideFragmentActivity;
import com.synoria.map.fragments.SportFragment;
import com.synoria.map.fragments.ViatorAttractionFragment;
import com.synoria.map.fragments.VisitFragment;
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
 * Relies on fields and helpers of SearchBaseSlideFragmentActivity (sortBtn, filterBtn, viewPager,
 * mPoint, centerName, halfTransparentView, mapCenterPoint, setFragmentTabs) and handles its own
 * control clicks after first passing them to super.onClick.
 */
public class AttractionFragmentActivity extends SearchBaseSlideFragmentActivity implements View.OnClickListener {
	/**
	 * Request code sent to TicketFilterActivity; onActivityResult acts only on results with this
	 * code and non-null data.
	 */
	private static final int REQUEST_TICKET_CODE = 1007;
	private static final boolean SHOW_TOP_ATTRACTION = false;

    private AdminInfo[] adminInfos;
    private AdminInfo selectAdmin;

    /**
     * Built afresh from the stored filter record each time the tabs are rebuilt; filterBean starts
     * as this same object and is later replaced by the bean returned from the filter screen.
     */
    private FilterConditionBean defautFilterBean;
    private FilterConditionBean filterBean;
    /**
     * Admin id from the launching intent, -1 when absent; initFragmentList uses it to choose which
     * admin level starts selected.
     */
    private int packageId;

    private Context mContext;

    private PopupWindow sortPopWindow;

    /**
     * Vertical offset in pixels (50dp) for placing the sort popup above the bottom edge; set when
     * the popup is first built and reused on rotation.
     */
    private int bottom;

    private TextView popTv;
    private TextView discountTv;
    private TextView nearbyTv;
    private TextView priceHighTv;
    private TextView priceLowTv;
    private TextView nameTv;
    private TextView starTv;
    private TextView rankTv;
    /**
     * Holds the tab fragments in the same order as the icon and label arrays passed to
     * setFragmentTabs; stays null until the first INIT_FILTER message is handled.
     */
    private List<Fragment> mFragmentList;

    private VisitFragment visitFragment;
    private VisitFragment todoFragment;
    private NightFragment nightFragment;
    private ParkFragment parkFragment;
    private PlayFragment playFragment;
    private SportFragment sportFragment;
    private ViatorAttractionFragment viatorAttractionFragment;

    /**
     * Theme attributes read in initData; setSort and sortPopWindow take highlight and normal text
     * colours from it, and onDestroy recycles it.
     */
    private TypedArray typedArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: showPos must be read before the tabs are built, and initData starts
        // the position lookup whose INIT_FILTER message builds them.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mContext = this;
        getIntentData();
		initView();
        initData();

	}

    /**
     * Finishes this list page when another screen posts an event asking list pages to close.
     */
    @Subscribe
    public void onEventMainThread(EventViewController bean) {
        if (bean!=null && bean.isFinishListPage()){
            AttractionFragmentActivity.this.finish();
        }
    }
    @Subscribe
    public void onEventMainThread(SearchResultClickEvent bean) {
        if (bean!=null ){
            int mapPackgeId = CTopWnd.GetMapCenterPackageId();
			Tools.SetCurrentPackageId(mapPackgeId);
            setMapCenter();
            for (int i = 0; i < mFragmentList.size(); i++) {
                VisitFragment visitFragment = (VisitFragment) mFragmentList.get(i);
                visitFragment.flushData();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The shared back logic runs first, and the event still goes to super, so the default back
        // handling happens as well.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            JumpUtils.dealBackLogic(mContext);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread from mHandler in two modes. On a normal load it builds a new filter
     * and all tabs; after a return from the map (isClickMap true) it keeps the current filterBean
     * and tabs and only updates point, center name, title and each fragment's nearby filter.
     */
    private void initFragmentList(int cityId) {
         if (!isClickMap){
            defautFilterBean = new FilterConditionBean();
            // Loads the saved filter record for this city under type 4, so a city's stored filter
            // choices carry into the default bean.
            DBFilterBean dbFilterBean = FilterOperDb.getInstance().getRecord(cityId, 4);
            defautFilterBean.setDbFilterBean(dbFilterBean);
            defautFilterBean.setCityId(cityId);
            defautFilterBean.setCityId(cityId);
            defautFilterBean.setAdminInfos(adminInfos);
            filterBean = defautFilterBean;

            // Sets the price ceiling from the currency setting: currency 0 gives 2000, currencies
            // 1 to 3 give 300, and any other value leaves the bean's own default.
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
            }
        }
        // Point and center name come from the last CTopWnd lookup in initData or onResume, so both
        // modes see the current center.
        filterBean.setmPoint(mPoint);
        filterBean.setCenterName(centerName);
        // With packageId -1 the first admin level is selected; otherwise the first entry whose
        // m_nAdminId matches. When nothing matches, or adminInfos is null or empty, selectAdmin
        // keeps its previous value, which is null on first load.
        if (adminInfos!=null && adminInfos.length>0){
        	if (packageId!=-1){
	        	for (int i = 0; i < adminInfos.length; i++) {
					if (adminInfos[i].m_nAdminId==packageId){
						selectAdmin=adminInfos[i];
						break;
					}
				}
        	}else{
        		selectAdmin=adminInfos[0];
        	}
        }
        filterBean.setSelectAdmin(selectAdmin);
        if (!isClickMap){
        	// Title reads "inside" the selected admin area, or "around" the generic map area when
        	// no admin level is selected.
        	if (selectAdmin!=null){
	            setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx, selectAdmin.m_sAdminName));
        	}else{
	        	setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx,getString(R.string.sMapArea)));
        	}
        	mFragmentList = new ArrayList<Fragment>();
        	fillNewTab();
        }else{
        	// After a map visit the title names the new search center instead of an admin area.
        	setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),filterBean.getCenterName()));
        }
        if (isClickMap){
        	// Updates the six existing fragments in place rather than creating new ones, so their
        	// tabs and pager positions are kept.
        	visitFragment.setNearBy(filterBean);
        	todoFragment.setNearBy(filterBean);
        	nightFragment.setNearBy(filterBean);
        	parkFragment.setNearBy(filterBean);
        	playFragment.setNearBy(filterBean); 
        	sportFragment.setNearBy(filterBean);
        }
        // Cleared so the next INIT_FILTER, for example from initData, runs the full rebuild path.
        isClickMap=false;
	}

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent!=null){
            // Tab index to open first; -1 is passed unchanged to setFragmentTabs when the extra is
            // absent.
            showPos = intent.getIntExtra("showPos",-1);
        }
        // A limit of 6 keeps up to six pages on each side of the current one alive, which covers
        // every tab built in fillNewTab, so sort and filter calls reach fragments that still
        // exist.
        setOffscreenPageLimit(6);
        packageId = intent.getIntExtra("packageId", -1);
    }

    private void initView() {
        // Wires the title bar controls to this activity's onClick; the page change listener is set
        // but its three callbacks do nothing.
        showSearchTitle(getString(R.string.sAttractionSearchTip));
        sortBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        searchTitle.setOnClickListener(this);
        searchIcon.setVisibility(View.VISIBLE);
        View filterLayout = findViewById(R.id.layout_filter);
        filterLayout.setOnClickListener(this);
        findViewById(R.id.filterLayout).setVisibility(View.VISIBLE);
        searchIcon.setOnClickListener(this);
        findViewById(R.id.layout_map).setOnClickListener(this);
        showFloatButton(false);
        setPagerSlidingPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app state as 0 whenever this screen becomes visible.
        SynoriaApplication.currState = 0;
        // True only after the map button was used, so coming back from the map recentres the
        // search on the current map position and posts INIT_FILTER, which initFragmentList handles
        // in its map mode.
        if (isClickMap) {
            SynoriaApplication.zorroHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPoint = CTopWnd.GetPosition();
                    // Unlike initData, this path also moves the search center to the map position
                    // before reading its name.
                    CTopWnd.SetSearchCenter(mPoint.x, mPoint.y);
                    centerName = CTopWnd.GetSearchCenterName();

                    final int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);

                    adminInfos = CTopWnd.GetAdminLevels();

                    Message message = mHandler.obtainMessage();
                    message.what = INIT_FILTER;
                    message.arg1 = cityId;
                    mHandler.sendMessage(message);
                }
            });
        }
        // Runs on every resume: asks whether the local-address button should show, and LOCAL_IMG
        // then shows or hides localImg on the main thread.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                isShowLocalButton =  CTopWnd.IsShowLocalAddressBtn();
                mHandler.sendEmptyMessage(LOCAL_IMG);
            }
        });
        // If the saved local-name setting changed while this screen was hidden, the in-memory flag
        // is flipped to match and every fragment that exists reloads its data.
        if (isShowLocalName != SettingUtil.getInstance().getShowLocalNameState()){
            isShowLocalName = !isShowLocalName ? true:false;
            if (viatorAttractionFragment!=null)
                viatorAttractionFragment.resetData();
            if (visitFragment!=null)
                visitFragment.resetData();
            if (nightFragment!=null)
                nightFragment.resetData();
            if (parkFragment!=null)
                parkFragment.resetData();
            if (playFragment!=null)
                playFragment.resetData();
            if (sportFragment!=null)
                sportFragment.resetData();
            if (todoFragment!=null)
                todoFragment.resetData();
        }
    }

    private void initData() {
        // Read before the position lookup is posted, so the colours are ready by the time the sort
        // popup can be opened.
        typedArray = ThemeChangeLogic.getViewTyped(this);

        // First load: reads map position, center name, city id and admin levels through CTopWnd in
        // the posted runnable, then passes the city id to mHandler in arg1 with INIT_FILTER.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                mPoint = CTopWnd.GetPosition();
                centerName = CTopWnd.GetSearchCenterName();

                final int cityId = CTopWnd.GetCityIdByPosition(mPoint.x, mPoint.y);

                adminInfos = CTopWnd.GetAdminLevels();

                Message message = mHandler.obtainMessage();
                message.what = INIT_FILTER;
                message.arg1 = cityId;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Builds the six tabs: attractions, a VisitFragment flagged as the to-do tab, night events,
     * parks, entertainment and sports. All share one Bundle that holds the current filterBean
     * under "filterBean".
     */
    private void fillNewTab() {
        mFragmentList = new ArrayList<Fragment>();
			Bundle bundle = new Bundle();
			bundle.putSerializable("filterBean", filterBean);

			visitFragment = new VisitFragment();
			visitFragment.setArguments(bundle);
			mFragmentList.add(visitFragment);

            todoFragment = new VisitFragment();
            todoFragment.setArguments(bundle);
            todoFragment.setIsTodoFragment(true);
            mFragmentList.add(todoFragment);

			nightFragment = new NightFragment();
			nightFragment.setArguments(bundle);
			mFragmentList.add(nightFragment);

			parkFragment = new ParkFragment();
			parkFragment.setArguments(bundle);
			mFragmentList.add(parkFragment);

			playFragment = new PlayFragment();
			playFragment.setArguments(bundle);
			mFragmentList.add(playFragment);

			sportFragment = new SportFragment();
			sportFragment.setArguments(bundle);
			mFragmentList.add(sportFragment);

			// DateUtils.isDayNight picks the day or night icon set; both icon arrays and the label
			// array must stay index-aligned with mFragmentList, six entries each.
			if (DateUtils.isDayNight()) {
				setFragmentTabs(
						mFragmentList,
						new int[] { com.synoria.trip.R.drawable.selector_ticket_visit, com.synoria.trip.R.drawable.viator_selector_todo,com.synoria.trip.R.drawable.selector_recommended_night_event, com.synoria.trip.R.drawable.selector_recommended_park,
						com.synoria.trip.R.drawable.selector_ticket_play, com.synoria.trip.R.drawable.selector_ticket_sports},
						new int[] { R.string.sAttraction, R.string.sViatorTodo, R.string.sNightEvent, R.string.sPark,
						R.string.sEntertainment, R.string.sSport },
						null, showPos);
			} else {
				setFragmentTabs(
						mFragmentList,
						new int[] {com.synoria.trip.R.drawable.selector_ticket_visit_night, com.synoria.trip.R.drawable.viator_selector_todo_night,com.synoria.trip.R.drawable.selector_recommended_night_event_night, com.synoria.trip.R.drawable.selector_recommended_park_night,
						com.synoria.trip.R.drawable.selector_ticket_play_night, com.synoria.trip.R.drawable.selector_ticket_sports_night},
						new int[] { R.string.sAttraction, R.string.sViatorTodo,R.string.sNightEvent, R.string.sPark,
						R.string.sEntertainment, R.string.sSport },
						null, showPos);
			}
			// localImg is bound here, once the tab views exist, and is the view that LOCAL_IMG and
			// the local toggle update.
			localImg = (ImageView)findViewById(R.id.local_img);
			localImg.setOnClickListener(this);
	}

    /**
     * Builds the same tabs as fillNewTab minus the to-do tab, five fragments with five matching
     * icons and labels.
     */
    private void fillTab() {
    	mFragmentList = new ArrayList<Fragment>();
			Bundle bundle = new Bundle();
			bundle.putSerializable("filterBean", filterBean);
			
			visitFragment = new VisitFragment();
			visitFragment.setArguments(bundle);
			mFragmentList.add(visitFragment);
			
			nightFragment = new NightFragment();
			nightFragment.setArguments(bundle);
			mFragmentList.add(nightFragment);
			
			parkFragment = new ParkFragment();
			parkFragment.setArguments(bundle);
			mFragmentList.add(parkFragment);
			
			playFragment = new PlayFragment();
			playFragment.setArguments(bundle);
			mFragmentList.add(playFragment);
			
			sportFragment = new SportFragment();
			sportFragment.setArguments(bundle);
			mFragmentList.add(sportFragment);
			
			if (DateUtils.isDayNight()) {
				setFragmentTabs(
						mFragmentList,
						new int[] { com.synoria.trip.R.drawable.selector_ticket_visit, com.synoria.trip.R.drawable.selector_recommended_night_event, com.synoria.trip.R.drawable.selector_recommended_park,
						com.synoria.trip.R.drawable.selector_ticket_play, com.synoria.trip.R.drawable.selector_ticket_sports,},
						new int[] { R.string.sAttraction, R.string.sNightEvent, R.string.sPark,
						R.string.sEntertainment, R.string.sSport },
						null, showPos);
			} else {
				setFragmentTabs(
						mFragmentList,
						new int[] {com.synoria.trip.R.drawable.selector_ticket_visit_night, com.synoria.trip.R.drawable.selector_recommended_night_event_night, com.synoria.trip.R.drawable.selector_recommended_park_night,
						com.synoria.trip.R.drawable.selector_ticket_play_night, com.synoria.trip.R.drawable.selector_ticket_sports_night},
						new int[] { R.string.sAttraction, R.string.sNightEvent, R.string.sPark,
						R.string.sEntertainment, R.string.sSport },
						null, showPos);
			}
			localImg = (ImageView)findViewById(R.id.local_img);
			localImg.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_sort://排序
                // The first sort click builds the popup, which shows itself; later clicks reuse it
                // and only dim the background and show it again.
                if (sortPopWindow == null) {
                    sortPopWindow();
                    break;
                }
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
                sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
                break;
            case R.id.layout_map:// 地图按钮
            	// Ignores the map button until the tabs exist.
            	if (mFragmentList == null) {
            		break;
            	}
            	// Setting this before leaving makes the next onResume reload the center and update
            	// the existing tabs instead of rebuilding them.
            	isClickMap=true;
                // Chooses the fragment for the visible page; the VisitFragment branch covers both
                // the attraction and the to-do tab, which is why it calls the matched instance and
                // not the visitFragment field.
                Fragment fragment=mFragmentList.get(viewPager.getCurrentItem());
                if (fragment instanceof ViatorAttractionFragment){
                	viatorAttractionFragment.jumpToMap();
                }else if (fragment instanceof VisitFragment){
                	VisitFragment visitFragment=(VisitFragment)fragment;
                	visitFragment.jumpToMap();
                }else if (fragment instanceof NightFragment){
                	nightFragment.jumpToMap();
                }else if (fragment instanceof ParkFragment){
                	parkFragment.jumpToMap();
                }else if (fragment instanceof PlayFragment){
                	playFragment.jumpToMap();
                }else if (fragment instanceof SportFragment){
                	sportFragment.jumpToMap();
                }
                break;
            case R.id.layout_filter:
                // Opens the filter screen with the current filterBean; the edited bean comes back
                // in onActivityResult.
                Intent intent2 = new Intent();
                intent2.setClass(this, TicketFilterActivity.class);
                intent2.putExtra("filterBean", filterBean);
                intent2.putExtra("requestCode", REQUEST_TICKET_CODE);
                startActivityForResult(intent2, REQUEST_TICKET_CODE);
                break;
            // The search icon falls through to the search text case, so both open the same search
            // screen.
            case R.id.search_icon:
            //search
            case R.id.search_textview:
                // filterBean is null until the first INIT_FILTER is handled, so search is ignored
                // before then.
                if (filterBean == null) {
                    break;
                }
                Intent intent = new Intent(mContext, RecomendSearchActivity.class);
                intent.putExtra("searchMode",2);
                // Category 5 is sent both as a one-item list and as a single value, together with
                // search mode 2, the current filter point and the filter bean.
                List<Integer> categoryList = new LinkedList<Integer>();
                categoryList.add(5);
                intent.putExtra("categoryList", (Serializable) categoryList);
                intent.putExtra("category", 5);
                intent.putExtra("point", filterBean.getmPoint());
                intent.putExtra("filter",filterBean);
                startActivity(intent);
                break;
            case R.id.local_img:{
                // Flips the in-memory flag together with the saved setting, so the comparison in
                // onResume still sees them in step and does not reset the fragments a second time.
                // The icon changes at once, and the posted runnable updates the preference and
                // then sends LOCAL to reload the fragments.
                isShowLocalName = !isShowLocalName;
                if (SettingUtil.getInstance().getShowLocalNameState()){
                    SettingUtil.getInstance().saveShowLocalNameState(false);
                    localImg.setImageResource(R.drawable.assist_setting_switcher_off);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(0x4,0,false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }else{
                    SettingUtil.getInstance().saveShowLocalNameState(true);
                    localImg.setImageResource(R.drawable.assist_setting_switcher_on);
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CTopWnd.setPrefValue(0x4,1,false);
                            mHandler.sendEmptyMessage(LOCAL);
                        }
                    });
                }
                break;
            }
            case com.synoria.trip.R.id.view_back_btn:
            // Both back buttons run the shared back logic and then finish this screen.
            case com.synoria.trip.R.id.backBtn: {
                JumpUtils.dealBackLogic(mContext);
                finish();
                break;
            }
        }

    }
    /**
     * Message codes for mHandler: INIT_FILTER carries the city id in arg1, LOCAL reloads the
     * fragments, and LOCAL_IMG updates the local-name button.
     */
    private final int INIT_FILTER = 2001;
    private final int LOCAL = 202;
    private final int LOCAL_IMG = 203;
    private int showPos=-1;
    /**
     * Current sort code, using the numbering documented on setSort; starts at 0, popularity.
     */
    private int preSortPosition = 0;
    private ImageView localImg;
    private boolean isShowLocalButton;
    private boolean isShowLocalName;
    /**
     * Set by the map button and cleared at the end of initFragmentList.
     */
    private boolean isClickMap = false;
    /**
     * Created on the main thread with the activity, so the work from runnables posted to
     * zorroHandler comes back here before it touches views or fragments.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == INIT_FILTER){
	            final int cityId = msg.arg1;
	            initFragmentList(cityId);
        	}else if (msg.what == LOCAL){
                if (viatorAttractionFragment!=null)
                    viatorAttractionFragment.resetData();
                if (visitFragment!=null)
                    visitFragment.resetData();
                if (nightFragment!=null)
                    nightFragment.resetData();
                if (parkFragment!=null)
                    parkFragment.resetData();
                if (playFragment!=null)
                    playFragment.resetData();
                if (sportFragment!=null)
                    sportFragment.resetData();
                if (todoFragment!=null)
                    todoFragment.resetData();
            }else if (msg.what == LOCAL_IMG){
                // The button shows only when CTopWnd reports it should, and its icon mirrors the
                // saved local-name setting.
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
    /**
	 * sort popupwindow
	 */
	public void sortPopWindow() {
		// Builds the popup once and shows it at once. In landscape its height is screen height
		// minus bottom minus title height, e.g. 1080 - 150 - 144 = 786 px when 50dp is 150 px and
		// the title is 144 px; in portrait it wraps its content.
		sortPopWindow = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(com.synoria.trip.R.layout.sort_dialog_layout, null);
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
			sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
		}else{
			sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Focusable and outside-touchable with a background drawable, so touches outside the popup
		// or the back key dismiss it.
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
		Tools.setHalfTransparentIsShow(halfTransparentView, true);
		// The dim layer is shown while the popup is open and hidden again whenever it is
		// dismissed.
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Tools.setHalfTransparentIsShow(halfTransparentView, false);
			}
		});
		View starViwe = view.findViewById(com.synoria.trip.R.id.ll_star);
		starViwe.setOnClickListener(sortListener);
		// The star row gets the listener but is hidden, so its sort cannot be chosen from the
		// popup.
		starViwe.setVisibility(View.GONE);
		view.findViewById(com.synoria.trip.R.id.ll_popular).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_coupon).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_price_high).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_price_low).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_nearby).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_rank).setOnClickListener(sortListener);
		view.findViewById(com.synoria.trip.R.id.ll_name).setOnClickListener(sortListener);

		popTv = ((TextView) view.findViewById(com.synoria.trip.R.id.popTv));
		discountTv = ((TextView) view.findViewById(com.synoria.trip.R.id.discountTv));
		priceHighTv = ((TextView) view.findViewById(com.synoria.trip.R.id.priceHighTv));
		priceLowTv = ((TextView) view.findViewById(com.synoria.trip.R.id.priceLowTv));
		starTv = ((TextView) view.findViewById(com.synoria.trip.R.id.starTv));
		rankTv = ((TextView) view.findViewById(com.synoria.trip.R.id.rankTv));
		nearbyTv = ((TextView)view.findViewById(com.synoria.trip.R.id.nearbyTv));
		// Only sort codes 0 and 6 are highlighted when the popup is first built.
		if (preSortPosition == 0)
			popTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		else if (preSortPosition == 6)
			nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		nameTv = ((TextView) view.findViewById(com.synoria.trip.R.id.nameTv));
	}

    /**
     * 0:sort by popularity
     * 1:sort by discount
     * 2:sort by price(from high to low)
     * 3:sort by price(from low to high)
     * 4:sort by star rank
     * 5:sort by composite
     * 6:sort by distance
     * 7:sort by name
     */
    private void setSort(int id){
    	// The text views exist only once the popup has been built. The old choice gets the normal
    	// colour and, after the switch, the new one gets the highlight.
    	if (sortPopWindow !=null){
			TextView textView = getTextViewByPosition(preSortPosition);
			textView.setTextColor(typedArray.getColor(23, Color.BLACK));
		}
		// Each case works only when the code changes, sets preSortPosition and sends the same code
		// to all six fragments. Codes 0 and 5 title the list by admin area and the others by
		// search center, so the title changes only when the group changes: 6 to 0 switches to the
		// admin title, while 0 to 5 keeps the title.
		switch (id) {
		case com.synoria.trip.R.id.ll_popular:// sort by popularity 
			if (preSortPosition != 0){
				if (preSortPosition != 5){
				AdminInfo adminInfo=filterBean.getSelectAdmin();
				if (adminInfo!=null && adminInfo.m_sAdminName!=null){
					setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
				}else{
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx,getString(R.string.sMapArea)));
				}
				}
				preSortPosition = 0;
				visitFragment.sort(0);
				todoFragment.sort(0);
				nightFragment.sort(0);
				parkFragment.sort(0);
				playFragment.sort(0);
				sportFragment.sort(0);
			}
			break;
		case com.synoria.trip.R.id.ll_name:// sort by name
			if (preSortPosition != 7){
				// Coming from an admin-titled sort (0 or 5), the title switches to the area around
				// the center name, when one is known.
				if (preSortPosition == 0 || preSortPosition == 5){
					if (filterBean.getCenterName() != null)
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx), filterBean.getCenterName()));
				}
				preSortPosition = 7;
				visitFragment.sort(7);
				todoFragment.sort(7);
				nightFragment.sort(7);
				parkFragment.sort(7);
				playFragment.sort(7);
				sportFragment.sort(7);
			}
			break;
		case com.synoria.trip.R.id.ll_rank:// sort by rank
			if (preSortPosition != 5){
				
			
			if (preSortPosition != 0){
				AdminInfo adminInfo=filterBean.getSelectAdmin();
				if (adminInfo!=null && adminInfo.m_sAdminName!=null){
					setNearTitleText(String.format(getString(R.string.sSearchInsidexxx), adminInfo.m_sAdminName));
				}else{	
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx,getString(R.string.sMapArea)));
				}
			}
			preSortPosition = 5;
			
			visitFragment.sort(5);
			todoFragment.sort(5);
			nightFragment.sort(5);
			parkFragment.sort(5);
			playFragment.sort(5);
			sportFragment.sort(5);
			}
			break;
		case com.synoria.trip.R.id.ll_nearby:// sort by distance to current location
			if (preSortPosition != 6){
				if (preSortPosition == 0 || preSortPosition == 5){
					if (filterBean.getCenterName()!=null)
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),filterBean.getCenterName()));
				}
				preSortPosition = 6;
				
				visitFragment.sort(6);
				todoFragment.sort(6);
				nightFragment.sort(6);
				parkFragment.sort(6);
				playFragment.sort(6);
				sportFragment.sort(6);
			}
			
			break;
		case com.synoria.trip.R.id.ll_coupon:// sort by coupon
			if (preSortPosition != 1){
				if (preSortPosition == 0 || preSortPosition == 5){
					if (filterBean.getCenterName()!=null)
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),filterBean.getCenterName()));
				}
				preSortPosition = 1;

				visitFragment.sort(1);
				todoFragment.sort(1);
				nightFragment.sort(1);
				parkFragment.sort(1);
				playFragment.sort(1);
				sportFragment.sort(1);
			}
			break;
		case com.synoria.trip.R.id.ll_price_high:// sort by price high to low
			if (preSortPosition != 2){
				if (preSortPosition == 0 || preSortPosition == 5){
					if (filterBean.getCenterName()!=null)
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),filterBean.getCenterName()));
				}
				preSortPosition = 2;

				visitFragment.sort(2);
				todoFragment.sort(2);
				nightFragment.sort(2);
				parkFragment.sort(2);
				playFragment.sort(2);
				sportFragment.sort(2);
			}
			break;
		case com.synoria.trip.R.id.ll_price_low:// sort by price low to high
			if (preSortPosition != 3){
				if (preSortPosition == 0 || preSortPosition == 5){
					if (filterBean.getCenterName()!=null)
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),filterBean.getCenterName()));
				}
				preSortPosition = 3;

				visitFragment.sort(3);
				todoFragment.sort(3);
				nightFragment.sort(3);
				parkFragment.sort(3);
				playFragment.sort(3);
				sportFragment.sort(3);
			}
			break;
		case com.synoria.trip.R.id.ll_star:// sort by star
			if (preSortPosition != 4){
				if (preSortPosition == 0 || preSortPosition == 5){
					if (filterBean.getCenterName()!=null)
						setNearTitleText(String.format(getString(R.string.sSearchAroundxxx),filterBean.getCenterName()));
				}
				preSortPosition = 4;

				visitFragment.sort(4);
				todoFragment.sort(4);
				nightFragment.sort(4);
				parkFragment.sort(4);
				playFragment.sort(4);
				sportFragment.sort(4);
			}
			break;
		default:
			break;
		}
		if (sortPopWindow !=null){
			TextView textView = getTextViewByPosition(preSortPosition);
			textView.setTextColor(typedArray.getColor(98, Color.BLACK));
		}
    }
    /**
     * Public entry that applies a sort from a popup row id exactly as a row click does.
     */
    public void setCurrSortType(int id){
    	setSort(id);
    }
    /**
     * 排序选项监听器
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed before sorting, which also hides the dim layer.
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };
    
    /**
     * 获取选中位置的TextView
     * 
     * @param pos
     *            选中项
     */
    private TextView getTextViewByPosition(int pos) {
        // Maps a sort code to its row text in the popup; codes outside 0 to 7 give null, and every
        // view is null until the popup has been built.
        TextView tv = null;
        switch (pos) {
            case 0:
                tv = popTv;
                break;
            case 1:
                tv = discountTv;
                break;
            case 5:
                tv = rankTv;
                break;
            case 6:
                tv = nearbyTv;
                break;
            case 2:
                tv = priceHighTv;
                break;
            case 3:
                tv = priceLowTv;
                break;
            case 4:
                tv = starTv;
                break;
            case 7:
                tv = nameTv;
        }
        return tv;
    }

    @SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code is accepted as long as the returned intent has data; the returned bean
        // replaces filterBean and supplies the map center point.
        if (requestCode == REQUEST_TICKET_CODE && data != null) {

            filterBean = (FilterConditionBean) data.getSerializableExtra("filterBean");
            mapCenterPoint=filterBean.getmPoint();
            AdminInfo newAdminInfo=filterBean.getSelectAdmin();
            
			// For admin-based sorts (0 or 5) a change of admin, compared null-safely by
			// Objects.equals, is flagged on the bean and the title names the new area. For other
			// sorts the title changes only when the center name differs.
			if (preSortPosition == 0||preSortPosition == 5){
				if (!Objects.equals(newAdminInfo,selectAdmin)){
					filterBean.setAdminChange(true);
					selectAdmin = newAdminInfo;
				}
				
				if (selectAdmin!=null){
					setNearTitleText(Tools.formateString(R.string.sSearchInsidexxx,selectAdmin.m_sAdminName));
				}else{
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx,getString(R.string.sMapArea)));
				}
			}else{
				if (!TextUtils.equals(centerName,filterBean.getCenterName())){
					centerName = filterBean.getCenterName();
					setNearTitleText(Tools.formateString(R.string.sSearchAroundxxx,centerName));
				}
			}
            // All six fragments get the new bean while its change flags are still set; the flags
            // are cleared right after, so a later filter starts from false.
            visitFragment.filter(filterBean);
            todoFragment.filter(filterBean);
            nightFragment.filter(filterBean);
            parkFragment.filter(filterBean);
            playFragment.filter(filterBean);
            sportFragment.filter(filterBean);
            filterBean.setCenterChange(false);
            filterBean.setAdminChange(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events from reaching this finished activity; the theme array is
        // recycled and the large references are released.
        EventBus.getDefault().unregister(this);
        viewPager = null;
        mFragmentList = null;
        sortPopWindow = null;
        typedArray.recycle();
        typedArray = null;
        filterBean = null;
        defautFilterBean = null;

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the same height rule as sortPopWindow for the new orientation. A showing popup
        // is dismissed and shown again so the new height takes effect.
        if (sortPopWindow != null) {
            if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation){
                sortPopWindow.setHeight(Tools.getScreenHeight(this) - bottom - getTitleHeight());
            }else{
                sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (sortPopWindow.isShowing()) {
                sortPopWindow.dismiss();
                sortPopWindow.showAtLocation(sortBtn, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
            }
            // Dismissing runs the dismiss listener, which hides the dim layer, so it is shown
            // again when the popup is back on screen.
            if (sortPopWindow.isShowing()) {
                Tools.setHalfTransparentIsShow(halfTransparentView, true);
            }

        }
    }

}
