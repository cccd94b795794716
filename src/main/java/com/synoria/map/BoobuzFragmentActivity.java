/*
 * Hosts a tabbed screen of user lists: a ViewPager of 24 pages (19 category lists, with favorites,
 * followers, matches, notifications and banned pages inserted at positions 1 to 5), each with an
 * icon-and-label tab whose arrays must stay index-aligned with the page list. onCreate runs
 * initView, then initData (which fills the arrays and builds the pages), then registers a
 * broadcast receiver whose actions reload the followers, matches or notifications page and refresh
 * the unread badge on tab 4. A sort popup and a filter result pass the chosen sort type or
 * condition to the pages that accept it. A key search fetches users over HTTP, adds their counts
 * through CTopWnd.DirectSocketFunction on worker threads, and posts back to mHandler, which fills
 * the result list on the main thread. The map position is saved in onPause and restored in
 * onResume.
 */
package com.synoria.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.MrBoobuzIconBean;
import com.synoria.bean.SearchResultItem;
import com.synoria.chat.activitys.ContactSearchActivity;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.adapters.BoobuzAdapter;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.BoobuzParamInfo;
import com.synoria.map.bean.BoobuzParameter;
import com.synoria.map.fragments.BannedFragment;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.BoobuzFavoriteFragment;
import com.synoria.map.fragments.BoobuzFragment;
import com.synoria.map.fragments.FollowersFragment;
import com.synoria.map.fragments.MyMatchFragment;
import com.synoria.map.fragments.NearFragment;
import com.synoria.map.fragments.NotificationFragment;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler fields below are created by instance initializers, so they bind to the thread that
 * constructs the activity, which is the main thread; their handleMessage bodies therefore run on
 * the UI thread and may touch views.
 */
