/*
 * Shows the logged-in user's followers in a pull-to-refresh list, with a name search and a popup
 * for choosing the sort order. When logged in, a background thread reads cached followers from the
 * local database while initData asks BoobuzLogic for the server list at the same time. The server
 * callback saves the list to the database and posts INIT_DATA, NO_DATA or LOAD_FAIL to mHandler,
 * which changes the views. INIT_DATA copies the server list into defaultList sorted by nickname
 * pinyin, then reapplies searchKey through filter. The sort popup re-sorts the rows the adapter
 * holds and moves the highlight, using preSortPosition and typedArray, so the popup must be built
 * before setSort runs.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synoria.bean.FollowerBean;
import com.synoria.bean.MPoint;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.FollowerOperDb;
import com.synoria.map.adapters.FollowersAdpter;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.pulltorefresh.library.ILoadingLayout;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener and as the click listener for the bottom bar's
 * personal-page and sort buttons.
 */
public class FollowersFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener
{

    private PullToRefreshListView mListView;
    private ProgressBar mProgBar;
    private Activity mActivity;
    private FollowersAdpter mAdapter;
    /**
     * Server list from the last load; item clicks and sorting later replace it with the adapter's
     * current rows. It stays null until the first server result, which INIT_LOCAL uses to tell
     * whether server data has arrived.
     */
    private List<FollowerBean> mFollowerList;
    private View loadFailView;
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;
    private View noResultView;
    /**
     * Cached followers read on a worker thread; when it has entries, LOAD_FAIL leaves them on
     * screen instead of showing the failure view.
     */
    private List<FollowerBean> localList;
    /**
     * Sort code handed to BoobuzLogic by setSortType and setFilterCondition; it is separate from
     * preSortPosition, which the popup uses.
     */
    private int sortType = 1;
    private String filterCondition = "";
    /**
     * Full name-sorted server list that searches start from. It is never null, which lets the
     * handler clear it without a check.
     */
    private List<FollowerBean> defaultList = new ArrayList<FollowerBean>();

    /**
     * Message codes that the load paths post to mHandler, one for each view state the handler can
     * switch to.
     */
    private final int INIT_DATA = 0x01;
    private final int LOAD_FAIL = 0x02;
    private final int NO_DATA = 0x03;
    private final int INIT_LOCAL = 0x04;

    /**
     * Sorts mFollowerList in place through BoobuzLogic, then refreshes the adapter and scrolls to
     * the top only once the adapter exists and the list has rows.
     */
    public void setSortType(int sortType)
    {
        this.sortType = sortType;
        BoobuzLogic.getInstance().sortFollowers(mFollowerList, sortType);
        if (null != mAdapter && mFollowerList != null && mFollowerList.size() > 0)
        {
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(0);
        }
    }

    /**
     * Rebuilds mFollowerList from the full defaultList with the condition and the current
     * sortType, then hands it to the adapter. Before the first load defaultList is empty, so only
     * the condition is stored.
     */
    public void setFilterCondition(String filterCondition)
    {
        this.filterCondition = filterCondition;
        if (defaultList != null && defaultList.size() > 0)
        {
            mFollowerList = BoobuzLogic.getInstance().filterFollowers(defaultList, filterCondition, sortType);
            if (mAdapter != null)
                mAdapter.setDatas(mFollowerList);
        }
    }

