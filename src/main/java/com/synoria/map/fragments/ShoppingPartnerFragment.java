/*
 * Shows recommended shopping POIs, requested with the fixed type 15009 around the current
 * position, in a pull-up-to-load list. Each fetch is a Runnable posted to
 * SynoriaApplication.zorroHandler that queries CTopWnd and stores count, range and mLoadList in
 * fields. It then sends a message code to mHandler, whose handleMessage sorts, merges into
 * mAllList, filters and feeds CouponAdapter. The first fetch starts in onActivityCreated and later
 * ones in loadMoreData after a pull-up. The host activity calls filter and sort, which work on
 * mAllList with the stored filterBean and sortType.
 */
package com.synoria.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.CouponFragmentActivity;
import com.synoria.map.adapters.CouponAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.FilterLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.utils.SynoriaApplication;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShoppingPartnerFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>
{
	private CouponAdapter mAdapter;
	private CouponFragmentActivity mActivity;
	private PullToRefreshListView refreshListView;

	/**
	 * mAllList accumulates every loaded page, mLoadList holds only the latest page, and
	 * mFilterList is the list last given to the adapter.
	 */
	private List<RecommendPOIBean> mAllList = new ArrayList<RecommendPOIBean>();
	private List<RecommendPOIBean> mLoadList;
	private List<RecommendPOIBean> mFilterList;
	private FilterConditionBean filterBean;
	private List<RecommendPOIBean> mAdapterList = new ArrayList<RecommendPOIBean>();

	/**
	 * range is 0 before the first fetch and is then set from GetLastNearbySearchRange, so each
	 * fetch passes the range left by the previous one. count is the size of the last page.
	 */
	private float range;
	private int count;
	private int sortType;
	
	private View noResultView;
    private TextView firstToolTipTv;
    private TextView secondToolTipTv;
	
	/**
	 * Message codes sent from the fetch runnables to mHandler.
	 */
	private final int INIT_DATA_LIST = 1;
	private final int NO_DATA = 2;
	private final int LOAD_MORE_DATA = 3;
	private final int NO_MORE_DATA = 4;
	
	public ShoppingPartnerFragment()
	{
		filterBean = new FilterConditionBean();
		// 6 is the default sort, the one LOAD_MORE_DATA switches back to along with the activity's
		// ll_nearby option.
		sortType = 6;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
	{
		// The cast throws ClassCastException unless the host is a CouponFragmentActivity.
		mActivity = (CouponFragmentActivity)getActivity(); 
		View view = inflater.inflate(com.synoria.trip.R.layout.fragment_coupon_view,container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.trip.R.id.refresh_list_view);
		// Only pull-up triggers a load; onPullDownToRefresh is empty.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		refreshListView.setOnRefreshListener(this);
		
        noResultView = view.findViewById(R.id.no_result_view);
        firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
        secondToolTipTv = (TextView) view.findViewById(com.synoria.trip.R.id.second_tooltip_tv);
		
		mAdapter = new CouponAdapter(mActivity,mAdapterList,15009,getString(R.string.sShopping));
		refreshListView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	private void initData()
	{
		SynoriaApplication.zorroHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				MPoint mPoint = CTopWnd.GetPosition();
				RecommendPOIBean[] infos = CTopWnd.GetRecommendPOIsByType(
						15009, mPoint.x, mPoint.y,
						range);
				range = CTopWnd.GetLastNearbySearchRange();

				if (infos != null && infos.length > 0)
				{
					count = infos.length;
					mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(infos));
					mHandler.sendEmptyMessage(INIT_DATA_LIST);
				} else
				{
					count = 0;
					mHandler.sendEmptyMessage(NO_DATA);
				}
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Waits 500 ms on mHandler's thread before loadMoreData posts the actual fetch.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadMoreData();
			}
		}, 500);
		
	}

	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so handleMessage runs
	 * there and may touch views. Messages carry only a code; the data is read from fields the
	 * fetch runnable wrote before sending.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case INIT_DATA_LIST:
					// On the first page mFilterList becomes the same object as mLoadList, so
					// FilterLogic is not applied until filter or a later page.
					PoiLogic.getInstance().sortShopping(sortType,mLoadList, null);

					mFilterList = mLoadList;
					mAllList.addAll(mLoadList);
					noResultView.setVisibility(View.GONE);

					mAdapter.addDatas(mLoadList, false);
					break;

				case NO_DATA:

				    refreshListView.setVisibility(View.GONE);
                    firstToolTipTv.setText(R.string.sNoInformation);
                    noResultView.setVisibility(View.VISIBLE);
					break;

				case LOAD_MORE_DATA:
					// The new page is merged, then the whole list is re-sorted and re-filtered, so
					// the adapter gets every matching item, not just the new ones.
					mAllList.addAll(mLoadList);
					// newly loaded data is always shown sorted by distance
					if (sortType != 6) {
					    sortType = 6;
					    mActivity.setCurrSortType(com.synoria.trip.R.id.ll_nearby);
					    PoiLogic.getInstance().sortShopping(sortType, mAllList, null);
					} else {
					    PoiLogic.getInstance().sortShopping(sortType, mAllList, null);
					}
					
					mFilterList = FilterLogic.filterCoupon(mAllList,filterBean);
					mAdapter.addDatas(mFilterList,false);
					// Ends the pull-up indicator, as NO_MORE_DATA also does; without it the list
					// stays in the refreshing state.
					refreshListView.onRefreshComplete();
					break;
				case NO_MORE_DATA:
					refreshListView.onRefreshComplete();
					Toast.makeText(SynoriaApplication.getInstance(),R.string.sNoMoreData, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		};
	};

	private void loadMoreData()
	{
		// Example: a fetch that returns nothing sets count to 0, and a range of 50 or more also
		// ends loading. Either case reports NO_MORE_DATA without posting a fetch.
		if (count == 0 || range >= 50)
		{
			mHandler.sendEmptyMessage(NO_MORE_DATA);
			return;
		}
		SynoriaApplication.zorroHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				MPoint mPoint = CTopWnd.GetPosition();
				RecommendPOIBean[] infos = CTopWnd.GetRecommendPOIsByType(
						15009, mPoint.x, mPoint.y,
						range);
				range = CTopWnd.GetLastNearbySearchRange();

				if (infos != null && infos.length > 0)
				{
					count = infos.length;
					mLoadList = new ArrayList<RecommendPOIBean>(Arrays.asList(infos));
					mHandler.sendEmptyMessage(LOAD_MORE_DATA);
				} else
				{
					count = 0;
					mHandler.sendEmptyMessage(NO_MORE_DATA);
				}

			}
		});
	}

	public void filter(FilterConditionBean filterBean)
	{
		// A null filter is ignored and the previous filterBean stays in effect.
		if (filterBean == null) {
		    return;
		}
		this.filterBean = filterBean;
		mFilterList = FilterLogic.filterCoupon(mAllList,filterBean);
		
		// A non-empty result goes through sort, which sorts, feeds the adapter and scrolls to the
		// top. An empty one shows the no-result tooltips and hides the list.
		if (mFilterList != null && mFilterList.size() > 0) {
		    sort(sortType);
		    refreshListView.setVisibility(View.VISIBLE);
		    noResultView.setVisibility(View.GONE);
		} else {
	        firstToolTipTv.setText(R.string.sNoSearchResult);
            secondToolTipTv.setText(R.string.sTryAnotherPOI);
            noResultView.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
		    mAdapter.addDatas(mFilterList,false);
		}
	}

	public void sort(int sortType)
	{
		// sortType is stored even when there is nothing to sort, so later loads and filters use
		// it.
		this.sortType = sortType;
		if (mFilterList != null && mFilterList.size() > 0)
		{
			PoiLogic.getInstance().sortShopping(sortType,mFilterList,null);
			mAdapter.addDatas(mFilterList,false);
			refreshListView.setSelection(0);
		}
	}
}
