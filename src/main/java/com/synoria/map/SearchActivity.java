/*
 * Runs the keyword search screen. Each keystroke posts the jniSearch Runnable to
 * SynoriaApplication.zorroHandler, which calls CTopWnd.Search and the favourites database away
 * from the UI thread; mUpdateHandler then carries the results back so fillContents can rebuild the
 * list on the main thread. While the field is empty, a five-tab ViewPager is shown in place of the
 * result list. Tapping a result either opens a follow-up screen or goes to OnClickAddressItem,
 * whose action depends on SynoriaApplication.currState at tap time. Contact and user lookups run
 * on their own threads and report a single exact match through the same handler, which keeps all
 * view updates on one thread.
 */
package com.synoria.map;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.bean.SearchUserResultBean;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.chat.utils.XmppTools;
import com.synoria.db.ContactOperDb;
import com.synoria.db.OperDb;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.PagerSlidingTabAdapter;
import com.synoria.map.adapters.SearchResultsAdapter;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.FavoriteFragment;
import com.synoria.map.fragments.HistoryFragment;
import com.synoria.map.fragments.NearbyBrandFragment;
import com.synoria.map.fragments.NearbyPlaceFragment;
import com.synoria.map.fragments.SecurityFragment;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.trip.R;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CustomRelativeLayout;
import com.synoria.views.PagerSlidingTabStrip;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