    /**
     * Handles all view changes for the load paths; the database thread and the follower callback
     * post message codes here instead of touching views themselves.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case INIT_DATA:
                    mListView.onRefreshComplete();
                    defaultList.clear();
                    // The new list is not the one defaultList held before, so rows taken from the
                    // old list elsewhere are not affected by what follows.
                    defaultList = new ArrayList<FollowerBean>();
                    // A copy, so sorting by name below leaves mFollowerList in server order.
                    defaultList.addAll(mFollowerList);

                    if(defaultList!=null && defaultList.size()>1){
                        Collections.sort(defaultList, new Comparator<FollowerBean>() {

                            @Override
                            public int compare(FollowerBean arg0, FollowerBean arg1) {
                                // Compares lower-cased pinyin; e.g. names whose pinyin is "Li" and
                                // "chen" come out as "chen" then "Li", whereas a case-sensitive
                                // compare would put "Li" first because 'L' sorts before 'c'.
                                return (Tools.getPinYin(arg0.getNickName()).toLowerCase().compareTo(Tools.getPinYin(arg1.getNickName()).toLowerCase()));
                            }
                        });
                    }

                    // Reapplies the search typed before or during the load, so new rows appear
                    // already filtered; a null or empty key shows every follower.
                    filter(searchKey);
                    loadFailView.setVisibility(View.GONE);
                    break;
                case LOAD_FAIL:
                    mListView.onRefreshComplete();
                    // The failure view is shown only without a cache; if cached rows were shown,
                    // they stay.
                    if(localList == null || localList.size()<=0){
                        noResultView.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        mProgBar.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                    }
                    break;
                case NO_DATA:
                    // The server returned an empty list, so the empty-result view replaces the
                    // list even if cached rows were shown.
                    mListView.onRefreshComplete();
                    if(mAdapter!=null) mAdapter.notifyDataSetChanged();
                    noResultView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mProgBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    break;
                case INIT_LOCAL:
                    mListView.onRefreshComplete();
                    // The cache is shown only while mFollowerList is still null, that is, before a
                    // server result; if the server answered first, the older cached rows are
                    // dropped so they cannot overwrite it.
                    if(mFollowerList == null && localList!=null && localList.size()>0){
                        Collections.sort(localList, new Comparator<FollowerBean>() {

                            @Override
                            public int compare(FollowerBean arg0, FollowerBean arg1) {
                                return (Tools.getPinYin(arg0.getNickName()).toLowerCase().compareTo(Tools.getPinYin(arg1.getNickName()).toLowerCase()));
                            }
                        });
                        mAdapter.setDatas(localList);
                        mAdapter.notifyDataSetChanged();
                        loadFailView.setVisibility(View.GONE);
                        mProgBar.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);

                    }
                    break;
            }
        }
    };

    /**
     * Inflates the layout and wires the list, adapter, item clicks, retry view, bottom bar buttons
     * and an empty footer. The handler and filter use the views found here, so the loads start
     * later, in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mActivity = getActivity();
        View contentView = inflater.inflate(R.layout.fragment_followers, container, false);

        mListView = (PullToRefreshListView) contentView.findViewById(R.id.listView);
        mListView.setOnRefreshListener(this);
        // Pull-up stays off, which leaves onPullUpToRefresh empty.
        mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        ILoadingLayout proxy = mListView.getLoadingLayoutProxy(true, false);
        proxy.setPullLabel(mActivity.getString(com.common.utils.R.string.pull_to_refresh_pull));
        proxy.setReleaseLabel(mActivity.getString(com.common.utils.R.string.pull_to_refresh_release));
        proxy.setRefreshingLabel(mActivity.getString(com.common.utils.R.string.pull_to_refresh_refreshing));
        mProgBar = (ProgressBar) contentView.findViewById(com.common.utils.R.id.progress_img);
        firstTooltipTv = (TextView) contentView.findViewById(com.common.utils.R.id.first_tooltip_tv);
        secondTooltipTv = (TextView) contentView.findViewById(R.id.second_tooltip_tv);
        mAdapter = new FollowersAdpter(mActivity, getString(com.common.utils.R.string.sBoobuzProfile1));
        mListView.setAdapter(mAdapter);
        noResultView = contentView.findViewById(com.common.utils.R.id.no_result_view);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Uses the adapter's current rows, which may be filtered or re-sorted, so the
                // tapped position and the id list match what is on screen; both go to ContactLogic
                // in that order.
                mFollowerList = mAdapter.getDatas();
                List<Long> userIdList = new ArrayList<Long>();
                for (int i = 0; i < mFollowerList.size(); i++)
                {
                    userIdList.add(mFollowerList.get(i).getId());
                }
                // the list has a refresh header and a footer that are not followers
                if (position - 1 < 0 || position - 1 >= mFollowerList.size()) return;
                // Tapping the first follower gives position 1, which is index 0.
                Long followerId = mFollowerList.get(position - 1).getId();
                ContactLogic.getInstance().jump2ContactInfopage(mActivity, userIdList, followerId, null);
            }
        });

        loadFailView = contentView.findViewById(R.id.layout_fail);
        // Retry reloads only from the server; the cache is not read again.
        loadFailView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                initData();
                loadFailView.setVisibility(View.GONE);
                mProgBar.setVisibility(View.VISIBLE);
            }
        });

        bottomView = contentView.findViewById(R.id.layout_bottom);
        contentView.findViewById(R.id.layout_my_page).setOnClickListener(this);
        contentView.findViewById(com.common.utils.R.id.layout_sort).setOnClickListener(this);
        bottomView.setVisibility(View.VISIBLE);
        // An empty footer with its divider hidden; it takes a list position, which the click range
        // check skips.
        View footerView = LayoutInflater.from(mActivity).inflate(R.layout.list_footer_view, null);
        TextView moreText = (TextView) footerView.findViewById(R.id.more_text);
        moreText.setText("");
        footerView.findViewById(com.common.utils.R.id.bottom_divider).setVisibility(View.GONE);
        mListView.getRefreshableView().addFooterView(footerView);

        // The dimming view belongs to the host activity's layout; it is shown while the sort popup
        // is open.
        halfTransparentView = mActivity.findViewById(com.common.utils.R.id.viewId);

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Logged in, the cache read and the server load start together. Logged out, the empty view
        // shows login prompts and nothing is loaded.
        if (SettingUtil.getInstance().loginSuccess() > 0)
        {
            getLocalList();
            initData();
        } else
        {
            mProgBar.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            firstTooltipTv.setText(com.common.utils.R.string.sFriendLogin);
            secondTooltipTv.setText(com.common.utils.R.string.sFriendLoginTip);
        }
        // Loaded once and used for the row colors in sortPopWindow and setSort; onDestroy recycles
        // it.
        if (typedArray == null) typedArray = ThemeChangeLogic.getViewTyped(getActivity());

    }

    /**
     * Reads the cache off the main thread, then posts INIT_LOCAL even for an empty result; the
     * handler ignores a null or empty list.
     */
    private void getLocalList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                localList =  FollowerOperDb.getInstance().getMyFollowerList();
                mHandler.sendEmptyMessage(INIT_LOCAL);

            }
        }).start();

    }

    /**
     * to init data
     */
    public void initData()
    {
      // Login is checked here again because the retry view and pull refresh also call this method.
      if (SettingUtil.getInstance().loginSuccess() > 0)
      {
          BoobuzLogic.getInstance().getMyFollowers(new BoobuzLogic.FollowCallBack()
          {
              @Override
              public void onCallback(Object bean)
              {
                  // A null payload marks a failed request; any other payload is taken as the
                  // follower list.
                  if (null == bean)
                  {
                      mHandler.sendEmptyMessage(LOAD_FAIL);
                  } else
                  {
                      mFollowerList = (List<FollowerBean>)bean;
                      // The list is saved before the handler is told, so the next start's cache
                      // matches this load, including an empty one.
                      FollowerOperDb.getInstance().saveOrUpdateAll(mFollowerList);
                       if (mFollowerList.size() == 0)
                      {
                          mHandler.sendEmptyMessage(NO_DATA);
                      } else
                      {
                          mHandler.sendEmptyMessage(INIT_DATA);
                      }
                }
            }
        });
       } else
       {
           // This branch changes only visibility; unlike onActivityCreated it leaves the tooltip
           // text as it was.
           noResultView.setVisibility(View.VISIBLE);
           mListView.setVisibility(View.GONE);
           mProgBar.setVisibility(View.GONE);
       }

    }

    /**
     * Current search text, shared by filter and INIT_DATA so that a reload keeps the search.
     */
    private String searchKey;

    /**
     * Stores the key without filtering; it takes effect at the next INIT_DATA.
     */
    public void setSearchKey(String key){
        searchKey = key;
    }

    /**
     * Builds the visible rows from defaultList. With no data it shows the empty view; with an
     * empty or null key it shows all of defaultList; otherwise it keeps followers whose nickname
     * contains the key ignoring case, e.g. key "AN" matches "Anna" and "Jordan". Matches go into a
     * new list, so defaultList itself is never narrowed.
     */
    public void filter(String key){
        searchKey = key;
        // A search typed before any server load, or during a pull refresh, which empties
        // defaultList, lands here and shows the empty view.
        if (defaultList==null || defaultList.size()<1) {
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mProgBar.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(key)) {
            noResultView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mProgBar.setVisibility(View.GONE);
            mAdapter.setDatas(defaultList);
            return;
        }

        List<FollowerBean> filterList = new ArrayList<FollowerBean>();

        int allSize = defaultList.size();
        for (int i = 0; i < allSize; i++) {
            FollowerBean item = defaultList.get(i);

            String nickName = item.getNickName();
            // Followers with an empty or null nickname never match.
            if(!TextUtils.isEmpty(nickName) && nickName.toLowerCase().contains(key.toLowerCase()))
            {
                filterList.add(item);
            }
            mAdapter.setDatas(filterList);
            if (filterList.size()==0) {
                noResultView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mProgBar.setVisibility(View.GONE);
            }else{
                noResultView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mProgBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Waits 500 ms, then empties defaultList and, if it exists, mFollowerList, and reloads from
     * the server. mFollowerList stays null when no server result has arrived yet.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != mFollowerList) mFollowerList = new ArrayList<FollowerBean>();
                defaultList = new ArrayList<FollowerBean>();
                initData();
            }
        }, 500);
    }

    /**
     * Pull-up is disabled by the mode set in onCreateView, so nothing calls for work here.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
    }


    /**
     * Built on the first sort tap and reused after that, so its rows and highlight persist between
     * openings.
     */
    private PopupWindow sortPopWindow;
    private View bottomView;
    public View halfTransparentView;
    /**
     * Popup offset above the bottom edge, 50 dp converted to pixels when the popup is built;
     * onClick reuses it when showing the popup again.
     */
    private int bottom;

    /**
     * The first sort tap builds and shows the popup; later taps dim the screen and show the same
     * window again at the same anchor and offset.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layout_my_page:
                Tools.jumpToPersonalPage(getActivity());
                break;
            case com.common.utils.R.id.layout_sort:
                if(sortPopWindow==null){
                    sortPopWindow();
                }else{
                    Tools.setHalfTransparentIsShow(halfTransparentView, true);
                    sortPopWindow.showAtLocation(bottomView, Gravity.LEFT | Gravity.BOTTOM, 0,
                            bottom);
                }

                break;
        }
    }




    /**
     * Creates the popup with its six sort rows, anchors it at the bottom-left of the bottom bar
     * raised by the offset, dims the activity while it is open and undims it on dismiss. In
     * landscape its height is the screen height less the offset and 60 more; in portrait it wraps
     * its content.
     */
    public void sortPopWindow() {


        sortPopWindow = new PopupWindow(getActivity());
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.sort_snapshot_dialog_layout, null);
        bottom = Tools.dip2px(getActivity(), 50);
        sortPopWindow.setWidth(Tools.dip2px(getActivity(),160));
        if(Configuration.ORIENTATION_LANDSCAPE==this.getResources().getConfiguration().orientation){
            sortPopWindow.setHeight(Tools.getScreenHeight(getActivity())-bottom-60);
        }else{
            sortPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With focus, outside touch and a background set, a tap outside or the back key dismisses
        // the popup, and the dismiss listener then undims the screen.
        sortPopWindow.setFocusable(true);
        sortPopWindow.setTouchable(true);
        sortPopWindow.setBackgroundDrawable(getResources().getDrawable(com.common.utils.R.drawable.bg_transparent));
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setContentView(view);
        sortPopWindow.showAtLocation(bottomView, Gravity.LEFT | Gravity.BOTTOM, 0, bottom);

        Tools.setHalfTransparentIsShow(halfTransparentView, true);

        sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Tools.setHalfTransparentIsShow(halfTransparentView, false);

            }
        });

        view.findViewById(R.id.ll_nearby).setOnClickListener(sortListener);
        view.findViewById(R.id.ll_recent).setOnClickListener(sortListener);
        view.findViewById(R.id.ll_like).setOnClickListener(sortListener);
        view.findViewById(R.id.ll_view).setOnClickListener(sortListener);
        view.findViewById(R.id.ll_rank).setOnClickListener(sortListener);
        View ll_name = view.findViewById(R.id.ll_name);
        ll_name.setOnClickListener(sortListener);
        // The name row is made visible, since name sorting is the order INIT_DATA loads with.
        ll_name.setVisibility(View.VISIBLE);

        nearbyTv = (TextView) view.findViewById(R.id.nearbyTv);
        recentTv = (TextView) view.findViewById(R.id.recentTv);
        likeTv = (TextView) view.findViewById(R.id.likeTv);
        viewTv = (TextView) view.findViewById(R.id.viewTv);
        rankTv = (TextView) view.findViewById(R.id.rankTv);
        nameTv = (TextView) view.findViewById(R.id.nameTv);

        // Starts with the name row highlighted, matching preSortPosition's initial value of 5.
        nameTv.setTextColor(typedArray.getColor(98, android.graphics.Color.BLACK));

    }

    /**
     * Index of the highlighted sort row; getTextViewByPosition turns it into a label, and setSort
     * uses it to skip re-sorting by the order already chosen.
     */
    private int preSortPosition = 5;//0:nearby  1:recent 2:like 3:view 4:rank 5:name
    /**
     * Theme attributes read in onActivityCreated; the plain and highlighted row colors come from
     * it.
     */
    private TypedArray typedArray;

    /**
     * Dismisses first, which undims the screen, then sorts by the id of the tapped row.
     */
    private View.OnClickListener sortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sortPopWindow.dismiss();
            setSort(v.getId());
        }
    };

    private TextView nearbyTv;
    private TextView recentTv;
    private TextView likeTv;
    private TextView viewTv;
    private TextView rankTv;
    private TextView nameTv;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns the theme attributes to the system when the fragment goes away.
        typedArray.recycle();
    }

    private void setSort(int id) {
        // The previous row is reset before the new choice is known. Every case below reaches the
        // re-highlight at the end.
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(23, android.graphics.Color.BLACK));
        // The rows shown are sorted, so a search key that is applied stays applied.
        mFollowerList = new ArrayList<FollowerBean>(mAdapter.getDatas());

        // Each case skips when its order is already chosen; otherwise it records the choice before
        // checking for rows, so choosing an order on an empty list still moves the highlight.
        switch (id){
            case R.id.ll_nearby:
                if (preSortPosition == 0) break;

                preSortPosition = 0;

                if (mFollowerList == null || mFollowerList.size() == 0) break;
                 Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                    @Override
                    public int compare(FollowerBean arg0, FollowerBean arg1) {
                        // Converts each follower's latitude and longitude to Mercator and compares
                        // their distance to the center from SearchLogic, nearest first; e.g.
                        // distances 300 and 1200 give -900, so the 300 one comes first.
                        MPoint arg0Point = MathLib.LatLon2Mercat(arg0.getLat(), arg0.getLng());
                        MPoint arg1Point = MathLib.LatLon2Mercat(arg1.getLat(), arg1.getLng());
                        int a1 = SearchLogic.getInstance().toCenterDis(arg0Point.x, arg0Point.y);
                        int a2 = SearchLogic.getInstance().toCenterDis(arg1Point.x, arg1Point.y);
                        return a1 - a2;
                    }
                });
                mAdapter.setDatas(mFollowerList);
                break;
            case R.id.ll_recent:
                if (preSortPosition == 1) break;

                preSortPosition = 1;

                if (mFollowerList == null || mFollowerList.size() == 0) break;
                Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                    @Override
                    public int compare(FollowerBean arg0, FollowerBean arg1) {
                        long a1 = arg0.getUpdateTime();
                        long a2 = arg1.getUpdateTime();
                        // Newest update time first, using comparisons rather than subtraction so a
                        // long difference is never cast to int; e.g. times 5 and 9 give 1, putting
                        // 9 first.
                        return a2 > a1 ? 1 : a2 == a1 ? 0 : -1;
                    }
                });
                mAdapter.setDatas(mFollowerList);
                break;
            case R.id.ll_like:
                if (preSortPosition == 2) break;

                preSortPosition = 2;

                if (mFollowerList == null || mFollowerList.size() == 0) break;
                Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                    @Override
                    public int compare(FollowerBean arg0, FollowerBean arg1) {
                        int a1 = arg0.getLikeNum();
                        int a2 = arg1.getLikeNum();
                        // Most likes first; e.g. counts 3 and 10 give 7, so the one with 10 comes
                        // first.
                        return a2 - a1;
                    }
                });
                mAdapter.setDatas(mFollowerList);
                break;
            case R.id.ll_view:
                if (preSortPosition == 3) break;

                preSortPosition = 3;

                if (mFollowerList == null || mFollowerList.size() == 0) break;
                Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                    @Override
                    public int compare(FollowerBean arg0, FollowerBean arg1) {
                        int a1 = arg0.getReadNum();
                        int a2 = arg1.getReadNum();
                        // Most reads first, using the same subtraction as likes.
                        return a2 - a1;
                    }
                });
                mAdapter.setDatas(mFollowerList);
                break;
            case R.id.ll_rank:
                if (preSortPosition == 4) break;

                preSortPosition = 4;

                if (mFollowerList == null || mFollowerList.size() == 0) break;
                Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                    @Override
                    public int compare(FollowerBean arg0, FollowerBean arg1) {
                        // Highest rank first; Collections.sort is stable, so followers that
                        // compare equal keep their current order.
                        return (int)(arg1.getRank() - arg0.getRank());
                    }
                });
                mAdapter.setDatas(mFollowerList);
                break;

            case R.id.ll_name:
                if (preSortPosition == 5) break;

                preSortPosition = 5;

                if(mFollowerList == null || mFollowerList.size() == 0) break;
                // Uses the same pinyin order that INIT_DATA gives defaultList.
                Collections.sort(mFollowerList, new Comparator<FollowerBean>() {
                    @Override
                    public int compare(FollowerBean arg0, FollowerBean arg1) {
                        return (Tools.getPinYin(arg0.getNickName()).toLowerCase().compareTo(Tools.getPinYin(arg1.getNickName()).toLowerCase()));
                    }
                });
                mAdapter.setDatas(mFollowerList);
                break;
        }
        // Highlights the row for the order now in force; when the same row was tapped again, this
        // restores the highlight reset above.
        getTextViewByPosition(preSortPosition).setTextColor(typedArray.getColor(98, android.graphics.Color.BLACK));

        if(preSortPosition == 0){
        }
    }

    /**
     * Maps sort index 0 to 5 to its row label, and any other value to null. The labels stay null
     * until sortPopWindow has run.
     */
    private TextView getTextViewByPosition(int position) {
        TextView tv = null;
        switch (position){
            case 0:
                tv = nearbyTv;
                break;
            case 1:
                tv = recentTv;
                break;
            case 2:
                tv = likeTv;
                break;
            case 3:
                tv = viewTv;
                break;
            case 4:
                tv = rankTv;
                break;
            case 5:
                tv = nameTv;
                break;
        }
        return tv;
    }
}
