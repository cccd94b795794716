/*
 * Lists one kind of lodging, filling it first from the local POI database on the zorroHandler
 * thread and then adding prices or replacing rows with results from HotelLogic's online searches.
 * Loads post their results to mHandler, whose message codes set the view state and start the next
 * step: local rows, then a price lookup or position search, then a retry or the next page.
 * requestFlag works as a generation number: each request captures it and drops its result once
 * resetData, or a successful position search, has moved it on. The paging state is shared by these
 * paths and cleared together in resetData: begin/end for local windows, cacheList and range for
 * nearby, and cacheKey, cacheLocation and moreResultsAvailable for online. The first initData
 * waits until the fragment is both created and visible; after that, filter, sort, setNearBy and
 * flushData restart the load.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CurrentMapView;
import com.synoria.views.NoDataView;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 酒店fragment
 */
public class SleepFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so initView can
     * already use it to inflate the footer.
     */
    private Activity mActivity;
    /**
     * Rebuilt by each initData, so a reset starts from an empty adapter; getPriceByList, the
     * coupon merge and jumpToMap all read its current list.
     */
    private HotelAdapter mAdapter;
    private View loadFailView;
    private View noResultView;
    private View footerView;
    private ListView refreshableView;
    private PullToRefreshListView refreshListView;
    private ProgressBar loadingBar;
    private TextView secondToolTipTv;
    private TextView firstToolTipTv;
    private NoDataView noDataView;
    private CurrentMapView currentMapView;
    /**
     * Becomes true on NO_DATA or NO_MORE_DATA. The scroll callback then stops asking for pages
     * until resetData clears it.
     */
    private boolean isScrollBottom = false;
    /**
     * Starts true so the scroll callback cannot request a page before the first rows arrive. The
     * data and failure messages set it back to false.
     */
    private boolean isLoadingMore = true;
    /**
     * Comes from the arguments, filter or setNearBy. Every query reads it for the center point,
     * dates, prices, selected stars and region.
     */
    private FilterConditionBean filterConditionBean;
    /**
     * Lets addFooterView check with findViewWithTag whether footerView is already attached, so it
     * is never added twice.
     */
    private String footerTag = "footerview";
    /**
     * Becomes true after the first initData. It keeps lazy loading to a single run, and it makes
     * resetData, sort, setNearBy, filter and flushData do nothing before that.
     */
    private boolean isLoad;
    private int hotelType;//1 hotel, 2 hostel, 3 vacation, 4 apartment, 5 B&B, 6 all
    /**
     * Type code chosen from hotelType in initData and passed to every CTopWnd query, to the
     * adapter and to jumpToMap. It stays 0 if hotelType matches no case.
     */
    private int type;
    /**
     * 0 city value, 1 promo, 2 price, 3 price reverse, 4 quality, 5 TripAdvisor, 6 proximity (nearby), 7 alpha
     */
    private int sortType = 0;
    /**
     * Start and end of the next local window for non-nearby sorts. Both move by the number of rows
     * returned: after 20 rows, begin becomes 20 and end 40.
     */
    private int begin = 0;
    private int end = 20;
    /**
     * Generation number of the current load. Async work compares its captured request against it
     * and drops results once resetData or a successful position search has changed it.
     */
    private int requestFlag = 0;
    /**
     * Nearby matches beyond the first 20 of a search. getMoreLocalList serves pages from here
     * before it searches again.
     */
    private List<RecommendPOIBean> cacheList = new ArrayList<RecommendPOIBean>();
    /**
     * Search center taken from the filter bean; its x and y feed the nearby search.
     */
    private MPoint mPoint;
    /**
     * Cache location and key from the last online response. getMoreHotelPriceListByCache uses them
     * to fetch the next online page, and resetData nulls them.
     */
    private String cacheLocation;
    private String cacheKey;
    /**
     * Radius for the next nearby search, replaced by the range CTopWnd reports after each search;
     * resetData sets it back to 0.
     */
    private float range;
    /**
     * Night count of the current dates, shared with getPriceByList's callback and stored into
     * every HotelSummary through setDays.
     */
    private int    days;
    /**
     * Set true on the first initData and then overwritten by each online response. While it is
     * false, getOnlineListByCache ends with NO_DATA or NO_MORE_DATA without any request.
     */
    private boolean moreResultsAvailable;
    /**
     * Given to the adapter in initData; its onScrollToLast starts the next page when the list
     * reaches its end.
     */
    ScrollToLastCallback callback = new ScrollToLastCallback() {

        @Override
        public void onScrollToLast(Integer pos) {
            // Both guards are needed: isLoadingMore stops a second page request while one is in
            // flight, and isScrollBottom stops requests after the last page. Setting isLoadingMore
            // before the request closes the window for duplicates.
            if (!isLoadingMore && !isScrollBottom) {
                isLoadingMore = true;
                addFooterView(mActivity.getString(R.string.loading));
                getMoreData();
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(com.synoria.trip.R.layout.fragment_ticket_view, container, false);
        initView(view);
        return view;
    }

    /**
     * Looks up the list, the empty/fail views and the spinner. The footer is inflated once here
     * and reused by addFooterView for both the "loading" and the "no more data" text.
     */
    private void initView(View view) {
        footerView = LayoutInflater.from(mActivity).inflate(com.synoria.trip.R.layout.list_footer_view, null);
        footerView.setTag(footerTag);
        footerView.setOnClickListener(null);
        refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.trip.R.id.refresh_list_view);
        // Pull gestures are off; paging comes from the adapter's scroll callback instead.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(this);
        refreshableView = refreshListView.getRefreshableView();
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(com.synoria.trip.R.id.second_tooltip_tv);
        loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
        loadFailView = view.findViewById(com.synoria.trip.R.id.layout_fail);
        // Tapping the fail view calls resetData through onClick.
        loadFailView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArgumentData();
        // Covers a fragment that is already visible when its activity is created. Fragments that
        // become visible later load from setUserVisibleHint, and isLoad keeps the two from both
        // running initData.
        if (!isLoad && getUserVisibleHint()) {
            initData();
        }
    }

    private void initData() {
        Debuglog.i("!@#", hotelType + "-->initData");
        // initData reads filterConditionBean, so getArgumentData (called in onActivityCreated) or
        // one of the public setters must have filled it first.
        mPoint = filterConditionBean.getmPoint();
        String hotelName = "";
        // Maps hotelType to the display name and the type code used by local queries, the adapter
        // and the map. A value outside 1 to 6 leaves the name empty and type unchanged.
        switch (hotelType) {
            case 1:
                hotelName = getString(R.string.sHotel);
                type = 15244;
                break;
            case 2:
                hotelName = getString(R.string.sHostel);
                type = 15001;
                break;
            case 3:
                hotelName = getString(R.string.sVacation);
                type = 15251;
                break;
            case 4:
                hotelName = getString(R.string.sApartment);
                type = 15002;
                break;
            case 5://B&B
                hotelName = getString(R.string.sBandB);
                type = 15003;
                break;
            case 6://all hotels
                hotelName = getString(R.string.sViatorAll);
                type = 15252;
                break;
            default:
                break;
        }
        // A fresh adapter, so rows from an earlier load disappear when a reset calls this method
        // again.
        mAdapter = new HotelAdapter(mActivity, new ArrayList<RecommendPOIBean>(), filterConditionBean, type, hotelName);
        mAdapter.setCallback(callback);
        mAdapter.setListView(refreshableView);
        refreshListView.setAdapter(mAdapter);
        // requestFlag is 0 only before the first reset. So only the first load turns on the promo
        // pass for getOnlineListByCache and assumes more online results exist.
        if (requestFlag == 0) {
            isCoupon = true;
            moreResultsAvailable = true;
        }
        // The first load always starts locally because requestFlag is 0 there. Later loads go
        // straight to the online position search when a price filter or a price/promo sort is set.
        if (isRequestOnlineData() && requestFlag != 0) {
            getOnlinePirceByPosition(requestFlag);
        } else {
            getLocalList(requestFlag);
        }
        isLoad = true;
    }

    /**
     * Online search is needed when the price range differs from its default or the sort is 1, 2 or
     * 3. The default is min 0 with max 2000 for currency 0, or max 300 for currencies 1 to 3.
     * Example: currency 0 with min 0 and max 2000 gives false; max 1500 gives true. Any other
     * currency always gives true.
     */
    private boolean isRequestOnlineData() {
        boolean bFilterPrice = true;
        int minPrice = filterConditionBean.getMinPrice();
        int maxPrice = filterConditionBean.getMaxPrice();
        int nCurrency = SettingUtil.getInstance().getCurrency();
        switch (nCurrency) {
            case 0:
            case 1:
            case 2:
            case 3:
                int defaultMax = nCurrency == 0?2000:300;
                bFilterPrice = maxPrice != defaultMax || minPrice != 0;
                break;
            default:
                break;
        }
        return bFilterPrice || sortType == 2 || sortType == 3 || sortType == 1;
    }

    /**
     * Only the fail view registers this listener; a tap restarts the whole load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.synoria.trip.R.id.layout_fail:
                resetData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;

    }

    /**
     * Attaches the shared footer if it is not attached yet and updates its text. A null text keeps
     * the current text.
     */
    private void addFooterView(String text) {
        View childLoadingView = refreshableView.findViewWithTag(footerTag);
        if (childLoadingView == null) {
            refreshableView.addFooterView(footerView);
        }
        TextView tv = (TextView) footerView.findViewById(com.synoria.trip.R.id.more_text);
        if (text != null)
            tv.setText(text);
    }

    /**
     * Called when the fragment's visibility to the user changes. isVisible() is false until the
     * view exists, so a hint that arrives early is left to onActivityCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isLoad && isVisibleToUser && isVisible()) {
            initData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads "filterBean" and "hotelType" from the arguments. Without a bundle the fields keep
     * their current values; a missing hotelType reads as 0.
     */
    private void  getArgumentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
            hotelType = bundle.getInt("hotelType");
        }
    }

    /**
     * Empty: pull modes are disabled in initView and paging runs through the scroll callback.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Pages locally when no online search is needed and either the sort is not default or
     * requestFlag is still 0; otherwise it pages through the online cache. In a default-sort load,
     * a successful position search raises requestFlag from 0 to 1, which moves paging online. If
     * that search failed, requestFlag stays 0 and paging stays local.
     */
    private void getMoreData() {
        if (!isRequestOnlineData() && (sortType != 0 || requestFlag == 0)) {
            getMoreLocalList(requestFlag);
        } else {
            getOnlineListByCache(requestFlag, true);
        }
    }

    /**
     * Message codes for mHandler. Results of background and network work arrive there, so all view
     * changes happen on the handler's looper.
     */
    private final int NO_DATA = 1;
    private final int INIT_LOCAL_DATA = 2;
    private final int GET_LOCAT_DATA = 4;
    private final int GET_MORE_LOCAT_DATA = 3;
    private final int INIT_MORE_LOCAL_DATA = 5;
    private final int INIT_FAIL = 6;
    private final int INIT_MORE_FAIL = 7;
    private final int INIT_DATA = 8;
    private final int NO_MORE_DATA = 9;
    private final int INIT_MORE_DATA = 10;
    private final int INIT_LIST = 11;

    /**
     * Makes request the current generation, then queries the local database on the zorroHandler
     * thread. The UI sort code is mapped to the query's code: 0 and 6 become 1, 4 becomes 3, 5
     * becomes 2 and 7 becomes 4; anything else stays 0.
     */
    private void getLocalList(int request) {
        requestFlag = request;
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int nSortType = 0;
                switch (sortType) {
                    //default
                    case 0:
                        nSortType = 1;
                        break;
                    case 4:
                        nSortType = 3;
                        break;
                    case 5:
                        nSortType = 2;
                        break;
                    case 6:
                        nSortType = 1;
                        break;
                    case 7:
                        nSortType = 4;
                        break;
                    default:
                        break;
                }
                RecommendPOIBean[] poiBeans = null;
                if (sortType != 6) {//not nearby
                    // Fetches the [begin, end) window for the type. The region is the selected
                    // admin's id, or 1 when no admin is selected.
                    poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(
                            type,
                            nSortType,
                            begin,
                            end, filterConditionBean.getSelectAdmin() == null ? 1 : filterConditionBean.getSelectAdmin().m_nAdminId);
                    Debuglog.i("222", begin + "," + end + "," + (poiBeans == null ? 0 : poiBeans.length) + "");
                } else {
                    // The range the nearby search ended up using is kept and passed to the next
                    // call. A repeated search whose range did not grow finds nothing new.
                    float lastRange = range;
                    poiBeans = CTopWnd.GetRecommendPOIsByType(type, mPoint.x, mPoint.y, range);
                    // A search that is no longer current stops here, before it can overwrite range
                    // for the newer load.
                    if (request != requestFlag)
                        return;
                    range = CTopWnd.GetLastNearbySearchRange();
                    if (lastRange > 0 && range <= lastRange)
                        poiBeans = null;
                }
                // No rows ends the list with NO_DATA, but only for the current request.
                if (poiBeans == null || poiBeans.length == 0) {
                    if (request == requestFlag) {
                        mHandler.sendEmptyMessage(NO_DATA);
                    }
                    return;
                }
                if (request == requestFlag) {
                    // The window advances by the raw row count before star filtering, so rows that
                    // are filtered out are not fetched again. Example: begin 0 and 20 rows gives
                    // begin 20 and end 40. Nearby results do not use the window.
                    if (sortType != 6) {
                        begin += poiBeans == null ? 0 : poiBeans.length;
                        end = begin + 20;
                    }
                    List<Integer> selectStar = filterConditionBean.getSelectStar();
                    List<RecommendPOIBean> recList = new ArrayList<RecommendPOIBean>();
                    // The star filter applies only when the selected list is non-null and
                    // non-empty; matching uses m_nStarCuisine.
                    boolean bIsFilterByStar = selectStar == null ? false : selectStar.size() == 0 ? false : true;
                    if (bIsFilterByStar) {//Filter star
                        for (int i = 0; i < poiBeans.length; i++) {
                            RecommendPOIBean recommendPOIBean = poiBeans[i];
                            if (selectStar.contains(recommendPOIBean.m_nStarCuisine)) {
                                if (sortType == 6) {
                                    // Nearby results show at most 20 rows, and the rest go to
                                    // cacheList. Example: 45 matches gives 20 rows shown and 25
                                    // cached for getMoreLocalList.
                                    if (recList.size() == 20) {
                                        cacheList.add(recommendPOIBean);
                                    } else {
                                        recList.add(recommendPOIBean);
                                    }
                                } else {
                                    recList.add(recommendPOIBean);
                                }
                            }
                        }
                        // When every row was filtered out, GET_LOCAT_DATA makes the handler call
                        // getLocalList again. Since begin already moved, that call reads the next
                        // window.
                        if (recList.size() == 0) {//has no data continue requirment
                            if (request == requestFlag) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = GET_LOCAT_DATA;
                                msg.arg1 = request;
                                mHandler.sendMessage(msg);
                            }
                            return;
                        }
                    } else {
                        if (sortType == 6) {
                            for (int i = 0; i < poiBeans.length; i++) {
                                RecommendPOIBean recommendPOIBean = poiBeans[i];
                                if (recList.size() == 20) {
                                    cacheList.add(recommendPOIBean);
                                } else {
                                    recList.add(recommendPOIBean);
                                }
                            }
                        } else {
                            // Without star filtering or nearby, all rows of the window are used as
                            // they are.
                            recList = new ArrayList<RecommendPOIBean>(Arrays.asList(poiBeans));
                        }
                    }

                    if (request == requestFlag) {//means this request is newest
                        Message msg = mHandler.obtainMessage();
                        // Only the first load sorts by ascending coupon, with rows lacking a
                        // summary counted as 100. Example: coupons 10 and null give 10 - 100 =
                        // -90, so the row with 10 comes first.
                        if (requestFlag == 0) {
                            Collections.sort(recList, new Comparator<RecommendPOIBean>() {
                                @Override
                                public int compare(RecommendPOIBean left, RecommendPOIBean right) {
                                    return (left.hotelSummary == null ? 100 : left.hotelSummary.getCoupon()) - (right.hotelSummary == null ? 100 : right.hotelSummary.getCoupon());
                                }
                            });
                        }
                        msg.what = INIT_LOCAL_DATA;
                        msg.obj = recList;
                        msg.arg1 = request;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * For nearby sorts with cached rows, up to 20 rows are taken from cacheList on the calling
     * thread, with no query. Example: 25 cached rows give a page of 20, then a page of 5, then a
     * new nearby search.
     */
    private void getMoreLocalList(final int request) {
        if (sortType == 6 && cacheList.size() != 0) {
            List<RecommendPOIBean> recList = new ArrayList<RecommendPOIBean>();
            Iterator<RecommendPOIBean> iterator = cacheList.iterator();
            while (iterator.hasNext()) {
                RecommendPOIBean poiBean = iterator.next();
                recList.add(poiBean);
                iterator.remove();
                if (recList.size() == 20) {
                    break;
                }
            }

            if (request == requestFlag) {
                Message msg = mHandler.obtainMessage();
                msg.what = INIT_MORE_LOCAL_DATA;
                msg.obj = recList;
                msg.arg1 = request;
                mHandler.sendMessage(msg);
            }
            return;
        }
        // Otherwise it works like getLocalList on the zorroHandler thread, with these differences:
        // an unmapped sort code becomes 1, the nearby range is not compared with the last one, the
        // messages are NO_MORE_DATA, GET_MORE_LOCAT_DATA and INIT_MORE_LOCAL_DATA, and there is no
        // coupon sort.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                int nSortType = 1;
                switch (sortType) {
                    case 0:
                        nSortType = 1;
                        break;
                    case 4:
                        nSortType = 3;
                        break;
                    case 5:
                        nSortType = 2;
                        break;
                    case 6:
                        nSortType = 1;
                        break;
                    case 7:
                        nSortType = 4;
                    default:
                        break;
                }
                RecommendPOIBean[] poiBeans = null;
                if (sortType != 6) {
                    poiBeans = CTopWnd.GetRecommendPOIsByTypeSorted(type, nSortType, begin, end, filterConditionBean.getSelectAdmin() == null ? 1 : filterConditionBean.getSelectAdmin().m_nAdminId);
                    Debuglog.i("222", begin + "," + end + "," + (poiBeans == null ? 0 : poiBeans.length) + " more");
                } else {
                    // Repeats the nearby search with the range reported by the previous one and
                    // stores the new reported range.
                    poiBeans = CTopWnd.GetRecommendPOIsByType(type, mPoint.x, mPoint.y, range);
                    range = CTopWnd.GetLastNearbySearchRange();
                }
                if (poiBeans == null || poiBeans.length == 0) {
                    if (request == requestFlag) {
                        mHandler.sendEmptyMessage(NO_MORE_DATA);
                    }
                    return;
                }
                if (request == requestFlag) {
                    if (sortType != 6) {
                        // The window advances by the raw count here too. Example: begin 20 and 20
                        // rows gives begin 40 and end 60.
                        begin += poiBeans == null ? 0 : poiBeans.length;
                        end = begin + 20;
                    }
                    List<Integer> selectStar = filterConditionBean.getSelectStar();
                    List<RecommendPOIBean> recList = new ArrayList<RecommendPOIBean>();
                    boolean bIsFilterByStar = selectStar == null ? false : selectStar.size() == 0 ? false : true;
                    if (bIsFilterByStar) {//Filter star
                        for (int i = 0; i < poiBeans.length; i++) {
                            RecommendPOIBean recommendPOIBean = poiBeans[i];
                            if (selectStar.contains(recommendPOIBean.m_nStarCuisine)) {
                                if (sortType == 6) {
                                    if (recList.size() == 20) {
                                        cacheList.add(recommendPOIBean);
                                    } else {
                                        recList.add(recommendPOIBean);
                                    }
                                } else {
                                    recList.add(recommendPOIBean);
                                }
                            }
                        }
                        // A page emptied by the star filter asks for the following page through
                        // GET_MORE_LOCAT_DATA rather than stopping.
                        if (recList.size() == 0) {//has no data continue requirment
                            if (request == requestFlag) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = GET_MORE_LOCAT_DATA;
                                msg.arg1 = request;
                                mHandler.sendMessage(msg);
                            }
                            return;
                        }
                    } else {
                        if (sortType == 6) {
                            for (int i = 0; i < poiBeans.length; i++) {
                                RecommendPOIBean recommendPOIBean = poiBeans[i];
                                if (recList.size() == 20) {
                                    cacheList.add(recommendPOIBean);
                                } else {
                                    recList.add(recommendPOIBean);
                                }
                            }
                        } else {
                            recList = new ArrayList<RecommendPOIBean>(Arrays.asList(poiBeans));
                        }
                    }
                    if (request == requestFlag) {//means this request is newest
                        Message msg = mHandler.obtainMessage();
                        msg.what = INIT_MORE_LOCAL_DATA;
                        msg.obj = recList;
                        msg.arg1 = request;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    //get online prices for the list
    private void getPriceByList(final List<RecommendPOIBean> mList, final int request, final boolean isMore) {
        // Joins the non-empty booking ids with commas. Example: ids "11", "" and "12" give
        // "11,12", and idList holds "11" and "12" to spot hotels that were asked for but not
        // priced.
        String hotelIds = "";

        List<String> idList = new ArrayList<String>();
        for (int i = 0; i < mList.size(); i++) {
            String expediaBookingId = mList.get(i).GetExpediaBookingId();
            if (!TextUtils.isEmpty(expediaBookingId)) {
                if (!hotelIds.isEmpty()) {
                    hotelIds = hotelIds + ",";
                }
                hotelIds = hotelIds + expediaBookingId;
                idList.add(expediaBookingId);
            }
        }
        long checkIn = filterConditionBean.getCheckIn();
        long checkOut = filterConditionBean.getCheckOut();
        // Unless the filter shows hotels without vacancy, rows lacking a booking id or a price are
        // removed in the callback.
        final boolean bFilterPrice = !filterConditionBean.isShowNoVancy();
        // With no check-in set, the dates default to tomorrow and the day after. Both are
        // milliseconds and are formatted from seconds below.
        if (checkIn == 0) {
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
            checkIn = date.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
            checkOut = date.getTime();
        }
        String roomGroup = filterConditionBean.getRoomGroup();
        // Whole days between the two timestamps, at 86,400,000 ms per day and rounded. Example:
        // 48 hours apart gives 2, 47 hours gives 2.
        days = DateUtils.nights(checkIn, checkOut);
        // Asks for prices of the listed ids with the dates, a count of 20, the room group and the
        // night count.
        HotelLogic.getInstance().getHotelPriceByList(hotelIds, DateUtils.showDate(checkIn / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOut / 1000, "MM/dd/yyyy"), 20, roomGroup, days, new HotelLogic.HotelPriceCallBack() {
            @Override
            public void callBack(boolean isSuccess, List<HotelSummary> summaryList) {
                // Results for a load that has since been reset are ignored.
                if (request == requestFlag) {
                    if (isSuccess) {
                        // Matches each summary to its row by comparing the id as a string, marks
                        // the row as priced, and gives the summary the night count.
                        for (int i = 0; i < summaryList.size(); i++) {
                            long hotelID = summaryList.get(i).getHotelId();
                            summaryList.get(i).setDays(days);
                            for (int j = 0; j < mList.size(); j++) {
                                RecommendPOIBean recommendPOIBean = mList.get(j);
                                String expdHotelId = recommendPOIBean.GetExpediaBookingId();
                                if (expdHotelId.equals("" + hotelID)) {
                                    recommendPOIBean.hotelSummary = summaryList.get(i);
                                    recommendPOIBean.m_bHasExpediaPrice = true;
                                    break;
                                }
                            }
                        }
                        // Prunes both the page list and the adapter's list. Removing from mList
                        // moves later rows down one slot, so i is stepped back to avoid skipping
                        // the next row.
                        List<RecommendPOIBean> poiList = mAdapter.getmList();
                        for (int i = 0; i < mList.size(); i++) {
                            RecommendPOIBean poiBean = mList.get(i);
                            String expediaBookingId = poiBean.GetExpediaBookingId();
                            if (bFilterPrice && TextUtils.isEmpty(expediaBookingId)) {
                                if (mList != null) {
                                    boolean remove = mList.remove(poiBean);
                                    poiList.remove(poiBean);
                                    if (remove) i--;
                                }
                            } else {
                                // A row whose id was sent but got no summary is marked no-vacancy;
                                // it is removed only when filtering by price.
                                if (poiBean.hotelSummary == null && idList.contains(expediaBookingId)) {
                                    poiBean.bNoVacancy = true;
                                    if (bFilterPrice) {
                                        if (mList.remove(poiBean)) i--;
                                        poiList.remove(poiBean);
                                    }
                                }
                            }
                        }
                        // Sends the adapter's remaining row count. INIT_LIST refreshes the list
                        // and loads the next local page if nothing is left.
                        if (request == requestFlag) {//means this request is newest
                            Message msg = mHandler.obtainMessage();
                            msg.what = INIT_LIST;
                            msg.obj = poiList.size();
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * True only from the first initData until resetData or the first INIT_MORE_DATA. While true,
     * getOnlineListByCache runs a promo search in place of cache paging.
     */
    private boolean isCoupon = false;

    /**
     * Searches online hotels around the filter's center and maps the results back to local POIs.
     * On success it raises requestFlag and sends INIT_DATA; it falls back to getOnlineListByCache
     * when nothing maps.
     */
    private void getOnlinePirceByPosition(final int request) {
        long checkIn = filterConditionBean.getCheckIn();
        long checkOut = filterConditionBean.getCheckOut();
        if (checkIn == 0) {
            Date date = new Date();
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
            checkIn = date.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            date = calendar.getTime();
            checkOut = date.getTime();
        }
        // The filter's MPoint is turned into the LatLngPoint the search takes.
        LatLngPoint latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
        String sortName = "";
        // Turns the UI sort code into the sort name sent online; an unknown code sends "".
        switch (this.sortType) {
            case 0:
                sortName = "CITY_VALUE";
                break;
            case 1:
                sortName = "PROMO";
                break;
            case 2:
                sortName = "PRICE";
                break;
            case 3:
                sortName = "PRICE_REVERSE";
                break;
            case 4:
                sortName = "QUALITY";
                break;
            case 5:
                sortName = "TRIP_ADVISOR";
                break;
            case 6:
                sortName = "PROXIMITY";
                break;
            case 7:
                sortName = "ALPHA";
                break;
            default:
                break;
        }
        int minPrice = filterConditionBean.getMinPrice();
        int maxPrice = filterConditionBean.getMaxPrice();
        int nCurrency = SettingUtil.getInstance().getCurrency();
        // A maximum equal to the currency's default is sent as 0. Example: currency 1 with max 300
        // sends 0, and max 250 sends 250.
        switch (nCurrency) {
            case 0:
            case 1:
            case 2:
            case 3:
                int defaultMax = nCurrency == 0?2000:300;
                maxPrice = maxPrice == defaultMax?0:maxPrice;
                break;
            default:
                break;
        }
        String roomGroup = filterConditionBean.getRoomGroup();
        days = DateUtils.nights(checkIn, checkOut);
        // Searches 50 KM around the point for 20 results. The type is sent as the hotelType
        // number, or "" for 6.
        HotelLogic.getInstance().getHotelPriceListByLocation(latLngPoint, 50, "KM", DateUtils.showDate(checkIn / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOut / 1000, "MM/dd/yyyy"), 20, roomGroup, true, sortName, minPrice, maxPrice, (hotelType == 6 ? "" : hotelType) + "", days, new HotelLogic.HotelPriceCallBack2() {
            @Override
            public void callBack(boolean isSuccess, List<HotelSummary> mList, boolean isMoreResultsAvailable, String cacheKey, String cacheLocation) {
                // Drops the response if a newer load has started; a failed search shows the fail
                // handling of INIT_FAIL.
                if (SleepFragment.this.requestFlag == request) {
                    if (!isSuccess) {
                        mHandler.sendEmptyMessage(INIT_FAIL);
                        return;
                    }
                    SleepFragment.this.cacheLocation = cacheLocation;
                    SleepFragment.this.cacheKey = cacheKey;
                    moreResultsAvailable = isMoreResultsAvailable;
                    // Keys by hotel id in response order; a repeated id keeps its first position
                    // and takes the later summary.
                    Map<Long, HotelSummary> map = new LinkedHashMap<Long, HotelSummary>();
                    if (mList != null)
                        for (int i = 0; mList != null && i < mList.size(); i++) {
                            HotelSummary hotelSummary = mList.get(i);
                            hotelSummary.setDays(days);
                            map.put(hotelSummary.getHotelId(), mList.get(i));
                        }
                    if (map.size() == 0) {//has no hotel
                        if (SleepFragment.this.requestFlag == request) {
                            mHandler.sendEmptyMessage(NO_DATA);
                        }
                    } else {//has hotels
                        List<Long> list = new ArrayList<Long>();
                        HotelSummary val = null;
                        int nStar = -1;
                        for (Map.Entry<Long, HotelSummary> entry : map.entrySet()) {
                            val = entry.getValue();
                            nStar = val.getHotelRating();
                            list.add(entry.getKey());
                        }
                        // When no id was collected, the code falls back to the cached-list path
                        // instead of querying local POIs.
                        if (list.size() == 0) {
                            if (SleepFragment.this.requestFlag == request) {
                                getOnlineListByCache(request, false);
                            }
                            return;
                        }
                        final long[] nOriginIds = new long[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            nOriginIds[i] = list.get(i);
                        }
                        // The local lookup by original ids runs on the zorroHandler thread, like
                        // the other database reads.
                        SynoriaApplication.zorroHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                RecommendPOIBean[] recommendPOIBeans = CTopWnd.GetRecommendPOIsByOriginalId(nOriginIds);
                                if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
                                    List<RecommendPOIBean> recList = new ArrayList<RecommendPOIBean>();
                                    List<Integer> selectStar = filterConditionBean.getSelectStar();
                                    boolean bIsFilterByStar = selectStar == null ? false : selectStar.size() == 0 ? false : true;
                                    for (int i = 0; i < recommendPOIBeans.length; i++) {
                                        RecommendPOIBean poiBean = recommendPOIBeans[i];
                                        try {
                                            // Joins each POI to its summary through the parsed
                                            // booking id. If parsing throws, the exception is
                                            // swallowed and that POI is left out.
                                            poiBean.hotelSummary = map.get(Long.parseLong(poiBean.GetExpediaBookingId()));
                                            if (bIsFilterByStar) {
                                                if (selectStar.contains(poiBean.m_nStarCuisine)) {
                                                    recList.add(poiBean);
                                                }
                                            } else {
                                                recList.add(poiBean);
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                    if (recList.size() != 0) {//getLocal list success     about star or coupon
                                        // The promo sort orders rows by ascending coupon, with
                                        // rows lacking a summary counted as 100.
                                        if (SleepFragment.this.sortType == 1) {
                                            Collections.sort(recList, new Comparator<RecommendPOIBean>() {
                                                @Override
                                                public int compare(RecommendPOIBean left, RecommendPOIBean right) {
                                                    return (left.hotelSummary == null ? 100 : left.hotelSummary.getCoupon()) - (right.hotelSummary == null ? 100 : right.hotelSummary.getCoupon());
                                                }
                                            });
                                        }
                                        if (SleepFragment.this.requestFlag == request) {//still am is newest
                                            // Raising the flag makes older requests that still
                                            // carry the old number drop their results. It also
                                            // sends getMoreData's default-sort path to the online
                                            // cache.
                                            SleepFragment.this.requestFlag += 1;
                                            Message msg = mHandler.obtainMessage();
                                            msg.what = INIT_DATA;
                                            msg.obj = recList;
                                            mHandler.sendMessage(msg);
                                        }
                                    } else {//getLocal list fail   about star or coupon
                                        if (SleepFragment.this.requestFlag == request) {//still am is newest
                                            // If no POI survived the mapping or star filter, it
                                            // tries the cached-list path for the same request.
                                            getOnlineListByCache(request, false);
                                        }
                                    }
                                } else {
                                    if (SleepFragment.this.requestFlag == request) {
                                        getOnlineListByCache(request, false);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Loads online results beyond the first set. isMore picks the messages: NO_DATA, INIT_FAIL and
     * INIT_DATA for an initial load, or NO_MORE_DATA, INIT_MORE_FAIL and INIT_MORE_DATA for a
     * page.
     */
    private void getOnlineListByCache(final int request, final boolean isMore) {
        if (!moreResultsAvailable) {
            if (!isMore) {
                mHandler.sendEmptyMessage(NO_DATA);
            } else {
                mHandler.sendEmptyMessage(NO_MORE_DATA);
            }
        } else {
            // During the promo pass, it runs a wider promo search (200 results) in place of
            // reading the next cached page.
            if (isCoupon) {
                LatLngPoint latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
                long checkIn = filterConditionBean.getCheckIn();
                long checkOut = filterConditionBean.getCheckOut();
                boolean bFilterPrice = !filterConditionBean.isShowNoVancy();
                if (checkIn == 0) {
                    Date date = new Date();
                    Calendar calendar = new GregorianCalendar();
                    calendar.setTime(date);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    date = calendar.getTime();
                    checkIn = date.getTime();
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    date = calendar.getTime();
                    checkOut = date.getTime();
                }
                String roomGroup = filterConditionBean.getRoomGroup();
                days = DateUtils.nights(checkIn, checkOut);
                // getOnline coupon
                int minPrice = filterConditionBean.getMinPrice();
                int maxPrice = filterConditionBean.getMaxPrice();
                int nCurrency = SettingUtil.getInstance().getCurrency();
                switch (nCurrency) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        int defaultMax = nCurrency == 0?2000:300;
                        maxPrice = maxPrice == defaultMax?0:maxPrice;
                        break;
                    default:
                        break;
                }
                // Same point, radius and price handling as the position search, but sorted "PROMO"
                // with 200 results.
                HotelLogic.getInstance().getHotelPriceListByLocation(latLngPoint, 50, "KM", DateUtils.showDate(checkIn / 1000, "MM/dd/yyyy"), DateUtils.showDate(checkOut / 1000, "MM/dd/yyyy"), 200, roomGroup, true, "PROMO", minPrice, maxPrice, (hotelType == 6 ? "" : hotelType) + "", days, new HotelLogic.HotelPriceCallBack2() {

                    @Override
                    public void callBack(boolean isSuccess, List<HotelSummary> mList, boolean isMoreResultsAvailable, String cacheKey, String cacheLocation) {
                        // Callbacks for a load that has since been reset do nothing.
                        if (request == requestFlag) {// still newest request
                            if (!isSuccess) {
                                if (!isMore) {
                                    mHandler.sendEmptyMessage(INIT_FAIL);
                                } else {
                                    mHandler.sendEmptyMessage(INIT_MORE_FAIL);
                                }
                            }
                            else{
                                SleepFragment.this.cacheLocation = cacheLocation;
                                SleepFragment.this.cacheKey = cacheKey;
                                moreResultsAvailable = isMoreResultsAvailable;
                                Map<Long, HotelSummary> map = new LinkedHashMap<Long, HotelSummary>();
                                if (mList != null)
                                    for (int i = 0; mList != null && i < mList.size(); i++) {
                                        HotelSummary hotelSummary = mList.get(i);
                                        hotelSummary.setDays(days);
                                        map.put(hotelSummary.getHotelId(), mList.get(i));
                                    }
                                if (map.size() == 0) {//has not more hotel
                                    if (SleepFragment.this.requestFlag == request) {
                                        if (!isMore) {
                                            mHandler.sendEmptyMessage(NO_DATA);
                                        } else {
                                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                                        }
                                    }
                                } else {//has more hotel
                                    List<Long> list = new ArrayList<Long>();
                                    HotelSummary val = null;
                                    int nStar = -1;
                                    // Filters by the summary's hotel rating before the local
                                    // lookup, then again by the POI's m_nStarCuisine after it.
                                    List<Integer> selectStar = filterConditionBean.getSelectStar();
                                    boolean bIsFilterByStar = selectStar == null ? false : selectStar.size() == 0 ? false : true;
                                    for (Map.Entry<Long, HotelSummary> entry : map.entrySet()) {
                                        val = entry.getValue();
                                        nStar = val.getHotelRating();
                                        if (bIsFilterByStar) {//filter star
                                            if (selectStar.contains(nStar)) {
                                                list.add(entry.getKey());
                                            }
                                        } else {
                                            list.add(entry.getKey());
                                        }
                                    }
                                    // With no id left after the rating filter, it calls itself
                                    // again with the same arguments.
                                    if (list.size() == 0) {
                                        if (SleepFragment.this.requestFlag == request) {
                                            getOnlineListByCache(request, isMore);
                                        }
                                        return;
                                    }
                                    final long[] nOriginIds = new long[list.size()];
                                    for (int i = 0; i < list.size(); i++) {
                                        nOriginIds[i] = list.get(i);
                                    }
                                    // Maps ids to local POIs on the zorroHandler thread and sends
                                    // the result only if this request is still current.
                                    SynoriaApplication.zorroHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecommendPOIBean[] recommendPOIBeans = CTopWnd.GetRecommendPOIsByOriginalId(nOriginIds);
                                            if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
                                                List<RecommendPOIBean> recList = new ArrayList<RecommendPOIBean>();
                                                List<Integer> selectStar = filterConditionBean.getSelectStar();
                                                boolean bIsFilterByStar = selectStar == null ? false : selectStar.size() == 0 ? false : true;
                                                for (int i = 0; i < recommendPOIBeans.length; i++) {
                                                    RecommendPOIBean poiBean = recommendPOIBeans[i];
                                                    try {
                                                        // A booking id that fails to parse drops that POI,
                                                        // because the exception is caught and ignored.
                                                        poiBean.hotelSummary = map.get(Long.parseLong(poiBean.GetExpediaBookingId()));
                                                        if (bIsFilterByStar) {//filter star
                                                            if (selectStar.contains(poiBean.m_nStarCuisine)) {
                                                                recList.add(poiBean);
                                                            }
                                                        } else {
                                                            recList.add(poiBean);
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                                if (recList.size() != 0) {//getLocal list success     about star or coupon
                                                    if (SleepFragment.this.requestFlag == request) {//still newest request
                                                        // coupon results are always ordered by coupon
                                                        Collections.sort(recList, new Comparator<RecommendPOIBean>() {
                                                            @Override
                                                            public int compare(RecommendPOIBean left, RecommendPOIBean right) {
                                                                return (left.hotelSummary == null ? 100 : left.hotelSummary.getCoupon()) - (right.hotelSummary == null ? 100 : right.hotelSummary.getCoupon());
                                                            }
                                                        });
                                                        Message msg = mHandler.obtainMessage();
                                                        if (!isMore) {
                                                            msg.what = INIT_DATA;
                                                        } else {
                                                            msg.what = INIT_MORE_DATA;
                                                        }
                                                        msg.obj = recList;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                } else {//getLocal list fail   about star or coupon
                                                    if (SleepFragment.this.requestFlag == request) {
                                                        getOnlineListByCache(request, isMore);
                                                    }
                                                }
                                            } else {
                                                if (request == requestFlag) {
                                                    getOnlineListByCache(request, isMore);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            } else {//getMore
                // Outside the promo pass, it fetches the next page from the cache key and location
                // stored by the last online response.
                HotelLogic.getInstance().getMoreHotelPriceListByCache(cacheKey, cacheLocation, days, new HotelLogic.HotelPriceCallBack2() {

                    @Override
                    public void callBack(boolean isSuccess, List<HotelSummary> mList, boolean isMoreResultsAvailable, String cacheKey, String cacheLocation) {
                        if (request == requestFlag) {
                            if (!isSuccess) {
                                if (!isMore) {
                                    mHandler.sendEmptyMessage(INIT_FAIL);
                                } else {
                                    mHandler.sendEmptyMessage(INIT_MORE_FAIL);
                                }
                            } else {
                                SleepFragment.this.cacheLocation = cacheLocation;
                                SleepFragment.this.cacheKey = cacheKey;
                                // Each page replaces the paging state, so the next call continues
                                // from this response.
                                moreResultsAvailable = isMoreResultsAvailable;
                                Map<Long, HotelSummary> map = new LinkedHashMap<Long, HotelSummary>();
                                if (mList != null)
                                    for (int i = 0; mList != null && i < mList.size(); i++) {
                                        HotelSummary hotelSummary = mList.get(i);
                                        hotelSummary.setDays(days);
                                        map.put(hotelSummary.getHotelId(), mList.get(i));
                                    }
                                if (map.size() == 0) {//has not more hotel
                                    if (SleepFragment.this.requestFlag == request) {
                                        if (!isMore) {
                                            mHandler.sendEmptyMessage(NO_DATA);
                                        } else {
                                            mHandler.sendEmptyMessage(NO_MORE_DATA);
                                        }
                                    }
                                } else {//has more hotel
                                    List<Long> list = new ArrayList<Long>();
                                    HotelSummary val = null;
                                    int nStar = -1;
                                    List<Integer> selectStar = filterConditionBean.getSelectStar();
                                    boolean bIsFilterByStar = selectStar == null ? false : selectStar.size() == 0 ? false : true;
                                    for (Map.Entry<Long, HotelSummary> entry : map.entrySet()) {
                                        val = entry.getValue();
                                        nStar = val.getHotelRating();
                                        if (bIsFilterByStar) {//filter star
                                            if (selectStar.contains(nStar)) {
                                                list.add(entry.getKey());
                                            }
                                        } else {
                                            list.add(entry.getKey());
                                        }
                                    }
                                    // If the rating filter empties the page, it asks for the page
                                    // after it with the same request.
                                    if (list.size() == 0) {
                                        if (request == requestFlag) {
                                            getOnlineListByCache(request, isMore);
                                        }
                                        return;
                                    }
                                    final long[] nOriginIds = new long[list.size()];
                                    for (int i = 0; i < list.size(); i++) {
                                        nOriginIds[i] = list.get(i);
                                    }
                                    SynoriaApplication.zorroHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RecommendPOIBean[] recommendPOIBeans = CTopWnd.GetRecommendPOIsByOriginalId(nOriginIds);
                                            if (recommendPOIBeans != null && recommendPOIBeans.length > 0) {
                                                List<RecommendPOIBean> recList = new ArrayList<RecommendPOIBean>();
                                                List<Integer> selectStar = filterConditionBean.getSelectStar();
                                                boolean bIsFilterByStar = selectStar == null ? false : selectStar.size() == 0 ? false : true;
                                                for (int i = 0; i < recommendPOIBeans.length; i++) {
                                                    RecommendPOIBean poiBean = recommendPOIBeans[i];
                                                    try {
                                                        poiBean.hotelSummary = map.get(Long.parseLong(poiBean.GetExpediaBookingId()));
                                                        if (bIsFilterByStar) {//filter star
                                                            if (selectStar.contains(poiBean.m_nStarCuisine)) {
                                                                recList.add(poiBean);
                                                            }
                                                        } else {
                                                            recList.add(poiBean);
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                                if (recList.size() != 0) {//getLocal list success     about star or coupon
                                                    if (SleepFragment.this.requestFlag == request) {
                                                        Message msg = mHandler.obtainMessage();
                                                        if (!isMore) {
                                                            msg.what = INIT_DATA;
                                                        } else {
                                                            msg.what = INIT_MORE_DATA;
                                                        }
                                                        // For the promo sort, new rows are merged with the
                                                        // rows already shown and the whole list is re-sorted
                                                        // by coupon. INIT_MORE_DATA then replaces the list
                                                        // with it rather than appending.
                                                        if (sortType == 1) {//coupon sort
                                                            List<RecommendPOIBean> allList = new ArrayList<RecommendPOIBean>();
                                                            // This local variable hides the callback's mList
                                                            // parameter; it holds the adapter's current rows.
                                                            List<RecommendPOIBean> mList = mAdapter.getmList();
                                                            allList.addAll(recList);
                                                            allList.addAll(mList);
                                                            Collections.sort(allList, new Comparator<RecommendPOIBean>() {
                                                                @Override
                                                                public int compare(RecommendPOIBean left, RecommendPOIBean right) {
                                                                    return (left.hotelSummary == null ? 100 : left.hotelSummary.getCoupon()) - (right.hotelSummary == null ? 100 : right.hotelSummary.getCoupon());
                                                                }
                                                            });
                                                            msg.obj = allList;
                                                        } else {//different sort-type
                                                            msg.obj = recList;
                                                        }
                                                        mHandler.sendMessage(msg);
                                                    }
                                                } else {//getLocal list fail   about star or coupon
                                                    if (SleepFragment.this.requestFlag == request) {
                                                        getOnlineListByCache(request, isMore);
                                                    }
                                                }
                                            } else {
                                                if (request == requestFlag) {
                                                    getOnlineListByCache(request, isMore);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Objects.equals is what needs API 19, hence the annotation. It compares the star lists with
     * null handling before the new bean replaces the old one.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void filter(FilterConditionBean mFilterBean) {
        if (mFilterBean != null) {
            boolean bStarFilterChange = !Objects.equals(mFilterBean.getSelectStar(), filterConditionBean.getSelectStar());
            boolean bPriceFilterChange = (mFilterBean.getMinPrice() != filterConditionBean.getMinPrice() || mFilterBean.getMaxPrice() != filterConditionBean.getMaxPrice());
            filterConditionBean = mFilterBean;
            mPoint = filterConditionBean.getmPoint();
            // Restarts only after the first load, and only when people, dates, center, price or
            // stars changed. Before that, the new bean is simply used by the first initData.
            if (isLoad && (filterConditionBean.isHotelPeopleChanged() || filterConditionBean.isHotelDateChanged() || filterConditionBean.isCenterChange() || bPriceFilterChange || bStarFilterChange)) {
                resetData();
            }
        }
    }

    /**
     * Clears all paging state and shows the spinner before loading again. requestFlag is raised
     * before initData so callbacks still in flight for the old load drop their results.
     */
    public void resetData() {
        if (isLoad) {
            isCoupon = false;
            range = 0;
            cacheList.clear();
            loadingBar.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            refreshListView.setVisibility(View.GONE);
            loadFailView.setVisibility(View.GONE);
            cacheKey = null;
            cacheLocation = null;
            isScrollBottom = false;
            begin = 0;
            end = 20;
            isLoadingMore = true;
            requestFlag += 1;
            initData();
        }
    }

    /**
     * Stores the sort and restarts the load if one has already happened; otherwise the first load
     * uses it.
     */
    public void sort(int sortType) {
        this.sortType = sortType;
        if (isLoad) {
            resetData();
        }
    }

    /**
     * Replaces the filter and switches to the nearby sort (6), then restarts if already loaded.
     */
    public void setNearBy(FilterConditionBean bean) {
        this.filterConditionBean = bean;
        sortType = 6;
        if (isLoad) {
            resetData();
        }
    }

    /**
     * Shows the rows currently in the adapter on the map, with a flag telling whether the sort is
     * a nearby kind.
     */
    public void jumpToMap() {
        MapLogic.showRecommendedPoiOnMap(mAdapter.getmList(), mActivity, type, Constant.isNearbyKindSort(sortType));
    }

    /**
     * Moves the search center to the position CTopWnd reports and restarts the load.
     */
    public void flushData() {
        mPoint = CTopWnd.GetPosition();
        if (filterConditionBean != null) {
            filterConditionBean.setmPoint(mPoint);
        }
        if (isLoad) {
            resetData();
        }
    }

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * fragment. Messages from the zorroHandler thread and from HotelLogic callbacks change views
     * here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ends paging and shows the empty state. Any empty header and footer added before
                // are removed first, so repeated NO_DATA messages do not stack them.
                case NO_DATA:
                    isScrollBottom = true;
                    if (footerView != null)
                        refreshableView.removeFooterView(footerView);
                    loadingBar.setVisibility(View.GONE);
                    if (noDataView != null)
                        refreshableView.removeFooterView(noDataView);
                    if (currentMapView != null)
                        refreshableView.removeHeaderView(currentMapView);
                    refreshListView.setVisibility(View.VISIBLE);

                    noDataView = new NoDataView(mActivity);
                    TextView textView = noDataView.getTipTextView();
                    currentMapView = new CurrentMapView(mActivity, textView);
                    currentMapView = new CurrentMapView(mActivity, textView);
                    refreshableView.addHeaderView(currentMapView);
                    refreshableView.addFooterView(noDataView);
                    break;
                // Shows the first local rows, then fetches prices: the default sort runs the
                // online position search, and other sorts price just these rows.
                case INIT_LOCAL_DATA: {
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    loadFailView.setVisibility(View.GONE);
                    List<RecommendPOIBean> mList = (List<RecommendPOIBean>) msg.obj;
                    int request = msg.arg1;
                    mAdapter.addDatas(mList, false, null, mPoint);
                    if (sortType == 0) {
                        getOnlinePirceByPosition(requestFlag);//get online
                    } else {
                        getPriceByList(mList, request, false);//get online price
                    }
                    break;
                }
                // A page emptied by star filtering asks again through the message's request
                // number, so a reset in the meantime makes the next query stale.
                case GET_MORE_LOCAT_DATA:
                    getMoreLocalList(msg.arg1);
                    break;
                case GET_LOCAT_DATA:
                    getLocalList(msg.arg1);
                    break;
                // Appends a local page. Only non-default sorts look up prices for it here.
                case INIT_MORE_LOCAL_DATA: {
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    List<RecommendPOIBean> mList = (List<RecommendPOIBean>) msg.obj;
                    int request1 = msg.arg1;
                    mAdapter.addDatas(mList, true, null, mPoint);
                    if (sortType != 0) {
                        getPriceByList(mList, request1, true);
                    }
                    break;
                }
                // With the default sort, the local rows stay visible when the online search fails;
                // other sorts, or a load with no list shown, show the retry view.
                case INIT_FAIL:
                    if (sortType != 0 || refreshListView.getVisibility() != View.VISIBLE) {
                        refreshListView.setVisibility(View.GONE);
                        loadFailView.setVisibility(View.VISIBLE);
                        loadingBar.setVisibility(View.GONE);
                    }
                    break;
                // Clears the loading flag so the next scroll tries the same page again.
                case INIT_MORE_FAIL:
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    break;
                // Shows online-backed rows as the first page; the spinner, empty view and fail
                // view are hidden.
                case INIT_DATA: {
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    loadFailView.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    List<RecommendPOIBean> mList = (List<RecommendPOIBean>) msg.obj;
                    mAdapter.addDatas(mList, false, null, mPoint);
                    break;
                }
                // Marks the end of the list and turns the shared footer into the "no more data"
                // text.
                case NO_MORE_DATA:
                    refreshListView.onRefreshComplete();
                    isScrollBottom = true;
                    if (noDataView != null)
                        refreshableView.removeFooterView(noDataView);
                    addFooterView(mActivity.getString(R.string.sNoMoreData));
                    break;
                // The first page of the promo pass replaces the list and scrolls to the top, and
                // it ends the pass. A promo-sorted page also replaces the list with the merged,
                // re-sorted list and shows a toast. Other sorts append.
                case INIT_MORE_DATA: {
                    isLoadingMore = false;
                    refreshListView.onRefreshComplete();
                    List<RecommendPOIBean> mList = (List<RecommendPOIBean>) msg.obj;
                    if (isCoupon) {
                        isCoupon = false;
                        mAdapter.addDatas(mList, false, null, mPoint);
                        refreshListView.setSelection(0);
                    } else if (sortType == 1) {
                        Tools.showToast(R.string.sDiscountUpdateTip);
                        mAdapter.addDatas(mList, false, null, mPoint);
                        refreshListView.setSelection(0);
                    } else {
                        mAdapter.addDatas(mList, true, null, mPoint);
                    }
                    break;
                }
                // If pruning by price left the adapter empty, the spinner comes back and the next
                // local window loads, because begin has already advanced.
                case INIT_LIST:
                    int size = (int) msg.obj;
                    mAdapter.notifyDataSetChanged();
                    if (size == 0) {
                        loadingBar.setVisibility(View.VISIBLE);
                        noResultView.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.GONE);
                        getLocalList(requestFlag);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