@SuppressLint("HandlerLeak")
public class BoobuzFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ListView mSearchResultListView;
	private BoobuzAdapter mResultAdapter;
	/**
	 * Selected sort row: 1 nearby, 2 likes, 3 name, the same mapping getTextViewByPosition uses.
	 * It starts at 1, matching the nearby row that sortPopWindow highlights when first built.
	 */
	private int prePosition = 1;
	/**
	 * Filter string from the last onActivityResult. preCondition holds the one last applied and
	 * starts empty, so a returned condition equal to it is skipped instead of filtering every page
	 * again.
	 */
	private String condition;
	private String preCondition = "";
	private View topLayout;

	private View llOtherPartView;
	private ImageView mClearButton;
	private View backBtn;
	private EditText searchEdit;
	private View noResultView;
	private TextView nameTv;
	private TextView likesTv;
	private TextView talksTv;
	private TextView nearbyTv;
	private View progressBar;
	private View nearView;
	private TextView noResultTipTv;
	private View llNearbyTitle;
	private TextView nearbyTitleTv;
	// page
	private ViewPager viewPager;
	private PagerSlidingTabStrip slidingTabTrip;
	private PagerSlidingTabAdapter slidTabAdapter;
	private LinearLayout tabLayoutContainer;
	private MPoint mapCenterPoint;
	/**
	 * Tab icons and labels are indexed by final page position. Both arrays hold 24 entries to
	 * match the 24 pages fillFragment creates, and setFragmentTabs reads imgIds[i] and strIds[i]
	 * for each page, so a new page needs an entry in both arrays at the same index.
	 */
	private int[] imageIds;
	/**
	 * Page to open first, taken from the showPos intent extra, default 0.
	 */
	private int showPos;
	private List<Fragment> fragmentList;
	private BoobuzFavoriteFragment favoriteFragment;
	private FollowersFragment followersFragment;
	private MyMatchFragment matchFragment;
	private NotificationFragment notificationFragment;
	/**
	 * Category codes for the BoobuzFragment pages. boobuzStrIds holds their labels at the same
	 * index; both have 19 entries and fillFragment reads them pairwise.
	 */
	private String[] mTypes;
	private int[] boobuzStrIds;

	private int[] strIds;
	private ChatDbChangeReceiver dbChangeReceiver;
	/**
	 * Reacts to the three actions registered in onCreate. Followers and matches reload only while
	 * loginSuccess() is positive; notifications reload regardless and also recount the unread
	 * badge. The fragment fields it touches are set in fillFragment, which runs in onCreate before
	 * the receiver is registered.
	 */
	private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener()
	{

		@Override
		public void onChange(Context context, Intent intent) {
			String action = intent.getAction();
			if("follower.action.change".equals(action))
			{
				if(SettingUtil.getInstance().loginSuccess() > 0)
				{
					followersFragment.initData();
				}
			}
			else if("match.action.change".equals(action))
			{
				if(SettingUtil.getInstance().loginSuccess() > 0)
				{
					matchFragment.initData();
				}
			}
			else if("db.notification.action.change".equals(action))
			{
				notificationFragment.initData();
				getBoobuzUnreanNotifiCount();
			}

		}
	};

	/**
	 * Once a strip has at least this many tabs, setFragmentTabs sizes each tab to the screen width
	 * divided by this number, so 8 tabs span a landscape screen and 5 a portrait one.
	 */
	public int landspaceNumber = 8;
	public int portraitNumber = 5;
	/**
	 * Parsed results of search. fillContents and the list item click read it, and the worker
	 * thread in search updates its beans in place with counts.
	 */
	private List<BoobuzInfoBean> searchList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_search);
		initStatusBar();
		mInflater = this.getLayoutInflater();
		mActivity = BoobuzFragmentActivity.this;
		// Order matters: getIntentData sets showPos, and initView finds viewPager and
		// tabLayoutContainer, all of which initData and fillFragment use.
		getIntentData();
		initView();
		initData();
		// The receiver is registered only after the pages exist, since its listener calls into
		// them; onDestroy unregisters it.
		dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
		IntentFilter filterIntent = new IntentFilter();
		filterIntent.addAction("db.notification.action.change");
		filterIntent.addAction("follower.action.change");
		filterIntent.addAction("match.action.change");
		registerReceiver(dbChangeReceiver, filterIntent);
		// Sets the notification badge at startup; tabLayoutContainer already holds its tab views
		// from initData at this point.
		getBoobuzUnreanNotifiCount();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		showPos = intent.getIntExtra("showPos", 0);
	}

	/**
	 * get boobuz unreaded notification count
	 */
	public void getBoobuzUnreanNotifiCount() {
		// Counts unread notifi_boobuz notifications off the main thread and updates the badge in
		// onPostExecute on the UI thread. doInBackground does not read the string passed to
		// execute.
		new AsyncTask<String, Void, Map<String, Long>>() {

			@Override
			protected Map<String, Long> doInBackground(String... params) {
				Map<String, Long> mapCount = new HashMap<String, Long>();
				long unreadBoobuzCount = NotificationOperDb.getInstance().getUnreadNotiCountByMsgType("notifi_boobuz");
				mapCount.put("notifi_boobuz", unreadBoobuzCount);
				return mapCount;
			}

			@Override
			protected void onPostExecute(Map<String, Long> result) {
				super.onPostExecute(result);
				// Child 4 of the tab strip is the notification tab, because fillFragment inserts
				// the NotificationFragment at index 4 and setFragmentTabs adds one tab view per
				// page in order.
				TextView unreadMsgTv = (TextView) tabLayoutContainer.getChildAt(4).findViewById(R.id.unread_msg_number);
				long boobuzCount = result.get("notifi_boobuz");
				// A count of 0 or less clears and hides the badge; a positive count such as 3 is
				// shown as "3".
				if (boobuzCount > 0) {
					unreadMsgTv.setText(boobuzCount + "");
					unreadMsgTv.setVisibility(View.VISIBLE);
				}else {
					unreadMsgTv.setText("");
					unreadMsgTv.setVisibility(View.GONE);
				}
			}

		}.execute("hkjshk");
	}



	/**
	 * Builds 19 BoobuzFragment pages from mTypes, then inserts five fixed pages at indices 1 to 5,
	 * which shifts every category page from index 1 onward up by five. For example mTypes[1] ("2")
	 * ends at index 6, the slot where strIds holds sBoobuzProfile2. It must run after initData has
	 * filled the arrays.
	 */
	private void fillFragment() {
		fragmentList = new ArrayList<Fragment>();
		int len = mTypes.length;

		for (int i=0;i<len;i++) {
			BoobuzFragment boobuzFm = new BoobuzFragment();
			boobuzFm.setCategory(mTypes[i]);
			boobuzFm.setTypeName(getString(boobuzStrIds[i]));
			fragmentList.add(boobuzFm);
		}
		
		// boobuzStrIds is cleared once its labels are read, so fillFragment can run only once per
		// initData call.
		boobuzStrIds = null;
		
		favoriteFragment = new BoobuzFavoriteFragment();
		fragmentList.add(1, favoriteFragment);
		followersFragment = new FollowersFragment();
		fragmentList.add(2, followersFragment);
		matchFragment = new MyMatchFragment();
		fragmentList.add(3, matchFragment);
		notificationFragment = new NotificationFragment();
		// Limits this page to the same message type whose unread count getBoobuzUnreanNotifiCount
		// shows on its tab.
		notificationFragment.setNotificationType("notifi_boobuz");
		fragmentList.add(4, notificationFragment);
		BannedFragment bannedFragment = new BannedFragment();
		fragmentList.add(5, bannedFragment);

		setFragmentTabs(fragmentList,imageIds, strIds,null,showPos);
	}

	@Override
    protected void onResume() {
		super.onResume();
		// mapCenterPoint is null until the first onPause, so the first resume leaves the map
		// position as it is; later resumes restore the position saved at the last pause.
		if(mapCenterPoint != null)
			CTopWnd.SetPosition(mapCenterPoint.x,mapCenterPoint.y);

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapCenterPoint = CTopWnd.GetPosition();

	}

	private void initData() {
		// The order of codes is the order of category pages. It is not numeric ("18" follows "4",
		// "19" follows "5"), and boobuzStrIds, plus imageIds and strIds from index 6, follow the
		// same order.
		mTypes = new String[] { "all", "2", "3", "4", "18", "5", "19", "6",
				"7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17" };
		
		boobuzStrIds = new int[] {R.string.sBoobuzProfile0, R.string.sBoobuzProfile2, R.string.sBoobuzProfile3, R.string.sBoobuzProfile4,
				R.string.sBoobuzProfile18, R.string.sBoobuzProfile5, R.string.sBoobuzProfile19, R.string.sBoobuzProfile6, R.string.sBoobuzProfile7,
				R.string.sBoobuzProfile8, R.string.sBoobuzProfile9, R.string.sBoobuzProfile10, R.string.sBoobuzProfile11, R.string.sBoobuzProfile12,
				R.string.sBoobuzProfile13, R.string.sBoobuzProfile14, R.string.sBoobuzProfile15, R.string.sBoobuzProfile16, R.string.sBoobuzProfile17};
		// DateUtils.isDayNight picks the day or the night drawable set; the labels are the same in
		// both branches and only the icons differ.
		if(DateUtils.isDayNight()){
			imageIds = new int[] {R.drawable.boobuz_selector_all, R.drawable.boobuz_selector_buddy
					,R.drawable.boobuz_selector_follow,R.drawable.boobuz_selector_match,R.drawable.selector_notification,R.drawable.boobuz_selector_visitor_banned
					,R.drawable.boobuz_selector_local, R.drawable.boobuz_selector_tourist, R.drawable.boobuz_selector_volunteer, R.drawable.boobuz_selector_driver,
					R.drawable.boobuz_selector_guide, R.drawable.boobuz_selector_agent, R.drawable.boobuz_selector_parenting,
					R.drawable.boobuz_selector_beauty, R.drawable.boobuz_selector_home, R.drawable.boobuz_selector_maker, R.drawable.boobuz_selector_car,
					R.drawable.boobuz_selector_farmer, R.drawable.boobuz_selector_factory, R.drawable.boobuz_selector_freelance, R.drawable.boobuz_selector_sportif,
					R.drawable.boobuz_selector_artist, R.drawable.boobuz_selector_people, R.drawable.boobuz_selector_politic};

			strIds = new int[] {R.string.sBoobuzProfile0, R.string.sBuddy
					,R.string.sBoobuzProfile1,R.string.sMatch,R.string.sMenuNotification,R.string.sBoobuzBanned
					,R.string.sBoobuzProfile2, R.string.sBoobuzProfile3, R.string.sBoobuzProfile4, R.string.sBoobuzProfile18,
					R.string.sBoobuzProfile5, R.string.sBoobuzProfile19, R.string.sBoobuzProfile6, R.string.sBoobuzProfile7,
					R.string.sBoobuzProfile8, R.string.sBoobuzProfile9, R.string.sBoobuzProfile10, R.string.sBoobuzProfile11,
					R.string.sBoobuzProfile12, R.string.sBoobuzProfile13, R.string.sBoobuzProfile14, R.string.sBoobuzProfile15,
					R.string.sBoobuzProfile16, R.string.sBoobuzProfile17};
		}else{
			imageIds = new int[] {R.drawable.boobuz_selector_all_night, R.drawable.boobuz_selector_buddy_night
					,R.drawable.boobuz_selector_follow_night,R.drawable.boobuz_selector_match_night,R.drawable.selector_notification_night,R.drawable.boobuz_selector_visitor_banned_night
					,R.drawable.boobuz_selector_local_night, R.drawable.boobuz_selector_tourist_night, R.drawable.boobuz_selector_volunteer_night, R.drawable.boobuz_selector_driver_night,
					R.drawable.boobuz_selector_guide_night, R.drawable.boobuz_selector_agent_night, R.drawable.boobuz_selector_parenting_night,
					R.drawable.boobuz_selector_beauty_night, R.drawable.boobuz_selector_home_night, R.drawable.boobuz_selector_maker_night, R.drawable.boobuz_selector_car_night,
					R.drawable.boobuz_selector_farmer_night, R.drawable.boobuz_selector_factory_night, R.drawable.boobuz_selector_freelance_night, R.drawable.boobuz_selector_sportif_night,
					R.drawable.boobuz_selector_artist_night, R.drawable.boobuz_selector_people_night, R.drawable.boobuz_selector_politic_night};

			strIds = new int[] {R.string.sBoobuzProfile0, R.string.sBuddy
					,R.string.sBoobuzProfile1,R.string.sMatch,R.string.sMenuNotification,R.string.sBoobuzBanned
					,R.string.sBoobuzProfile2, R.string.sBoobuzProfile3, R.string.sBoobuzProfile4, R.string.sBoobuzProfile18,
					R.string.sBoobuzProfile5, R.string.sBoobuzProfile19, R.string.sBoobuzProfile6, R.string.sBoobuzProfile7,
					R.string.sBoobuzProfile8, R.string.sBoobuzProfile9, R.string.sBoobuzProfile10, R.string.sBoobuzProfile11,
					R.string.sBoobuzProfile12, R.string.sBoobuzProfile13, R.string.sBoobuzProfile14, R.string.sBoobuzProfile15,
					R.string.sBoobuzProfile16, R.string.sBoobuzProfile17};
		}
		// Replaces the limit of 5 set in initView, so the pager keeps up to 22 pages on each side
		// of the current one alive instead of recreating them on swipe.
		viewPager.setOffscreenPageLimit(22);
		// The CTopWnd calls run on SynoriaApplication.zorroHandler's thread; the resulting title
		// text goes back through mUpdateHandler, which sets it on the UI thread.
		SynoriaApplication.zorroHandler.post(new Runnable() {
			public void run() {
				MPoint point = CTopWnd.GetPosition();
				// The current map position becomes both the search center and the current admin
				// area, and the center's name fills the sSearchAroundxxx template.
				CTopWnd.SetSearchCenter(point.x, point.y);
				CTopWnd.SetCurAdmin(point.x, point.y);
				String str = Tools
						.formateString(
								R.string.sSearchAroundxxx,new String[]{CTopWnd.GetSearchCenterName()});
	
				mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(
						SET_NEARBY_TITLE, str));
			}
		});
		fillFragment();
	}
	private final int SET_NEARBY_TITLE = 1;
	/**
	 * Main-thread receiver for the title posted by the zorroHandler task in initData; only
	 * SET_NEARBY_TITLE is handled, with the title string in obj.
	 */
	private Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_NEARBY_TITLE:
				nearbyTitleTv.setText((String) (msg.obj));
				break;

			default:
				break;
			}
		}
	};

	/**
	 * add btn title and image and set fragment to showpage
     */
	public void setFragmentTabs(List<Fragment> listFragments,int[] imgIds, int[] strIds,
								   String[] brandNames,int showPos) {
		// One tab view per page, in page order, so tab i, imgIds[i] and strIds[i] all describe
		// listFragments.get(i). brandNames wins over strIds for the indices it covers; here it is
		// passed as null, so strIds supplies every label, and a zero id leaves the label blank.
		int size = listFragments.size();
		for (int i = 0; i < size; i++) {
			View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
			// With 24 pages both thresholds are met, so a 1080 px wide portrait screen gives each
			// tab 1080 / 5 = 216 px and a 1920 px landscape screen gives 1920 / 8 = 240 px. Below
			// the threshold no width is forced.
			if(size >= portraitNumber && !isLandspace()){
				view.setLayoutParams(new ViewGroup.LayoutParams(Tools
						.getScreenWidth(mActivity) / portraitNumber,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}

			if(size >= landspaceNumber && isLandspace()){
				view.setLayoutParams(new ViewGroup.LayoutParams(Tools
						.getScreenWidth(mActivity) / landspaceNumber,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}

			TextView tabName= (TextView) view.findViewById(R.id.tab_name);
			ImageView tabImg= (ImageView) view.findViewById(R.id.tab_img);

			if(brandNames!=null && i<brandNames.length){
				tabName.setText(brandNames[i]);
			}else{
				if(strIds[i]!=0){
					tabName.setText(strIds[i]);
				}
			}
			tabImg.setImageResource(imgIds[i]);
			tabLayoutContainer.addView(view);
		}

		// The adapter is built from the same list the tabs were made from, and the strip is
		// attached only after the pager has its adapter; showPos then selects the first page with
		// a smooth scroll.
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		slidingTabTrip.setViewPager(viewPager);
		
		viewPager.setCurrentItem(showPos, true);
	}

	/**
	 * The text search field is hidden and a boobuz text view is shown in its place; tapping it,
	 * like left_image, goes through onClick to the contact search.
	 */
	private void initView() {
		topLayout = findViewById(R.id.top_layout);
		llOtherPartView = findViewById(R.id.ll_other_part_view);
		mSearchResultListView = (ListView) findViewById(R.id.search_result_listView);
		findViewById(R.id.iv_clear_switch_view).setVisibility(View.GONE);
		mSearchResultListView.setAdapter(mResultAdapter);
		noResultView = findViewById(R.id.no_result_view);
		mClearButton = (ImageView) findViewById(R.id.ivclearbutton);
		mClearButton.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setVisibility(View.GONE);
		TextView boobuzTextView= (TextView) findViewById(R.id.boobuz_textview);
		boobuzTextView.setOnClickListener(this);
		boobuzTextView.setVisibility(View.VISIBLE);
		backBtn = findViewById(R.id.btnBack);
		backBtn.setOnClickListener(this);
		progressBar = findViewById(R.id.progress_img);
		llNearbyTitle = findViewById(R.id.ll_nearby_title);
		nearbyTitleTv = (TextView) findViewById(R.id.nearby_title);
		slidingTabTrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab_strip);
		tabLayoutContainer = (LinearLayout) findViewById(R.id.tab_layout);
		viewPager = (ViewPager) findViewById(R.id.search_viewpager);

		viewPager.setOffscreenPageLimit(5);
		// Opens the full info for the tapped result: the whole searchList and the tapped entry are
		// converted to info bar form with the sBoobuz label, and mode 1 plus the tapped position
		// are passed on. This relies on the list showing searchList in the same order, which
		// fillContents keeps by building the adapter from that list.
		mSearchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
	
				SearchLogic.getInstance().clickItemShowFullPoiInfo(mActivity,
						PoiLogic.getInstance().boobuz2InfoBarList(searchList, getString(R.string.sBoobuz)),
						PoiLogic.getInstance().boobuz2InfoBarItem(searchList.get(position), getString(R.string.sBoobuz)),
						1, position);
					
			}
		});

		nearbyTitleTv.setFocusable(true);
		nearbyTitleTv.setFocusableInTouchMode(true);
		nearbyTitleTv.requestFocus();
		findViewById(R.id.left_image).setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			BoobuzFragmentActivity.this.finish();
			break;
		case R.id.ivclearbutton:
			searchEdit.setText("");
			Tools.showSoftInput(searchEdit, BoobuzFragmentActivity.this);
			break;
		case R.id.boobuz_textview:
		case R.id.left_image:
			// A loginSuccess() value of -1 shows the login toast; any other value opens
			// ContactSearchActivity with isBoobuz set.
			if (SettingUtil.getInstance().loginSuccess() == -1){
				Tools.showToast(R.string.sFriendLogin);
			} else{
				Intent intent = new Intent(this, ContactSearchActivity.class);
				intent.putExtra("isBoobuz", true);
				startActivity(intent);
			}
			break;
		case R.id.map_btn:
			// Reads the nearby results of the current page. A non-empty list opens MapActivity
			// with the first result as the focused item and the trimmed list as the full set; an
			// empty list does nothing.
			NearFragment nearFragment = (NearFragment)fragmentList.get(viewPager.getCurrentItem());
			List<SearchResultItem> resultList = nearFragment.getNearbyList();
			if (resultList.size() > 0) {
				Intent intent = new Intent(this, MapActivity.class);
				intent.setAction("search_result");
				List<SearchResultItem> tempList = SearchLogic.getInstance().getTrimList(resultList);
				intent.putExtra("InfoBarItem", PoiLogic.getInstance().searchResult2Inforbar(resultList.get(0), 0L, ""));
				
				intent.putExtra("InfoBarList", (Serializable)PoiLogic.getInstance().searchResult2InforbarList(tempList, 0L, ""));
				intent.putExtra("mode", 1);
				intent.putExtra("poiHighLight", 2);
				intent.putExtra("clickMapBtn", true);

				startActivity(intent);
			}

			break;
		case R.id.sort_btn:
			// The popup is built only on the first click and shown on every click.
			if(sortPopWindow == null)
				sortPopWindow();
			// sortPopWindow sets bottom before this line runs, so it holds 50 dp in pixels and the
			// popup sits that far above the bottom-left of the parent window.
			sortPopWindow.showAtLocation(v, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);
			break;
		default:
			break;
		}
	}
	
	private PopupWindow sortPopWindow;
	private int bottom;
	/**
	 * Builds the sort popup and keeps its rows and labels in fields for sortListener. The likes,
	 * nearby and name rows change prePosition; the talks row shares sortListener but falls to its
	 * default case, so it only moves the highlight back to the same row and closes the popup.
	 */
	public void sortPopWindow() {
		TypedArray typedArray = ThemeChangeLogic.getViewTyped(this);
		sortPopWindow = new PopupWindow(this);

		View view = LayoutInflater.from(this).inflate(R.layout.popup_boobuz_sort,
				null);
		bottom = Tools.dip2px(this, 50);
		sortPopWindow.setWidth(Tools.dip2px(this, 160));
		sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable with a background drawable lets a tap outside the popup
		// dismiss it.
		sortPopWindow.setFocusable(true);
		sortPopWindow.setTouchable(true);
		sortPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_transparent));
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setContentView(view);
		likesView = view.findViewById(R.id.layout_likes);
		likesView.setOnClickListener(sortListener);
		nearView = view.findViewById(R.id.layout_nearby);
		// The likes row is hidden when page 1, the favorites page, is current. This is decided
		// only when the popup is first built, since onClick reuses the same popup afterwards.
		if(viewPager.getCurrentItem() == 1){
			likesView.setVisibility(View.GONE);
		}
		view.findViewById(R.id.layout_talks).setOnClickListener(sortListener);
		nearView.setOnClickListener(sortListener);
		view.findViewById(R.id.layout_name).setOnClickListener(sortListener);
		likesTv = (TextView)view.findViewById(R.id.textview_likes);
		talksTv = (TextView)view.findViewById(R.id.textview_talks);
		nearbyTv = (TextView)view.findViewById(R.id.textview_near);
		// sortListener applies the theme color at index 98 to the selected row and the one at
		// index 23 to an unselected row; nearby starts selected to match prePosition = 1.
		nearbyTv.setTextColor(typedArray.getColor(98, Color.BLACK));
		nameTv = (TextView)view.findViewById(R.id.textview_name);
		
	}
	
	private View likesView;
	/**
	 * Moves the highlight from the previous sort row to the chosen one, closes the popup, then
	 * passes the sort type to every FollowersFragment and MyMatchFragment page. Example: with
	 * nearby selected (1), tapping name resets nearbyTv, sets prePosition to 3 and colors nameTv.
	 */
	private View.OnClickListener sortListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			TypedArray typedArray = ThemeChangeLogic.getViewTyped(BoobuzFragmentActivity.this);
			// getTextViewByPosition returns null outside 1 to 3, but prePosition only takes those
			// values, and the labels exist once the popup has been built.
			TextView preTextView = getTextViewByPosition(prePosition);
			preTextView.setTextColor(typedArray.getColor(23, Color.BLACK));
			switch (v.getId()) {
			case R.id.layout_likes:
				if(prePosition != 2)
					prePosition = 2;
				break;
			case R.id.layout_nearby:
				if(prePosition != 1)
					prePosition = 1;
				break;
			case R.id.layout_name:
				if(prePosition != 3)
					prePosition = 3;
				break;
			default:
				break;
			}
			sortPopWindow.dismiss();
			
			preTextView = getTextViewByPosition(prePosition);
			preTextView.setTextColor(typedArray.getColor(98,Color.BLACK));
			// The TypedArray is released after its last read; it must not be used after recycle.
			typedArray.recycle();

			// only followers and matches are re-sorted here
			List<Fragment> fragmentList = BoobuzFragmentActivity.this.fragmentList;
			for (int i = 0; i < fragmentList.size(); i++) {
				Fragment mFragment = fragmentList.get(i);
				if(mFragment instanceof FollowersFragment){
					FollowersFragment followerF = (FollowersFragment)mFragment;
					if(followerF!=null){
						followerF.setSortType(prePosition);
					}
				}else if(mFragment instanceof MyMatchFragment){
					MyMatchFragment matchFragment = (MyMatchFragment)mFragment;
					if(matchFragment!=null){
						matchFragment.setSortType(prePosition);
					}
				}
			}
			
		}
	};
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on an OK result for FIlTER_CODE that carries data. The condition extra must be
		// present, since equals is called on it, and a condition equal to preCondition leaves the
		// pages untouched.
		if(requestCode == FIlTER_CODE && resultCode == RESULT_OK && data!=null){
			condition = data.getStringExtra("condition");
			if(!condition.equals(preCondition)){
				// Each BoobuzFragment, FollowersFragment and MyMatchFragment page gets the new
				// condition; other page types are skipped.
				if(fragmentList!=null && fragmentList.size()>0){
					int size = fragmentList.size();
					for (int i = 0; i < size; i++) {
						Fragment fragment = fragmentList.get(i);
						if(fragment instanceof BoobuzFragment){
							BoobuzFragment boobuzF = (BoobuzFragment)fragment;
							if(boobuzF!=null){
								boobuzF.filter(condition);
							}
						}else if(fragment instanceof FollowersFragment){
							FollowersFragment followerF = (FollowersFragment)fragment;
							if(followerF!=null){
								followerF.filter(condition);
							}
						}else if(fragment instanceof MyMatchFragment){
							MyMatchFragment matchFragment = (MyMatchFragment)fragment;
							if(matchFragment!=null){
								matchFragment.filter(condition);
							}
						}
					}
				}
				// Updated only after a change, so it always holds the condition last sent to the
				// pages.
				preCondition = condition;
				TypedArray typedArray = ThemeChangeLogic.getViewTyped(this);
				typedArray.recycle();
			}
		}
		
	}
	/**
	 * Maps a sort position to its popup label: 1 nearbyTv, 2 likesTv, 3 nameTv; any other value
	 * gives null. The labels stay null until sortPopWindow has run.
	 */
	private TextView getTextViewByPosition(int pos) {
		TextView textView = null;
		switch (pos) {
		case 1:
			textView = nearbyTv;
			break;
		case 2:
			textView = likesTv;
			break;
		case 3:
			textView = nameTv;
			break;
		default:
			break;
		}
		return textView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending LOAD_ALL_BOOBUZ_DATA messages from mHandler, and the receiver registered
		// in onCreate is unregistered below so no broadcast reaches the pages after destruction.
		mHandler.removeMessages(LOAD_ALL_BOOBUZ_DATA);
		viewPager = null;
		fragmentList = null;
		sortPopWindow = null;
		unregisterReceiver(dbChangeReceiver);
		dbChangeListener = null;
	}

	/**
	 * judg is landspace
     */
	public boolean isLandspace(){
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		// Only ORIENTATION_LANDSCAPE gives true; portrait and any other value, such as an
		// undefined orientation, give false.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	/**
	 * Request code that onActivityResult matches for the filter result.
	 */
	private final int FIlTER_CODE = 0x0C9;
	private final int JUMP_TO_LIST_PAGE = 3;
	private final int LOAD_ALL_BOOBUZ_DATA = 4;
	private final int INIT_SEARCH_RESULT = 6;
	private String preKey;
	private List<BoobuzInfoBean> allBoobuzList;
	/**
	 * Runs fillContents on the UI thread when search posts INIT_SEARCH_RESULT from its callbacks
	 * or its worker thread; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_SEARCH_RESULT:
				fillContents();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Searches users by key, then loads their like/talk/read counts and shows the result
	 */
	private void search(final String key) {
		// The key is stored as the field's tag before the request. Later steps compare the key
		// with the field's current text, and once with this tag, and drop the work once they
		// differ. An empty or null key sends nothing.
		searchEdit.setTag(key);
		if (!TextUtils.isEmpty(key)) {
			HttpServicesImp.getInstance().searchUser(key,
					new HttpServicesImp.HttpRequestCallBack() {

						@Override
						public void onSuccess(String result, boolean isLoadMore) {
							Debuglog.i("info", "result1-->" + result);
							// Stale responses are ignored: the result is used only while key
							// equals the trimmed text, so key "ann" against text "anna" is dropped
							// without touching the list.
							if (TextUtils.equals(key, searchEdit.getText().toString().trim())) {
								JSONArray arr;
								try {
									JSONObject object = new JSONObject(result);
									arr = object.getJSONArray("results");
									// A missing results key throws JSONException and lands in the
									// catch below; an empty array skips the count lookup and posts
									// INIT_SEARCH_RESULT directly.
									if(arr!=null && arr.length()>0){
										Gson gson = new Gson();
										searchList = gson.fromJson(arr.toString(), new TypeToken<List<BoobuzInfoBean>>() {
										}.getType());
										// Icon building and request setup run on zorroHandler's
										// thread; the count request itself then moves to a new
										// thread.
										SynoriaApplication.zorroHandler.post(new Runnable() {
											@Override
											public void run() {
												//set pos
												MrBoobuzIconBean[] boobuzIcons = new MrBoobuzIconBean[BoobuzFragmentActivity.this.searchList.size()];
												int i;
												BoobuzInfoBean boobuzPos;
												MrBoobuzIconBean bean;
												MPoint pt;
												
												for(i = 0; i < BoobuzFragmentActivity.this.searchList.size(); ++i)
												{
													boobuzPos = BoobuzFragmentActivity.this.searchList.get(i);
													bean = new MrBoobuzIconBean();
													pt = MathLib.LatLon2Mercat(boobuzPos.getLat(),boobuzPos.getLng());
								                    bean.x = pt.x;
								                    bean.y = pt.y;
													bean.bIsMe = boobuzPos.getId()==SettingUtil.getInstance().getUserId();
													// Any gender other than 2 counts as male, including
													// missing or unexpected values.
													bean.bMale = boobuzPos.getGender()!=2;
													
													try {
														// The follower flag is read only for a logged-in
														// user; an exception while reading it, such as
														// unboxing a null Boolean, leaves it false.
														bean.bIsMyFollower = (SettingUtil.getInstance().loginSuccess()>0)?boobuzPos.getIsMyFollower().booleanValue():false;
													}catch (Exception e){
														bean.bIsMyFollower = false;
													}
													 
													int avatarType =0;
													// The avatar is parsed as an integer type; a
													// non-numeric value leaves 0, and a null avatar is
													// set to 0 below.
													try {
														avatarType = Integer.parseInt(boobuzPos.getAvatar());
													}catch (Exception e){
														
													}
													if(boobuzPos.getAvatar() == null){
													   avatarType = 0;										
											          }
			                                        bean.nAvatarType = avatarType;
													
													bean.nHatType = boobuzPos.getMiles();
													try {
														// A category that does not parse as an integer gives
														// profile type 0.
														bean.nProfileType = Integer.parseInt(boobuzPos.getCategory());
													}catch (Exception e){
														bean.nProfileType = 0;
													}
													bean.lBoobuzId = boobuzPos.getId();
													
													bean.sImageUrl = boobuzPos.getImage();
													bean.sNickName = boobuzPos.getNickname();
													
													boobuzIcons[i] = bean;	
												}
												// Request body for the count lookup: the current
												// user id plus one entry per result, carrying its id
												// with resource type 3. Each bean's poiId is reset
												// to 0 in the same pass.
												BoobuzParameter param = new BoobuzParameter();
												param.setUserId(SettingUtil.getInstance().getUserId());
												List<BoobuzParamInfo> ids = new ArrayList<BoobuzParamInfo>();
												for(i = 0; i < BoobuzFragmentActivity.this.searchList.size(); i++){
													boobuzPos = BoobuzFragmentActivity.this.searchList.get(i);
													boobuzPos.setPoiId(0);
													BoobuzParamInfo paramInfo = new BoobuzParamInfo();
													paramInfo.setPoiId(boobuzPos.getId());
													paramInfo.setPoiResourceType(3);
													ids.add(paramInfo);
												}
												param.setIdArray(ids);
												// The key is checked again before the thread starts
												// and once more inside it, so a changed query stops
												// the work at each stage.
												if(TextUtils.equals(key, searchEdit.getText().toString().trim())){
													new Thread(new Runnable() {
														@Override
														public void run() {
															String result = null;
															Tools.addDebuglog("DirectSocketFunction input parameters=" + result);
															if(TextUtils.equals(key, searchEdit.getText().toString().trim()))
															{
																Gson gson = new Gson();
																String idsJsonStr = gson.toJson(param);
																//get num
 																result = CTopWnd.DirectSocketFunction(19, idsJsonStr);
																Tools.addDebuglog("DirectSocketFunction result=" + result);
																if(result != null)
																{
																	try {
																		JSONObject infoJsonObj = new JSONObject(result);
																		JSONArray infoJsonArr = infoJsonObj.optJSONArray("infor");
																		if(infoJsonArr != null && infoJsonArr.length() > 0){
																			int infoLen = infoJsonArr.length();
																			for(int i=0; i< infoLen; i++){
																				JSONObject infoObj = infoJsonArr.optJSONObject(i);
																				// Each info entry is matched to the result with the
																				// same id, and only the first match is updated.
																				// Example: poiId 42 updates the bean whose getId()
																				// is 42; an id not in searchList changes nothing.
																				long boobuzid = infoObj.optLong("poiId");
																				//update list				
																				int size = BoobuzFragmentActivity.this.searchList.size();
																				for(int m = 0; m < size; ++m){
																					BoobuzInfoBean bean = BoobuzFragmentActivity.this.searchList.get(m);
																					if(boobuzid != bean.getId())
																						continue;
	
																					bean.setLikeNum(infoObj.optInt("likeNum"));
																					bean.setTalkNum(infoObj.optInt("talkNum"));
																					bean.setReadNum(infoObj.optInt("readNum"));
																					
																					// getString throws when content is missing, which
																					// ends the loop in the JSONException handler; that
																					// handler still posts INIT_SEARCH_RESULT, so counts
																					// applied before the failure are shown.
																					bean.setSummary(infoObj.getString("content"));
																					break;
																				}
																			}
																			// This branch compares the key with the tag set at
																			// the start of search rather than with the current
																			// text; every other branch uses the text.
																			if(TextUtils.equals(key, searchEdit.getTag().toString().trim()))
																				mHandler.sendEmptyMessage(INIT_SEARCH_RESULT);
																		} else {
 																			if(TextUtils.equals(key, searchEdit.getText().toString().trim()))
																				mHandler.sendEmptyMessage(INIT_SEARCH_RESULT);
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																		if(TextUtils.equals(key, searchEdit.getText().toString().trim()))
																			mHandler.sendEmptyMessage(INIT_SEARCH_RESULT);
																	}
																}
																else
																{
																	if(TextUtils.equals(key, searchEdit.getText().toString().trim()))
																		mHandler.sendEmptyMessage(INIT_SEARCH_RESULT);
																}					
															}
														}
													}).start();
												}
												
											}
										});	
									}else{
										if (TextUtils.equals(key, searchEdit.getText().toString().trim())) {
											mHandler.sendEmptyMessage(INIT_SEARCH_RESULT);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									if (TextUtils.equals(key, searchEdit.getText().toString().trim())) {
										mHandler.sendEmptyMessage(INIT_SEARCH_RESULT);
									}
								}
								
							}
						}

						@Override
						public void onFailure(HttpException error,
								String resultstr) {
							// A failed request still posts INIT_SEARCH_RESULT while the key is
							// current, so fillContents hides the progress view.
							Debuglog.i("info", "result2-->" + resultstr);
							if (TextUtils.equals(key, searchEdit.getText().toString().trim())) {
								mHandler.sendEmptyMessage(INIT_SEARCH_RESULT);
							}
						}
					});
		}
	}

	/**
	 * Shows results only while the search field has text: a non-empty searchList gets a new
	 * adapter and replaces the no-result view, and an empty or null one shows the no-result view.
	 * In every case, as long as searchEdit exists, the progress view is hidden and the clear
	 * button shown.
	 */
	private void fillContents() {
		if(searchEdit != null){
			if (!TextUtils.isEmpty(searchEdit.getText())) {
				if (searchList != null && searchList.size() > 0) {
					mResultAdapter = new BoobuzAdapter(mActivity, searchList, getString(R.string.sBoobuz));
					mSearchResultListView.setAdapter(mResultAdapter);
					noResultView.setVisibility(View.GONE);
					mSearchResultListView.setVisibility(View.VISIBLE);
				} else {
					noResultView.setVisibility(View.VISIBLE);
				}
			}
			progressBar.setVisibility(View.GONE);
			mClearButton.setVisibility(View.VISIBLE); 
		}
	}
}
