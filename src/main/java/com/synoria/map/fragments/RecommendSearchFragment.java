/*
 * Searches recommended places by category and keyword, shows them in a pull-to-refresh list and,
 * for category 3, fetches hotel prices and prunes the list. jniSearch runs the native search on
 * SynoriaApplication.zorroHandler, and mHandler then applies each outcome on its own thread:
 * GET_PRICE, NO_DATA, FLUSH_LIST or LOAD_FAILED. The adapter is built over searchList, so any
 * change to that list shows after notifyDataSetChanged. recommendList keeps the unfiltered result,
 * and sort and filter rebuild searchList from it. onCreateView must read arguments and build views
 * before it creates the adapter and starts the search.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.synoria.CTopWnd;
import com.synoria.bean.LatLngPoint;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.RecomendSearchActivity;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.map.adapters.HotelAdapter;
import com.synoria.map.adapters.RestaurantAdapter;
import com.synoria.map.adapters.TicketAdapter;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.HotelSummary;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.MathLib;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

public class RecommendSearchFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/**
	 * Message codes for mHandler: search results ready, price pass finished, price request failed,
	 * and empty search.
	 */
	public static final int GET_PRICE = 1;
	public static final int FLUSH_LIST = 2;
	public static final int LOAD_FAILED = 3;
	public static final int NO_DATA = 4;
	private Activity mActivity;
	private MPoint mPoint;
	private View loadingView;
	private View noResultView;
	private String roomGroup;
	private PullToRefreshListView refreshListView;
	private ListView  searchListView;
	public int category;
	public View halfTransparentView;
	private View proBar;
	private boolean bClickMap = false;
	private int searchCategory;
	private String searchKeyWord;
	private FilterConditionBean filterConditionBean;
	private LatLngPoint latLngPoint;
	private long checkInDate;
	private long checkOutDate;
	private int days;
	private int minPrice;
	private int maxPrice;
	private boolean bFilterNoVancy;
	private int preSortPosition;
	private BaseAdapter mAdapter;
	/**
	 * Backs the list adapter. It is cleared and refilled in place, never replaced, so the adapter
	 * keeps pointing at the same list.
	 */
	private List<RecommendPOIBean> searchList = new ArrayList<>();
    private String keyWord;
    private boolean isShowLocalButton;
	/**
	 * Assigned only when a search returns at least one entry, so an empty search leaves the
	 * earlier result here.
	 */
	private List<RecommendPOIBean> recommendList;
	/**
	 * Runs on SynoriaApplication.zorroHandler (posted by initData) and hands its outcome back to
	 * mHandler. recommendList keeps the full result as a fixed-size view over the returned array,
	 * and searchList holds what is shown.
	 */
	private Runnable jniSearch = new Runnable() {
		
		@Override
		public void run() {
			final RecommendPOIBean[] recommends = CTopWnd.SearchRecommendPOIsByCategory(searchCategory, searchKeyWord);
			// The result is applied on the main thread, where the list view reads searchList.
			mHandler.post(new Runnable() {
			@Override
			public void run() {
			searchList.clear();
			if(recommends != null && recommends.length != 0){
				// Every category copies the whole result into searchList. Sorting and price
				// filtering happen later, in GET_PRICE handling.
				recommendList = Arrays.asList(recommends);
				switch (category) {
				case 3:
				  searchList.addAll(recommendList);
				  break;
				case 4:
					searchList.addAll(recommendList);
					break;
				case 5:
					searchList.addAll(recommendList);
					break;
				case 6:
					searchList.addAll(recommendList);
					break;
				default:
					searchList.addAll(recommendList);
					break;
				}
				// Sent only after searchList is filled, so the handler's sort and price request
				// see the new entries.
				mHandler.sendMessage(mHandler.obtainMessage(GET_PRICE, searchKeyWord));
			}else {
				mHandler.sendMessage(mHandler.obtainMessage(NO_DATA, searchKeyWord));
			}
			}
			});
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rec_search, container,false);
		mPoint = CTopWnd.GetPosition();
		// Arguments must be read first, because initView and initAdapter branch on category and
		// initData needs keyWord.
		getArgumentData();
		initView(view);
		// initAdapter calls setAdapter on searchListView, so it must run after initView has
		// assigned that view.
		initAdapter();
		initData(keyWord, category, false);
		return  view;
	}

	public void initView(View view){
		refreshListView = (PullToRefreshListView)view.findViewById(com.common.utils.R.id.mList);
		// Only category 3 can pull to refresh. That pull re-requests hotel prices and does not
		// rerun the search.
		if (category == 3) {
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			refreshListView.setOnRefreshListener(this);
		}else {
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		searchListView = refreshListView.getRefreshableView();
			// The touch listener returns false, so the list still scrolls; it only hides the
			// keyboard.
			searchListView.setOnTouchListener(listTouchListener);
		searchListView.setVisibility(View.VISIBLE);
		loadingView = view.findViewById(R.id.loading);
		noResultView = view.findViewById(com.common.utils.R.id.no_result_view);
	}

	private void getArgumentData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			keyWord = bundle.getString("keyWord");
			category = bundle.getInt("category");
			filterConditionBean = (FilterConditionBean) bundle.getSerializable("filterBean");
		}
	}

	/**
	 * Picks an adapter by category and passes mPoint as its center. Categories with no case here
	 * set no adapter.
	 */
	private void initAdapter() {
		switch (category) {
		case 1:
            mAdapter = new TripTravelBookListAdapter(mActivity, searchList, new FilterConditionBean(), "");
            ((TripTravelBookListAdapter) mAdapter).setTrip(false);
            ((TripTravelBookListAdapter) mAdapter).setCenter(mPoint.x, mPoint.y);
            break;
		case 2:
			mAdapter = new TripTravelBookListAdapter(mActivity, searchList, new FilterConditionBean(), "");
			((TripTravelBookListAdapter)mAdapter).setTrip(true);
			((TripTravelBookListAdapter)mAdapter).setCenter(mPoint.x, mPoint.y);
			break;
		case 3:
			mAdapter = new HotelAdapter(mActivity,searchList,new FilterConditionBean(),15244,getString(com.common.utils.R.string.sHotel));
			((HotelAdapter)mAdapter).setCenter(mPoint.x, mPoint.y);
			break;
		case 4:
			mAdapter = new RestaurantAdapter(mActivity, searchList, new FilterConditionBean(), 15243, getString(com.common.utils.R.string.sRestaurant));
			((RestaurantAdapter)mAdapter).setCenter(mPoint.x, mPoint.y);
			break;
		case 5:
			mAdapter = new TicketAdapter(mActivity, searchList, new FilterConditionBean(), 15242, getString(com.common.utils.R.string.sNightEvent));
			((TicketAdapter)mAdapter).setCenter(mPoint.x, mPoint.y);
			break;
		case 6:
			mAdapter = new CouponAdapter(mActivity,searchList,15246,getString(com.common.utils.R.string.sOutletStores));
			((CouponAdapter)mAdapter).setCenter(mPoint.x, mPoint.y);
			break;
		case 8:
			mAdapter = new TripTravelBookListAdapter(mActivity, searchList, new FilterConditionBean(), getString(com.common.utils.R.string.sTrip));
			((TripTravelBookListAdapter)mAdapter).setCenter(mPoint.x, mPoint.y);
			break;
		}
		if (mAdapter != null) {
			searchListView.setAdapter(mAdapter);
		}
	}
	
	/**
	 * Built without an explicit looper, so it handles messages on the thread that constructs the
	 * fragment. jniSearch and the price callback rely on it to touch views there.
	 */
	private Handler mHandler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_FAILED:
				isLoading = false;
				refreshListView.onRefreshComplete();
				break;
			case FLUSH_LIST:
				isLoading = false;
				refreshListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				break;
			// The cast requires the host activity to be a RecomendSearchActivity.
			case GET_PRICE:
				((RecomendSearchActivity)mActivity).fragmentSearchFinish();
				noResultView.setVisibility(View.GONE);
				refreshListView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				// sort(0) rebuilds searchList from recommendList and scrolls to the top.
				// getPriceByList then works on that fresh order.
				sort(0);//初始化数据
				msg.obj.toString();
				mAdapter.notifyDataSetChanged();
				getPriceByList();
				break;
			case NO_DATA:
				((RecomendSearchActivity)mActivity).fragmentSearchFinish();
				refreshListView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				noResultView.setVisibility(View.VISIBLE);
				break;
			}
		}

	};

	/**
	 * An empty keyword does nothing, so the list and loading view stay as they were. isFilterData
	 * is not read.
	 */
	public void initData(String keyWord,int category,boolean isFilterData){
		if (keyWord.length() != 0){
			this.keyWord = keyWord;
			searchKeyWord = keyWord;
			searchCategory = category;
			// Stops any native search still running before a new one is queued.
			CTopWnd.StopSearch();
			loadingView.setVisibility(View.VISIBLE);
			// Removing the runnable first means at most one pending copy of jniSearch waits on
			// zorroHandler. A burst of calls then runs one search with the latest keyword and
			// category.
			SynoriaApplication.zorroHandler.removeCallbacks(jniSearch);
			SynoriaApplication.zorroHandler.post(jniSearch);
		}
	}

	/**
	 * Empties only the displayed list. recommendList stays, so a later sort or filter can refill
	 * it.
	 */
	public void clearData(){
		searchList.clear();
		keyWord = "";
		mAdapter.notifyDataSetChanged();
	}
	
	private View.OnTouchListener listTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float moveY = event.getY();
				float disY = moveY - downY;
				// The keyboard hides once the finger has moved more than 2 dp up or down since
				// ACTION_DOWN; it is measured from the down point, not from the last move.
				if (Math.abs(disY) > Tools.dp2Px(mActivity, 2.0F)){
					Tools.hideKeyBoard(mActivity);
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	private float downY;
	private boolean isLoading = false;
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// isLoading is set by getPriceByList and cleared by FLUSH_LIST or LOAD_FAILED, so a pull
		// during a pending price request is ignored.
		if (!isLoading){
			getPriceByList();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@RequiresApi(api = 19)
	public void filter(FilterConditionBean filterBean) {
		if (filterBean != null) {
			// Takes the point from the new filter.
			mPoint = filterBean.getmPoint();
			// Both change flags compare against the previous filter before it is overwritten
			// below. When no earlier filter exists, both are true.
			final boolean bStarFilterChange = filterConditionBean == null || !Objects.equals(filterBean.getSelectStar(), filterConditionBean.getSelectStar());
			boolean bPriceFilterChange = filterConditionBean == null || !(filterBean.getMinPrice() == filterConditionBean.getMinPrice() && filterBean.getMaxPrice() == filterConditionBean.getMaxPrice());
			filterConditionBean = filterBean;
			initSearchCondition();
			if (bPriceFilterChange || bStarFilterChange){
				// Filters from the full recommendList, not from searchList, so entries hidden by
				// an earlier filter can reappear.
				List<RecommendPOIBean> recommendPOIBeen = FilterLogic.filterHotel(recommendList, filterConditionBean);
				searchList.clear();
				searchList.addAll(recommendPOIBeen);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Copies the filter into fields and derives nights. A maxPrice of 2000 with currency 0, or 300
	 * with currencies 1 to 3, is stored as 0.
	 */
	private void initSearchCondition() {
		latLngPoint = MathLib.Mercat2LatLon(filterConditionBean.getmPoint());
		checkInDate = filterConditionBean.getCheckIn();
		checkOutDate = filterConditionBean.getCheckOut();
		bFilterNoVancy = !filterConditionBean.isShowNoVancy();
		// A check-in of 0 means no dates were chosen. Check-in becomes now plus one day and
		// check-out now plus two days, so days comes out as 1.
		if(checkInDate==0)
		{
			Date  date=new  Date();
			Calendar calendar= new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(calendar.DATE,1);//把日期往后增加一天,整数  往后推,负数往前移动
			checkInDate=calendar.getTime().getTime();
			calendar.add(calendar.DATE,1);//把日期往后增加一天,整数  往后推,负数往前移动
			checkOutDate=calendar.getTime().getTime();
		}
		roomGroup = filterConditionBean.getRoomGroup();
		days = DateUtils.nights(checkInDate, checkOutDate);
		minPrice = filterConditionBean.getMinPrice();
		maxPrice = filterConditionBean.getMaxPrice();
		int currency = SettingUtil.getInstance().getCurrency();
		switch (currency)
		{
			case 0:
				if(maxPrice==2000)
				{
					maxPrice=0;
				}
				break;
			case 1:
			case 2:
			case 3:
				if(maxPrice==300)
					maxPrice=0;
				break;
		}
	}

	private void getPriceByList() {
		// Runs only for category 3 with a filter set, a non-empty list and no request already
		// pending.
		if(category != 3 || filterConditionBean == null || searchList == null || searchList.size() == 0|| isLoading){
			return;
		}
		isLoading = true;
		String hotelIds = "";
		List<String> hotelIdList = new ArrayList<>();
		String hotelIdStr;
		// Collects only entries that have a booking id and no price yet, joined by commas. Ids 101
		// and 205 give "101,205", so a repeated pull asks only for the still unpriced hotels.
		for(int i=0;i<searchList.size();i++)
		{
			if(!TextUtils.isEmpty(searchList.get(i).GetExpediaBookingId())&&searchList.get(i).hotelSummary==null)
			{
				hotelIdStr = searchList.get(i).GetExpediaBookingId();
				if (hotelIds.length() != 0){
					hotelIds += ",";
				}
				hotelIds += hotelIdStr;
				hotelIdList.add(hotelIdStr);
			}
		}
		// Uses locals rather than the fields set by initSearchCondition. It repeats the same
		// default of tomorrow and the day after.
		long checkInDate = filterConditionBean.getCheckIn();
		long checkOutDate = filterConditionBean.getCheckOut();
		boolean bFilterNoVancy = !filterConditionBean.isShowNoVancy();
		if(checkInDate==0)
		{
			Date  date=new  Date();
			Calendar calendar= new GregorianCalendar();
			calendar.setTime(date);
			calendar.add(calendar.DATE,1);//把日期往后增加一天,整数  往后推,负数往前移动
			checkInDate=calendar.getTime().getTime();
			calendar.add(calendar.DATE,1);//把日期往后增加一天,整数  往后推,负数往前移动
            checkOutDate=calendar.getTime().getTime();
		}
		String roomGroup = filterConditionBean.getRoomGroup();
		int minPrice = filterConditionBean.getMinPrice();
		int maxPrice = filterConditionBean.getMaxPrice();
		int currency = SettingUtil.getInstance().getCurrency();
		// The same top price values map differently here. With currency 0, a maxPrice of 2000
		// becomes 20000000, so a low rate of 2500 is kept.
		switch (currency)
		{
			case 0:
				if(maxPrice==2000)
				{
					maxPrice=20000000;
				}
				break;
			case 1:
			case 2:
			case 3:
				if(maxPrice==300)
					maxPrice=300000;
				break;
		}
		// Whole days between the two dates, rounded to the nearest day. For example,
		// 86,400,000 ms divided by 86,400,000 gives 1.
		int days = DateUtils.nights(checkInDate, checkOutDate);
		// Copied into a variable that is never reassigned, so the callback below can read it.
		int maxPriceValue = maxPrice;
		// Dates are turned from milliseconds to seconds before formatting as MM/dd/yyyy. The
		// success or failure result reaches the list only through mHandler.
		HotelLogic.getInstance().getHotelPriceByList(hotelIds, DateUtils.showDate(checkInDate/1000, "MM/dd/yyyy"), DateUtils.showDate(checkOutDate/1000, "MM/dd/yyyy"), 100, roomGroup, days, new HotelLogic.HotelPriceCallBack() {
			@Override
			public void callBack(boolean isSuccess, List<HotelSummary> hotelSummaryList) {
				if(isSuccess){
					if(hotelSummaryList == null || hotelSummaryList.size() == 0 ){
						mHandler.sendEmptyMessage(FLUSH_LIST);
					}else {
						// Attaches each returned summary to the first searchList entry whose
						// booking id equals the hotel id as a decimal string, and stamps it with
						// the night count.
						for (int i = 0;i< hotelSummaryList.size();i++){
							long hotelId = hotelSummaryList.get(i).getHotelId();
							hotelSummaryList.get(i).setDays(days);
							for (int j = 0;j<searchList.size();j++){
								RecommendPOIBean recommendPOIBean = searchList.get(j);
								if (recommendPOIBean.GetExpediaBookingId().equals(hotelId+"")){
									recommendPOIBean.hotelSummary = hotelSummaryList.get(i);
									Debuglog.i("hotelId",hotelId + "-->" + recommendPOIBean.m_strTitle);
									break;
								}
							}
						}
						// Second pass: decides which entries to drop from the adapter's list,
						// based on the no-vacancy flag and the price range.
						for (int i = 0 ; i < searchList.size(); i++){
							RecommendPOIBean recommendPOIBean = searchList.get(i);
							String hotelId = recommendPOIBean.GetExpediaBookingId();
							// When no-vacancy entries are hidden, entries without a booking id are
							// dropped as well.
							if (bFilterNoVancy && TextUtils.isEmpty(hotelId)){
								List<RecommendPOIBean> searchList = ((HotelAdapter)mAdapter).getmList();
								if (searchList != null){
									boolean isRemvoe = searchList.remove(recommendPOIBean);
									if (isRemvoe){
										// Stepping the index back after a removal keeps the loop
										// on the element that shifted into slot i.
										i--;
									}
									searchList.remove(recommendPOIBean);
								}
							} else if (hotelIdList.contains(hotelId)){
								List<RecommendPOIBean> searchList = ((HotelAdapter)mAdapter).getmList();
								// A hotel that was asked for but got no summary is marked as
								// having no vacancy. It is removed only when no-vacancy entries
								// are hidden.
								if (recommendPOIBean.hotelSummary == null){
									recommendPOIBean.bNoVacancy = true;
									if (bFilterNoVancy && searchList != null){
										boolean isRemvoe = searchList.remove(recommendPOIBean);
										if (isRemvoe){
											i--;
										}
										searchList.remove(recommendPOIBean);
									}
								}else{
									// The low rate is parsed as a float and checked against both
									// bounds. With minPrice 50, a rate of "45.0" is removed.
									float price = Float.parseFloat(recommendPOIBean.hotelSummary.getLowRate());
									if (price < minPrice || price > maxPriceValue ){
										boolean isRemvoe = searchList.remove(recommendPOIBean);
										if (isRemvoe){
											i--;
										}
										searchList.remove(recommendPOIBean);
									}
								}
							}
						}
						// Both the empty-result and the pruned paths end in FLUSH_LIST. That
						// clears isLoading, ends the refresh animation and redraws the list.
						mHandler.sendEmptyMessage(FLUSH_LIST);
					}
				}else {
					mHandler.sendEmptyMessage(LOAD_FAILED);
				}
			}
		});
	}

	/**
	 * Hands recommendList and mPoint to PoiLogic for sorting, then copies recommendList into
	 * searchList. Any earlier price or filter pruning is therefore undone until the next price
	 * pass.
	 */
	public void sort(int sortId){
		if (recommendList != null && recommendList.size()>0){
			PoiLogic.getInstance().sortSearchListHotel(sortId, recommendList, mPoint);
			searchList.clear();
			searchList.addAll(recommendList);
	        refreshListView.setSelection(0);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the displayed searchList, not recommendList, so the caller sees any filtering or
	 * pruning already applied.
	 */
	public List<RecommendPOIBean> getRecommendList(){
		return searchList;
	}
}