/**
 * The isDayNight field, closeSpecial() and the landscape/portrait hooks are inherited from
 * BaseFragmentActivity. The activity is also its own click listener: onClick dispatches on the
 * view id.
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Search results for fillContents; the bundle holds "results" and "isHasResults".
	 */
	private final int MSG_UPDATE_RESULT = 0;
    /**
     * Codes that mUpdateHandler switches on, so they must stay distinct. SET_NEARBY_TITLE carries
     * the finished title string in msg.obj.
     */
    private final int SET_NEARBY_TITLE = 2;
    /**
     * Reruns search with the field's current text, using isSoftKeyShow as the dynamic flag.
     */
    private final int SEARCH_LIST = 3;
    private final int HIDE_PROGRESS = 4;


    /**
     * Applies isShowLocalButton to localImg once the background task in onCreate has set it.
     */
    private final int SHOW_LOCAL_BUTTON = 5;
    /**
     * SHOW_BOOBUZ carries a SearchUserResultBean from the online lookup; SHOW_LOCAL_BOOBUZ carries
     * a ContactBean from the local contact database.
     */
    private final int SHOW_BOOBUZ = 6;
    private final int SHOW_LOCAL_BOOBUZ = 7;

	private Activity mActivity;
	
	private PagerSlidingTabAdapter slidTabAdapter;
	private PagerSlidingTabStrip slidingTabTrip;
    /**
     * Five tab pages in a fixed order; fillTabLayout's icon and title arrays are indexed in the
     * same order. onDestroy clears and drops this list.
     */
    private List<Fragment> listFragments;
    private LayoutInflater mInflater;
    private LinearLayout tabLayoutContainer;
    private ViewPager viewPager;
    /**
     * Index of the tab to open, from the "showPos" extra (0 if absent); a nonzero value also moves
     * focus off the search field in onCreate.
     */
    private int showPos;
    /**
     * Starts as the "key" extra that pre-fills the field; searchUser later overwrites it with the
     * latest key it was asked for.
     */
    private String searchKey;
    

	//search module
	private ListView mSearchResultListView;
	private EditText searchEdit;
	/**
	 * Trimmed keyword for the next jniSearch run. search writes it on the main thread and
	 * jniSearch reads it on zorroHandler's thread.
	 */
	private String m_strCurKeyWord = null;
	/**
	 * Passed to CTopWnd.Search: true when a keystroke started the search, false when Enter, the
	 * keyboard closing or a setting toggle did.
	 */
	private boolean m_bDynamicSearch = true;


	private View searchBtn;
	/**
	 * Null until the first non-empty result arrives. fillContents replaces it, and search clears
	 * it in place.
	 */
	private ArrayList<SearchResultItem> searchResultList;
	private SearchResultsAdapter mResultAdapter;
	private TextView noResultTipTv;
	private View backBtn;
	private ImageView mClearButton;
	private View progressBar;
	private View llNearbyTitle;
	private View topLayout;
	private View llOtherPartView;
	private View noResultView;
	private TextView nearbyTitleTv;
	/**
	 * Position read from CTopWnd in onPause and set back in onResume, so changes made while
	 * another screen was in front are undone on return.
	 */
	private MPoint mPoint;
	private ImageView localImg;
    private View ivClearSwitchView;

    private View boobuzLayout;
    private ImageView boobuzAvatarImg;
    private TextView nickNameTv;

    private View favoriteLayout;
    private ListView favoriteListView;
    private TextView favoriteMoreTv;
    View ivclearSwitchView;




    public static int currSetCommonAddressType=-1;

	/**
	 * Counts no-result tips shown by the rotating path since creation. setShowTipByCount picks a
	 * tip from this count modulo 5.
	 */
	private int noSearchResultCount;
	/**
	 * Number of equal tab widths the screen is split into. Example: five tabs in portrait on a
	 * 1080 px wide screen gives 1080 / 5 = 216 px per tab. In landscape the five tabs are below 8,
	 * so this division is never applied.
	 */
	public int landspaceNumber = 8;
	public int portraitNumber = 5;
    /**
     * Set in onPause so the size change caused by leaving the screen does not count as the
     * keyboard closing. The size listener and onResume both clear it.
     */
    private boolean isjump= false;
    /**
     * Written on zorroHandler's thread in onCreate from CTopWnd.IsShowLocalAddressBtn. Several
     * places read it to decide whether localImg may be shown.
     */
    private boolean isShowLocalButton;
    /**
     * User id of whoever is currently shown in the boobuz row; clicking that row opens this
     * contact.
     */
    private long curUserId;
    /**
     * Favourites matching the current keyword. jniSearch writes it on the search thread and
     * fillContents reads it afterwards.
     */
    private List<FavoriteBean> mList;
    /**
     * Full online result list kept for the "more" row. It is reset on every text change, so a list
     * for an older key is never handed on.
     */
    private List<SearchUserResultBean> boobuzList;
    /**
     * Switches between result mode and tab mode. Non-empty text shrinks the top bar to 50 dp,
     * hides the tabs and starts both the map search and the contact lookup. Empty text cancels the
     * queued search and restores the 75 dp bar with the tabs.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable edit) {
            boobuzList = null;
			if (!TextUtils.isEmpty(edit.toString())) {
				mClearButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				mSearchResultListView.setVisibility(View.VISIBLE);
				llOtherPartView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
				params.height = Tools.dp2Px(mActivity, 50);
				topLayout.setLayoutParams(params);
				llNearbyTitle.setVisibility(View.GONE);
				// Both lookups start on every change; each one drops its result if the keyword has
				// moved on by the time it finishes.
				search(edit.toString(), true);
                searchLocalUser(searchEdit.getEditableText().toString());
			}
			else{
				// Drops a search still queued for the old text, so it cannot run after the field
				// was cleared.
				SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
				mClearButton.setVisibility(View.GONE);
                if(isShowLocalButton){
                    localImg.setVisibility(View.VISIBLE);
                }
				progressBar.setVisibility(View.GONE);
				mSearchResultListView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topLayout.getLayoutParams();
				params.height = Tools.dp2Px(mActivity, 75);
				topLayout.setLayoutParams(params);
				llOtherPartView.setVisibility(View.VISIBLE);
				llNearbyTitle.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
	
	/**
	 * Runs on zorroHandler's thread. It copies the keyword first and runs the search and the
	 * favourites query. It posts a result only if the keyword still equals the copy, because
	 * search may have replaced it during the call.
	 */
	private Runnable jniSearch = new Runnable()
	{
		public void run()
		{
			String tempKey = m_strCurKeyWord;
			// The third argument is true only when currState is 0; -1 is passed through as given.
			SearchResultItem[] results = CTopWnd.Search(m_strCurKeyWord,m_bDynamicSearch,SynoriaApplication.currState == 0,-1);
			mList = OperDb.getInstance().searchFavoriteByKey(m_strCurKeyWord);
            // Asked right after Search, on the same handler thread, so no other queued search on
            // that handler can run in between.
            boolean isHasResult = CTopWnd.HasResultInLastSearch();
			// only deliver results if the keyword did not change meanwhile
			if (tempKey.equals(m_strCurKeyWord))
			{
				// At most one result message waits at a time. If a second search finishes before
				// the main thread takes the first message, the second result is dropped.
				if (!mUpdateHandler.hasMessages(MSG_UPDATE_RESULT)) {
					Message msg = new Message();
					msg.what = MSG_UPDATE_RESULT;
					Bundle bundle = new Bundle();
					// The array travels as a Serializable in the bundle; handleMessage casts it
					// back to SearchResultItem[].
					bundle.putSerializable("results", results);
					bundle.putBoolean("isHasResults",isHasResult);
					msg.setData(bundle);
					mUpdateHandler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Set when Enter starts a search, so the size change from the keyboard then closing does not
	 * search again; the size listener clears it.
	 */
	private boolean isClickSearchKey = false;
	/**
	 * Acts only on Enter release. With text, it runs a non-dynamic search with the progress
	 * spinner shown. With or without text, it hides the keyboard and consumes the event. Every
	 * other key returns false so the field handles it normally.
	 */
	private View.OnKeyListener searchEditListener = new View.OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
			{
				if(TextUtils.isEmpty(searchEdit.getText()) == false)
				{
					isClickSearchKey = true;
					mClearButton.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);

					search(searchEdit.getEditableText().toString(), false);
				}
				Tools.hideKeyBoard(searchEdit,mActivity);
				return true;
			}
			return false;
		}
	};
	/**
	 * Y of the last ACTION_DOWN; the move check measures the drag from here.
	 */
	private float downY;
    /**
     * Kept up to date by the size listener: true after the layout shrank or stayed the same, false
     * after it grew.
     */
    boolean isSoftKeyShow;
	/**
	 * Hides the keyboard once a drag moves more than 2 dp up or down from where it started. It
	 * returns false so the scroll view or list still scrolls. The same instance is attached in
	 * initListener and initView and handed out by getTounchListener.
	 */
	private View.OnTouchListener listTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				float disY = moveY - downY;
				if (Math.abs(disY) > Tools.dp2Px(mActivity, 2)) {
					Tools.hideKeyBoard(searchEdit,mActivity);
				}
				break;
			default:
				break;
			}
			return false;
		}
	};


	private AdapterView.OnItemClickListener searchResultClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			// the list has a header view, so the first item is at position 1
			final SearchResultItem item = searchResultList.get(position-1);
			// grouped category entries open the full result list
			if( item.m_eItemCategory == 501 ||
				item.m_eItemCategory == 502 ||
				item.m_eItemCategory == 504 ||
				item.m_eItemCategory == 505 ||
				item.m_eItemCategory == 506 ||
				item.m_eItemCategory == 507 ||
				item.m_eItemCategory == 508 ||
				item.m_eItemCategory == 509 ||
				item.m_eItemCategory == 510 ||
				item.m_eItemCategory == 551 ||
				item.m_eItemCategory == 552 ||
				item.m_eItemCategory == 554 ||
				item.m_eItemCategory == 555 ||
				item.m_eItemCategory == 556 ||
				item.m_eItemCategory == 557 ||
				item.m_eItemCategory == 558 ||
				item.m_eItemCategory == 559 ||
				item.m_eItemCategory == 560 ||
				item.m_eItemCategory == 512 ||
				item.m_eItemCategory == 513 ||
                item.m_eItemCategory == 562 ||
                item.m_eItemCategory == 563 ||
                item.m_eItemCategory == 514 ||
                item.m_eItemCategory == 515 ||
                item.m_eItemCategory == 516 ||
                item.m_eItemCategory == 564 ||
                item.m_eItemCategory == 565 ||
                item.m_eItemCategory == 566)
			{
				// The category and the current field text let MoreSearchActivity list every result
				// of that group.
				Intent intent = new Intent(SearchActivity.this,MoreSearchActivity.class);
				intent.putExtra("category", item.m_eItemCategory);
				intent.putExtra("keyWord", searchEdit.getText().toString());
				startActivity(intent);
			}
			else if (item.m_eItemCategory != 561 && item.m_eItemCategory != 511) {
				// Categories 102, 103 and 104 are acted on without being saved to search history.
				if (item.m_eItemCategory != 102
						&& item.m_eItemCategory != 103
						&& item.m_eItemCategory != 104) {
					SearchLogic.getInstance().saveHistoryItem(item);
				}
				switch (item.m_eItemCategory) {
					// Runs a follow-up search for this entry's index on zorroHandler and sends the
					// new array through the same MSG_UPDATE_RESULT path, so fillContents replaces
					// the list. Unlike jniSearch, it sends without checking for a queued message
					// or a changed keyword.
					case 2: {
						SynoriaApplication.zorroHandler.post(new Runnable() {
							@Override
							public void run() {
								SearchResultItem[] results = CTopWnd.ComplementarySearch(searchEdit.getText().toString(), false, item.m_nNormalResultIndex,SynoriaApplication.currState == 0);
								Message msg = mUpdateHandler.obtainMessage(MSG_UPDATE_RESULT);
								Bundle bundle = new Bundle();
								bundle.putSerializable("results", results);
								bundle.putBoolean("isHasResults", CTopWnd.HasResultInLastSearch());
								msg.setData(bundle);
								mUpdateHandler.sendMessage(msg);
							}
						});
						break;

                    }
                    case 3:
                    case 11: {
                        OnClickAddressItem(item, searchResultList);
						break;
					}
					// An address with a house number opens SearchChildActivity, with showTag 1 for
					// a pure-digit house block and 2 otherwise. Without a house number it is
					// handled like any address.
					case 1:
						if( item.m_bContainHouseNumber )
						{
							if( item.m_bPureDigitHouseBlock )
							{
								Intent childIntent = new Intent(mActivity, SearchChildActivity.class);
								childIntent.putExtra("showTag", 1);
								childIntent.putExtra("position", item.m_nNormalResultIndex);
								childIntent.putExtra("SearchResultItem", item);
								startActivity(childIntent);
							}
							else
							{
								Intent childIntent = new Intent(mActivity, SearchChildActivity.class);
								childIntent.putExtra("showTag", 2);
								childIntent.putExtra("position", item.m_nNormalResultIndex);
								childIntent.putExtra("SearchResultItem", item);
								startActivity(childIntent);
							}
						}
						else
						{
							OnClickAddressItem(item, searchResultList);
						}
						break;
					case 4:
						PoiFragmentLogic.getInstance().JumpToPoiListPage(SearchActivity.this,item.m_OrigPoitype,0,0);
						break;
					case 10: {
						PoiFragmentLogic.getInstance().ClickBrandJump(SearchActivity.this, item.m_OrigPoitype, item.m_OrigPoitype, item.m_brandtype, item.m_strResultText);
						break;
					}
					// The type is written onto the item itself (the same object held in
					// searchResultList) before OnClickAddressItem and the POI conversion read it.
					case 103: {
						item.m_OrigPoitype = Constant.POI_TYPE_TRAVELBOOK;
						OnClickAddressItem(item, searchResultList);
						break;
					}
					case 104: {
						item.m_OrigPoitype = Constant.POI_TYPE_TRIP;
						OnClickAddressItem(item, searchResultList);
						break;
					}
					default:
						break;
				}
			} else {
                // Builds an info bar at CTopWnd's current position, titled with the string
                // resource found by the name "sMore509".
                Intent intent = new Intent(SearchActivity.this,PlaceNearbyActivity.class);
                InfoBarItem infoBarItem = new InfoBarItem();
                MPoint mPoint = CTopWnd.GetPosition();
                infoBarItem.m_fx = mPoint.x;
                infoBarItem.m_fy = mPoint.y;
			    infoBarItem.m_strSimpleName = getString(getResources().getIdentifier("sMore509", "string", getPackageName()));
                intent.putExtra("infoItem", infoBarItem);
                startActivity(intent);
            }
		}  
	};

    /**
     * Switching to any tab except the first hides the keyboard, 500 ms later through
     * mUpdateHandler.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            if(position != 0) {
                mUpdateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Tools.hideKeyBoard(searchEdit, mActivity);
                    }
                }, 500);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

	/**
	 * Call order matters. Intent data must be read before fillTabLayout selects showPos. Views
	 * must exist before initListener attaches to them. The zorroHandler task sets the search
	 * centre from CTopWnd's position and sends the local-button flag and the "search around" title
	 * back as two messages.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
		setContentView(R.layout.activity_search_layout);
		mActivity = this;
        mInflater = getLayoutInflater();

		getIntentData();
		initView();
		initListener();
        fillTabLayout();
		SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                MPoint point = CTopWnd.GetPosition();
                isShowLocalButton = CTopWnd.IsShowLocalAddressBtn();
                mUpdateHandler.sendEmptyMessage(SHOW_LOCAL_BUTTON);
                CTopWnd.SetSearchCenter(point.x, point.y);
                CTopWnd.SetCurAdmin(point.x, point.y);
                String str = Tools.formateString(com.common.utils.R.string.sSearchAroundxxx, new String[]{CTopWnd.GetSearchCenterName()});
                mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(SET_NEARBY_TITLE, str));
            }
        });
        // Giving the nearby title focus keeps the search field from taking focus when another tab
        // opens first.
        if(showPos != 0) {
            nearbyTitleTv.setFocusable(true);
            nearbyTitleTv.setFocusableInTouchMode(true);
            nearbyTitleTv.requestFocus();
        }
        // Setting the text fires both watchers, so a pre-filled key starts a search at once.
        if(!TextUtils.isEmpty(searchKey)){
            searchEdit.setText(searchKey);
        }

	}

	/**
	 * Closes this screen when a SearchResultClickEvent posted on EventBus reports isFinish(); null
	 * events and other events are ignored.
	 */
	@Subscribe
	public void onEventMainThread(SearchResultClickEvent bean)
	{
		if(bean != null && bean.isFinish()){
			finish();
		}
	}
	/**
	 * Brings the switcher image in line with the stored setting and clears isjump. It restores the
	 * position saved in onPause, then resets CTopWnd's search state on zorroHandler.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        if(SettingUtil.getInstance().getShowLocalNameState()){
            localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
        } else {
            localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
        }
        isjump = false;
		if (mPoint != null) {
			CTopWnd.SetPosition(mPoint.x, mPoint.y);
		}
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.ResetSearchState();
            }
        });
	}

    /**
     * isjump is set before the keyboard is hidden, so the resulting layout change is ignored by
     * the size listener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isjump = true;
        mPoint = CTopWnd.GetPosition();
            Tools.hideKeyBoard(searchEdit,mActivity);
    }


    /**
     * Removes a waiting result and any queued search, and stops a running one, so nothing reaches
     * views of a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
		mUpdateHandler.removeMessages(MSG_UPDATE_RESULT);
		SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
		CTopWnd.StopSearch();
        if(listFragments!= null && listFragments.size() > 0) {
            listFragments.clear();
            listFragments = null;
        }
    }


	
	private void getIntentData() {
		Intent turnIntent = getIntent();
		showPos = turnIntent.getIntExtra("showPos", 0);
		searchKey = turnIntent.getStringExtra("key");
	}

	/**
	 * initialize view
	 */
	private void initView() {
		// The scroll view gets the same drag listener as the result list, so dragging either one
		// hides the keyboard.
		findViewById(R.id.scrollview).setOnTouchListener(listTouchListener);

		
		topLayout = findViewById(com.common.utils.R.id.top_layout);
		llOtherPartView = findViewById(R.id.ll_other_part_view);
		mSearchResultListView = (ListView) findViewById(R.id.search_result_listView);
		ivclearSwitchView   = findViewById(com.common.utils.R.id.iv_clear_switch_view);
		
		// The header is added as not selectable. Result rows therefore start at list position 1,
		// which is why the click listener reads position-1.
		mSearchResultListView .addHeaderView(initNoResultView(), null, false);
		// searchResultList is still null here; fillContents later gives the list a new adapter.
		mResultAdapter = new SearchResultsAdapter(this, searchResultList,isDayNight);
		mSearchResultListView.setAdapter(mResultAdapter);
		
		mClearButton = (ImageView) findViewById(com.common.utils.R.id.ivclearbutton);
        localImg = (ImageView) findViewById(com.common.utils.R.id.local_img);
		searchEdit = (EditText) findViewById(com.common.utils.R.id.search_edit);
		// state 6: choosing a new map center
		if (SynoriaApplication.currState == 6) {
            searchEdit.setHint(getString(com.common.utils.R.string.sSetLocationTip));
        }
		// Upper-cases typed characters and turns off keyboard suggestions.
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		backBtn = findViewById(com.common.utils.R.id.btnBack);
		progressBar = findViewById(com.common.utils.R.id.progress_img);
		llNearbyTitle = findViewById(com.common.utils.R.id.ll_nearby_title);
		nearbyTitleTv = (TextView) findViewById(com.common.utils.R.id.nearby_title);

        slidingTabTrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab_strip);
        slidingTabTrip.setOnPageChangeListener(pageChangeListener);
        tabLayoutContainer = (LinearLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.search_viewpager);
        // A limit of 5 keeps all five tab fragments alive while switching.
        viewPager.setOffscreenPageLimit(5);
        CustomRelativeLayout searchLayout = (CustomRelativeLayout)findViewById(R.id.cus_rel_layout);
        // A second watcher on the same field. It hides the boobuz and favourite sections on every
        // change, until a handler message or fillContents shows them again. It also shows
        // searchBtn only while the field is empty; searchBtn is assigned further down in initView,
        // which is before any text is set.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boobuzLayout.setVisibility(View.GONE);
                favoriteLayout.setVisibility(View.GONE);
                if(s.length() != 0){
                    searchBtn.setVisibility(View.GONE);
                } else {
                    searchBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // a growing layout means the soft keyboard was hidden
        searchLayout.setOnSizeChangedListener(new CustomRelativeLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // While isjump is set, the event only clears the flag. Otherwise a taller layout
                // (with a nonzero old height) means the keyboard closed: with text, a non-dynamic
                // search runs unless Enter already ran one, in which case isClickSearchKey is just
                // reset. Any other size change marks the keyboard as shown.
                if (isjump == false) {
                    if (oldh != 0 && oldh < h) {
                        isSoftKeyShow = false;
                    	if(!TextUtils.isEmpty(searchEdit.getText())){
							if(!isClickSearchKey) {
								mClearButton.setVisibility(View.GONE);
								progressBar.setVisibility(View.VISIBLE);
								if(isShowLocalButton){
									localImg.setVisibility(View.VISIBLE);
								}
								search(searchEdit.getEditableText().toString(), false);
							}else {
								isClickSearchKey = false;

							}
						}
                    } else {
                        isSoftKeyShow = true;
                    }
                } else {
                    isjump = false;
                }
            }
        });
       searchBtn = findViewById(com.common.utils.R.id.left_image);
        searchBtn.setOnClickListener(this);
        // The keyboard's search action starts the online user lookup, not the map search. It
        // returns false so the editor's default handling still runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(!TextUtils.isEmpty(searchEdit.getText())){
                        Tools.hideKeyBoard(searchEdit, SearchActivity.this);
                        String key = searchEdit.getText().toString();
                        searchUser(key);
                    }
                }
                return false;
            }
        });
        boobuzLayout = findViewById(R.id.layout_boobuz);
        boobuzAvatarImg = (ImageView)findViewById(R.id.imageview_avart);
        nickNameTv = (TextView)findViewById(R.id.textview_boobuz_search);
        favoriteLayout = findViewById(R.id.layout_favorite);
        favoriteListView = (ListView)findViewById(R.id.listview_favirate);
        // The favourite and boobuz sections reuse the same inner ids, so lookups are scoped to
        // their own section view.
        favoriteMoreTv = (TextView)favoriteLayout.findViewById(R.id.textview_view_more);
        ((TextView)boobuzLayout.findViewById(R.id.textview_search)).setText(com.common.utils.R.string.sBoobuzNickName);
        ((TextView)favoriteLayout.findViewById(R.id.textview_search)).setText(com.common.utils.R.string.sFavourite);
        findViewById(R.id.layout_more_favorite).setOnClickListener(this);
        findViewById(R.id.layout_more_boobuz).setOnClickListener(this);
        findViewById(R.id.layout_boobuz_content).setOnClickListener(this);

	}

	/**
	 * initialize no search result layout
	 */
	private View initNoResultView(){
		// Inflated without a parent because it becomes the list header. The two fields taken from
		// it are what fillContents and setNoRestTipText update.
		View noSearchResultView = getLayoutInflater().inflate(R.layout.no_search_result_view, null);
		noResultView = noSearchResultView.findViewById(R.id.ll_no_result_view);
		noResultTipTv = (TextView)noSearchResultView.findViewById(R.id.no_search_result_tip_tv);
		return noSearchResultView; 
	}

	/**
	 * searchTextWatcher is added after the watcher set up in initView.
	 */
	private void initListener() {
		mSearchResultListView.setOnItemClickListener(searchResultClickListener);
		mSearchResultListView.setOnTouchListener(listTouchListener);
		searchEdit.addTextChangedListener(searchTextWatcher);
		searchEdit.setOnKeyListener(searchEditListener);
		mClearButton.setOnClickListener(this);
		backBtn.setOnClickListener(this);
        localImg.setOnClickListener(this);

	}

    private HistoryFragment historyFragment;
	/**
	 * Builds one tab title per fragment. The icon set depends on DateUtils.isDayNight. The imgIds
	 * and strIds arrays must have as many entries as listFragments, or the loop reads past their
	 * ends. Tab widths are fixed only when the tab count reaches the number for the current
	 * orientation; otherwise they keep their inflated layout.
	 */
	private void fillTabLayout() {
        listFragments = new ArrayList<>();
        historyFragment = new HistoryFragment();
        listFragments.add(historyFragment);
        listFragments.add(new FavoriteFragment());
        listFragments.add(new NearbyPlaceFragment());
        listFragments.add(new NearbyBrandFragment());
        listFragments.add(new SecurityFragment());
        int[] imgIds;
        if(DateUtils.isDayNight()){
            imgIds= new int[]{com.common.utils.R.drawable.search_selector_recent,com.common.utils.R.drawable.search_selector_favorite,R.drawable.search_selector_placenearby,R.drawable.search_selector_brand_nearby,R.drawable.search_selector_security_nearby};
        } else {
            imgIds= new int[]{com.common.utils.R.drawable.search_selector_recent_night,com.common.utils.R.drawable.search_selector_favorite_night,R.drawable.search_selector_placenearby_night,R.drawable.search_selector_brand_nearby_night,R.drawable.search_selector_security_nearby_night};
        }
        int[] strIds = new int[]{com.common.utils.R.string.sSearchRecent,com.common.utils.R.string.sSearchFavorite,com.common.utils.R.string.sSearchPlace,com.common.utils.R.string.sSearchBrand,com.common.utils.R.string.sSecurity};
        int size = listFragments.size();
        for(int i= 0;i < size;i++) {
            View view = mInflater.inflate(R.layout.nearby_tab_title_item, null);
            if((size >= portraitNumber) && !isLandspace()){
				view.setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(mActivity) / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
			}
            if((size >= landspaceNumber) && isLandspace()){
				view.setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(mActivity) / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			TextView tabName = (TextView) view.findViewById(R.id.tab_name);
			ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
			// A title id of 0 leaves the tab without text; only the icon is set.
			if(strIds[i] != 0){
				tabName.setText(strIds[i]);
            }
            tabImg.setImageResource(imgIds[i]);
			tabLayoutContainer.addView(view);
		}
		slidTabAdapter = new PagerSlidingTabAdapter(getSupportFragmentManager(), listFragments);
		viewPager.setAdapter(slidTabAdapter);
		slidingTabTrip.setViewPager(viewPager);
		// showPos picks the starting tab.
		viewPager.setCurrentItem(showPos, true);
	}

	/**
	 * Only ORIENTATION_LANDSCAPE returns true; portrait and any other value return false.
	 */
	public boolean isLandspace(){
		Configuration mConfiguration = getResources().getConfiguration(); // 获取设置的配置信息

		int ori = mConfiguration.orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}
		return false;
	}

	/**
	 * Resizes the window to the display width, then recomputes every tab width. Unlike
	 * fillTabLayout, the fallback here is MATCH_PARENT. Example: five tabs in landscape fail both
	 * checks (5 < 8), so each tab gets MATCH_PARENT.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();  // 设置宽度
		getWindow().setAttributes(lp);
        int size = tabLayoutContainer.getChildCount();

        for(int i = 0;i < size;i++) {
            if((size >= portraitNumber) && !isLandspace()){
                tabLayoutContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(mActivity) / portraitNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            }else if((size >= landspaceNumber) && isLandspace()){
                tabLayoutContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(Tools.getScreenWidth(mActivity) / landspaceNumber, LinearLayout.LayoutParams.MATCH_PARENT));
            } else{
                tabLayoutContainer.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
	}


	/**
	 * Created while the activity is constructed, so it is tied to the main thread. Every
	 * background task hands its view changes to it.
	 */
	private Handler mUpdateHandler= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_RESULT:{
				Bundle data = msg.getData();
				// A missing "isHasResults" counts as false.
				fillContents((SearchResultItem[])data.getSerializable("results"),data.getBoolean("isHasResults",false));
				msg.obj = null;
				break;
            }
			case SET_NEARBY_TITLE:
				nearbyTitleTv.setText((String)msg.obj);
				break;
			case SEARCH_LIST:
				search(searchEdit.getText().toString(),isSoftKeyShow);
				break;
			case HIDE_PROGRESS:
				progressBar.setVisibility(View.GONE);
				break;
			case SHOW_LOCAL_BUTTON:
				localImg.setVisibility(isShowLocalButton? View.VISIBLE : View.GONE);
				break;
            // Shows the online match. An empty avatar URL falls back to a drawable from the
            // theme's typed array, which is recycled right after. An exception stops the update
            // wherever it happened.
            case SHOW_BOOBUZ:
                try {
                    boobuzLayout.setVisibility(View.VISIBLE);
                    SearchUserResultBean bean = (SearchUserResultBean) msg.obj;
                    curUserId = bean.getUserId();
                    nickNameTv.setText(bean.getNickName());
                    if (!TextUtils.isEmpty(bean.getAvatarUrl())) {

                        SynoriaApplication.userBitMapUtils.display(boobuzAvatarImg, bean.getAvatarUrl());
                    } else {
                        TypedArray typeArrayed = ThemeChangeLogic.getViewTyped(SearchActivity.this);
                        boobuzAvatarImg.setImageDrawable(typeArrayed.getDrawable(238));
                        typeArrayed.recycle();
                    }
                } catch (Exception e) {

                }
                break;
            // Same as SHOW_BOOBUZ, but for a match from the local contact database.
            case SHOW_LOCAL_BOOBUZ: {
                try {
                    boobuzLayout.setVisibility(View.VISIBLE);
                    ContactBean bean = (ContactBean) msg.obj;
                    curUserId = bean.getUserId();
                    nickNameTv.setText(bean.getNickName());
                    if (!TextUtils.isEmpty(bean.getAvatarUrl())) {

                        SynoriaApplication.userBitMapUtils.display(boobuzAvatarImg, bean.getAvatarUrl());
                    } else {
                        TypedArray typeArrayed = ThemeChangeLogic.getViewTyped(SearchActivity.this);
                        boobuzAvatarImg.setImageDrawable(typeArrayed.getDrawable(238));
                        typeArrayed.recycle();
                    }
                } catch (Exception e) {

                }
                break;
            }
			}
		}
	};

	/**
	 * Wraps a single item in a one-entry list and opens the full POI info through SearchLogic. The
	 * trip id is copied only when isTravelBook is false.
	 */
	public void jumpToMap(final SearchResultItem item, boolean isTravelBook)
	{
		List<InfoBarItem> infoBarItems = new LinkedList<InfoBarItem>();

		InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
        if(!isTravelBook){
            infoBarItem.m_lTripId = item.m_lTripId;
        }
		infoBarItems.add(infoBarItem);

		SearchLogic.getInstance().clickItemShowFullPoiInfo(this, infoBarItems,infoBarItem, 1,0);
	}


	/**
	 * Result rows change only while the field has text, so results arriving after the field was
	 * cleared leave the list as it is. Non-empty results get a fresh adapter; if isHasResults is
	 * false, the no-result header still shows above them. Null or empty results show a tip and
	 * empty the adapter. The favourite section then shows up to 6 matches from mList.
	 */
	private void fillContents(SearchResultItem[] contents,boolean isHasResults)
	{
		if(searchEdit != null){
			if(!TextUtils.isEmpty(searchEdit.getText())){
				if(contents != null && contents.length > 0){
					searchResultList = new ArrayList<SearchResultItem>(Arrays.asList(contents));
					mResultAdapter = new SearchResultsAdapter(mActivity, searchResultList,isDayNight);
					mSearchResultListView.setAdapter(mResultAdapter);
					if(isHasResults) {
						noResultView.setVisibility(View.GONE);
					}else {
						noResultView.setVisibility(View.VISIBLE);
						setNoRestTipText(searchEdit.getText().toString());
					}
				}else{
					setNoRestTipText(searchEdit.getText().toString());
					noResultView.setVisibility(View.VISIBLE);
					searchResultList = new ArrayList<>();
					mResultAdapter.setData(searchResultList);
				}
				mClearButton.setVisibility(View.VISIBLE);
			}
	        if(isShowLocalButton){
	            localImg.setVisibility(View.VISIBLE);
	        }
			progressBar.setVisibility(View.GONE);
		}
		if(mList != null && mList.size() > 0) {
            favoriteLayout.setVisibility(View.VISIBLE);
			FavoriteAdapter mAdapter = new FavoriteAdapter(this, mList);
            mAdapter.setHighKey(searchEdit.getText().toString());
            mAdapter.setDisplayCount(6);
            favoriteListView.setAdapter(mAdapter);
            favoriteMoreTv.setVisibility(View.VISIBLE);
            // Footer text example: 6 or more favourites shows "view more", exactly 1 uses the
            // single-result string, and 3 formats sMoreResults with 3.
            if(mList.size() >= 6){
                favoriteMoreTv.setText(com.common.utils.R.string.sViewMore);
            } else if (mList.size() == 1){
                favoriteMoreTv.setText(com.common.utils.R.string.s1Result);
            } else {
                favoriteMoreTv.setText(String.format(getString(com.common.utils.R.string.sMoreResults), mList.size()));
            }
        } else {
            favoriteLayout.setVisibility(View.GONE);
        }
	}

	/**
	 * A one-character keyword, or a single downloaded map, always shows sSearchTip1 without moving
	 * the counter; any other case advances the rotation.
	 */
	private void setNoRestTipText(String editStr){
		if(editStr.length() == 1){
			noResultTipTv.setText(com.common.utils.R.string.sSearchTip1);
		}else if(Tools.GetDownloadedMaplist().size() == 1){
			noResultTipTv.setText(com.common.utils.R.string.sSearchTip1);
		}else {
			noSearchResultCount++;
			setShowTipByCount(noSearchResultCount);
		}
	}
	
	/**
	 * The counter is already 1 on the first call, so the tips cycle Tip2, Tip3, Tip4, Tip5, Tip6
	 * (count 5 gives remainder 0), then Tip2 again at count 6.
	 */
	private void setShowTipByCount(int noResultCount){
		switch (noResultCount % 5) {
		case 0:
			noResultTipTv.setText(com.common.utils.R.string.sSearchTip6);
			break;
		case 1:
			noResultTipTv.setText(com.common.utils.R.string.sSearchTip2);
			break;
		case 2:
			noResultTipTv.setText(com.common.utils.R.string.sSearchTip3);
			break;
		case 3:
			noResultTipTv.setText(com.common.utils.R.string.sSearchTip4);
			break;
		case 4:
			noResultTipTv.setText(com.common.utils.R.string.sSearchTip5);
			break;

		default:
			break;
		}
	}


	/**
	 * Give other components access to the search field and to the drag listener that hides the
	 * keyboard.
	 */
	public EditText getSearchEdit(){
		return searchEdit;
	}

	public View.OnTouchListener getTounchListener(){
		return listTouchListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back cancels the queued and running search before finishing, as onKeyDown does.
		case com.common.utils.R.id.btnBack:
			SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
			CTopWnd.StopSearch();
			finish();
			break;
		// Clearing the text goes through the empty branch of searchTextWatcher, which restores tab
		// mode; the keyboard is then opened for new input.
		case com.common.utils.R.id.ivclearbutton:
			searchEdit.setText("");
            Tools.showSoftInput(searchEdit,this);
			break;
        case com.common.utils.R.id.left_image:
            searchEdit.requestFocus();
            Tools.showSoftInput(searchEdit,mActivity);
            break;
		// Toggles the stored show-local-name setting and its switcher image. On zorroHandler it
		// writes the matching preference value to CTopWnd, then either reruns the search or just
		// hides the spinner, depending on whether the field has text.
		case com.common.utils.R.id.local_img:
            // The spinner is shown only when there is text, because only then does SEARCH_LIST
            // follow.
            if(!TextUtils.isEmpty(searchEdit.getText())) {
                progressBar.setVisibility(View.VISIBLE);
				mClearButton.setVisibility(View.GONE);
                if(isShowLocalButton) {
					localImg.setVisibility(View.VISIBLE);
				}
            }
            if(SettingUtil.getInstance().getShowLocalNameState()){
                SettingUtil.getInstance().saveShowLocalNameState(false);
                localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_off);
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 0, false);
                        if(!TextUtils.isEmpty(searchEdit.getText())){
                            mUpdateHandler.sendEmptyMessage(SEARCH_LIST);
                        } else {
                            mUpdateHandler.sendEmptyMessage(HIDE_PROGRESS);
                        }
                    }
                });
            } else {
                SettingUtil.getInstance().saveShowLocalNameState(true);
                localImg.setImageResource(com.common.utils.R.drawable.assist_setting_switcher_on);
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CTopWnd.setPrefValue(4, 1, false);
                        if(!TextUtils.isEmpty(searchEdit.getText())){
                            mUpdateHandler.sendEmptyMessage(SEARCH_LIST);
                        } else {
                            mUpdateHandler.sendEmptyMessage(HIDE_PROGRESS);
                        }
                    }
                });
            }

			break;
            // Opens AddFriendActivity with the trimmed key. The full online list is added only if
            // searchUser stored one for the current text.
            case R.id.layout_more_boobuz:
                Intent intent = new Intent(this, AddFriendActivity.class);
                intent.putExtra("key", searchEdit.getText().toString().trim());
                if(boobuzList != null){
                    intent.putExtra("list", (Serializable) boobuzList);
                }
                startActivity(intent);
                break;
            case R.id.layout_boobuz_content:
                // curUserId comes from whichever SHOW_BOOBUZ or SHOW_LOCAL_BOOBUZ message arrived
                // last.
                ContactLogic.getInstance().jump2contactInfoPage(this,curUserId,null,null,0);
                break;
            case R.id.layout_more_favorite:
                // Opens MoreSearchActivity in favourite mode for the current text.
                Intent intent1 = new Intent(this, MoreSearchActivity.class);
                intent1.putExtra("bFavorite",true);
                intent1.putExtra("keyWord",searchEdit.getText().toString());
                startActivity(intent1);
                break;
		}
	}

	/**
	 * Clears the old rows in place; the adapter holds this same list, so notifyDataSetChanged
	 * empties the view at once. It then stops any running CTopWnd search, stores the trimmed
	 * keyword and mode, and removes a queued jniSearch before posting, so only one is ever queued.
	 * Example: "  cafe " is searched as "cafe".
	 */
	private void search(String keyword, boolean dynamic) {
		if (searchResultList != null ) {
			searchResultList.clear();
            if(mResultAdapter != null) {
    			mResultAdapter.notifyDataSetChanged();
            }
		}
		CTopWnd.StopSearch();
		m_strCurKeyWord = keyword.trim();
		m_bDynamicSearch = dynamic;
		SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
		SynoriaApplication.zorroHandler.post(jniSearch);
	}
	
	/**
	 * The action depends on SynoriaApplication.currState, which says what this search was opened
	 * for.
	 */
	private void OnClickAddressItem(SearchResultItem item, List<SearchResultItem> m_newpoilist)
	{
		// A state with no matching case does nothing, and the screen stays open.
		switch (SynoriaApplication.currState) {
		case 0: // show on map
			// If ActivityUtils.isExist2Map() reports true, clearMap2Map() runs before MapActivity
			// is started.
			if (ActivityUtils.isExist2Map())
				ActivityUtils.clearMap2Map();
			Intent turnIntent = new Intent(mActivity, MapActivity.class);
			turnIntent.setAction("search_result");
			List<InfoBarItem> infoList;
			InfoBarItem infoItem;
            // A category 1 item with a POI id sends the whole trimmed result list, with the tapped
            // item as the selection. Any other item sends a one-entry list made from itself.
            if(item.m_eItemCategory == 1 && item.m_poiId != 0){
                infoList = PoiLogic.getInstance().searchResult2InforbarList(SearchLogic.getInstance().getTrimList(m_newpoilist), 0, "");
                infoItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
            } else {
                infoList = new ArrayList<>();
                infoItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                infoList.add(infoItem);
            }
            turnIntent.putExtra("InfoBarItem", infoItem);
            turnIntent.putExtra("InfoBarList", (Serializable) infoList);

			turnIntent.putExtra("poitypeName",searchEdit.getText().toString());
			turnIntent.putExtra("mode", 1);
            turnIntent.putExtra("poiHighLight", 1);
			startActivity(turnIntent);
			break;

		// Adds the item as a route point and closes the search.
		case 1: // add a route point
		{
			RouteBean routeBean = new RouteBean();
			routeBean.setX(item.m_fx);
			routeBean.setY(item.m_fy);
			routeBean.setName(item.m_strResultText);
			routeBean.setPoiId(item.m_poiId);
			RouteLogic.getInstance().add(routeBean);
			finish();
			break;
		}
		case 2: // add to trip
			// When the item may not be added to a trip, a toast is shown and the search stays
			// open.
			if (!Constant.isAllowAddToTrip(item.m_poiId,item.m_OrigPoitype)) {
				Tools.showToast(com.common.utils.R.string.sCanNotAddTrip);
				return;
			}
			TripDetailBean tripDetail = new TripDetailBean();
			tripDetail.setPointx(item.m_fx);
			tripDetail.setPointy(item.m_fy);
			tripDetail.setM_PoiId(item.m_poiId);
			tripDetail.setM_OrigPoitype(item.m_OrigPoitype);
			tripDetail.setM_poiRecommendedType(item.m_poiRecommendedType);
			tripDetail.setM_poiSponsorType(item.m_poiSponsorType);

			tripDetail.setName(item.m_strResultText);
			tripDetail.setSimpleName(item.m_strSimpleName);
			tripDetail.setM_nPackageId(item.m_nPackageId);
			tripDetail.setM_sZipFullPath(item.m_sZipFullPath);
			TripLogic.getInstance().addTravel(tripDetail);
			finish();
			break;

		// The same guard applies as for trips. On success currState is reset to 0 before the
		// address is saved and closeSpecial() runs.
		case 3: // set a commonly used address
		{
			if (!Constant.isAllowSetCommAddr(item.m_poiId, item.m_OrigPoitype)) {
				Tools.showToast(com.common.utils.R.string.sCanNotSetCommAddr);
				return;
			}
			
			SynoriaApplication.currState = 0;
			CommUseAddrBean commUseBean = new CommUseAddrBean();
			commUseBean.setPointx(item.m_fx);
			commUseBean.setPointy(item.m_fy);
			commUseBean.setRecordTime(DateUtils.getCurrTime());
			commUseBean.setsPlaceName(item.m_strResultText);
			commUseBean.setM_PoiId(item.m_poiId);
			commUseBean.setM_OrigPoitype(item.m_OrigPoitype);
			commUseBean.setM_poiRecommendedType(item.m_poiRecommendedType);
			commUseBean.setM_poiSponsorType(item.m_poiSponsorType);

			commUseBean.setSimpleName(item.m_strSimpleName);
			commUseBean.setM_nPackageId(item.m_nPackageId);
			commUseBean.setM_nSmallPicId(item.m_lSmallPicId);

			commUseBean.setM_sZipFullPath(item.m_sZipFullPath);
			
			CommonUseAddrLogic.getInstance().add(commUseBean);
			closeSpecial();
			break;
		}
    case 4: // set own place
    {


        // Unlike case 3, currState is left unchanged here.
        if (!Constant.isAllowOwnByUser(item.m_poiId, item.m_OrigPoitype)) {
            Tools.showToast(com.common.utils.R.string.sCanNotOwnByUser);
            return;
        }

        OwnPlaceLogic.getInstance().notifyChange(PoiLogic.getInstance().searchResult2Inforbar(item, 0, ""));
        closeSpecial();
        break;
    }
	// Hands the place to an EventBus subscriber as a SelectPosBean, then closes this screen and
	// the others closed by ActivityUtils.closeSpecial.
	case 5: // select a position to share
		SelectPosBean selectPosBean = new SelectPosBean();
		selectPosBean.setX(item.m_fx);
		selectPosBean.setY(item.m_fy);
		selectPosBean.setName(item.m_strResultText);

		selectPosBean.setPoiId(item.m_poiId);
		selectPosBean.setPoiType(item.m_OrigPoitype);
		EventBus.getDefault().post(selectPosBean);
		finish();
		ActivityUtils.closeSpecial();
		break;
	// Notifies MapCenterLogic, sends the centre-change event and moves CTopWnd's position to the
	// item before finishing.
	case 6: // set the map center
			MapCenterLogic.getInstance().notifyChange(SearchLogic.getInstance().toCenterMapBean(item));
			closeSpecial();
			Tools.sendChangeMapCenterEvent(item.m_fx,item.m_fy,true);
			CTopWnd.SetPosition(item.m_fx,item.m_fy);
            finish();
		break;
    case 7:{ // send a location in chat
        InfoBarItem infoBarItem = new InfoBarItem();
        // With POI id 0, the item's coordinates and names are copied into the info bar; otherwise
        // only the id is set.
        if(item.m_poiId == 0){
            infoBarItem.m_nPoiId = item.m_poiId;
            infoBarItem.m_OrigPoitype = item.m_OrigPoitype;
            infoBarItem.m_strSimpleName = item.m_strSimpleName;
            infoBarItem.m_strResultText = item.m_strResultText;
            infoBarItem.m_fx = item.m_fx;
            infoBarItem.m_fy = item.m_fy;
        } else {
            infoBarItem.m_nPoiId = item.m_poiId;
        }
        ChatUtils.getSendLocationJson(this, infoBarItem);
        finish();
        ActivityUtils.closeSpecial();
        break;
    }
    // Finishes first, then posts the item as an InfoBarItem on EventBus.
    case 8: // share a place
         finish();
         ActivityUtils.closeSpecial();
         InfoBarItem showInfo= PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
         EventBus.getDefault().post(showInfo);
        break;
		}
	}

    @Override
    public void landscape() {
        super.landscape();
    }

    @Override
    public void portrait() {
        super.portrait();
    }

    /**
     * The back key cancels searches just like the back button; super then performs the normal back
     * handling.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
			CTopWnd.StopSearch();
		}
		return super.onKeyDown(keyCode, event); 
	}
    /**
     * Each call starts a new thread that searches contacts by key. The first contact whose
     * nickname equals the key, ignoring case, is posted only if the field still holds that key.
     * Example: key "Ann" matches nickname "ann". The thread ends after that first match, whether
     * or not it posted.
     */
    private void searchLocalUser(final String key){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<ContactBean> list = ContactOperDb.getInstance().searchContactByKey(key);
                    if(list == null || list.size() == 0){
                        return;
                    }
                    for (int i =0;i < list.size();i++ ){
                        ContactBean bean = list.get(i);
                        if(bean.getNickName() != null && bean.getNickName().toLowerCase().equals(key.toLowerCase())){
                            if(TextUtils.equals(key, searchEdit.getText().toString())) {
                                Message message = mUpdateHandler.obtainMessage();
                                message.what = SHOW_LOCAL_BOOBUZ;
                                message.obj = bean;
                                mUpdateHandler.sendMessage(message);
                            }
                            return;
                        }
                    }
                }
            }).start();
    }

    /**
     * Runs only while the boobuz row is hidden. It records the key in searchKey, so a thread
     * started for an earlier key drops its match. It returns quietly if the connection check fails
     * or throws.
     */
    private void searchUser(final String key){
        if(boobuzLayout.getVisibility() != View.VISIBLE){
            searchKey = key;
            new Thread(){
                @Override
                public void run() {
                    try {
                        if (!XmppTools.isConnected()) {
                            return;

                        }
                    } catch (XMPPException e) {
                        return;
                    }
                    // Stored even without an exact match, while the field still holds this key,
                    // so "more" can pass the full list to AddFriendActivity.
                    List<SearchUserResultBean> found = ContactLogic.getInstance().searchUsers(key);
                    if(TextUtils.equals(key, searchEdit.getText().toString())){
                        boobuzList = found;
                    }
                    if(found == null || found.size() == 0){
                        return;
                    }
                    for (int i =0;i < found.size();i++ ){
                        SearchUserResultBean bean = found.get(i);
                        if(bean.getNickName() != null && bean.getNickName().toLowerCase().equals(key.toLowerCase())){
                            // Compares against searchKey (the newest key passed to searchUser),
                            // not the field text that boobuzList is checked against.
                            if(TextUtils.equals(key, searchKey)) {
                                Message message = mUpdateHandler.obtainMessage();
                                message.what = SHOW_BOOBUZ;
                                message.obj = bean;
                                mUpdateHandler.sendMessage(message);
                            }
                            return;
                        }
                    }
                }
            }.start();
        }
    }
}
