/*
 * Loads the recommended rows of one page type, trips or travel books, on the zorroHandler thread
 * into allList, and show rebuilds the listed rows from it by keep, the price filter and the sort
 * order. onActivityCreated reads the filter, builds the adapter and starts the first load, so
 * setFlagType must be called before then. sort and filter only run show again on the loaded rows.
 * resetData, checkResetGetData and flushData load from the map data again; while the page is out
 * of view the reload waits in needReset. A request counter drops answers of superseded loads.
 */
package com.synoria.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.TripTravelBookListAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The recommended trips (flag type 1, DIY tours) or travel books (flag type 2) of the map data,
 * filtered by price and sorted: 0 popular, 1 promotion, 2 price high, 3 price low, 4 stars,
 * 5 rank, 6 nearby, 7 name.
 */
public class RecommendFragment extends FilterListFragment {
	public static final int FLAG_TRIP = 1;
	public static final int FLAG_TRAVEL_BOOK = 2;
	private static final int SHOW_DATA = 1;
	private static final int NO_DATA = 2;

	/**
	 * Read when the adapter is built and captured at each load, so changing it later does not
	 * change an ongoing load.
	 */
	private int flagType = FLAG_TRIP;
	private int sortType = 0;
	private MPoint mPoint;
	/**
	 * Every row of the last load; show filters from it, so sorting and filtering need no reload.
	 */
	private final List<RecommendPOIBean> allList = new ArrayList<RecommendPOIBean>();
	private final List<RecommendPOIBean> shownList = new ArrayList<RecommendPOIBean>();
	private TripTravelBookListAdapter mAdapter;
	/**
	 * Set once the adapter exists; before that sort, filter and resetData do nothing.
	 */
	private boolean isLoad;
	/** A reset asked for while the page was out of view; done when it comes into view. */
	private boolean needReset;
	private int requestFlag;

	public void setFlagType(int flagType) {
		this.flagType = flagType;
	}

	/** Whether a row is listed on this page. */
	protected boolean keep(RecommendPOIBean bean) {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readFilter();
		mAdapter = new TripTravelBookListAdapter(mActivity, shownList, filterBean,
				mActivity.getString(flagType == FLAG_TRAVEL_BOOK ? R.string.sTravelBook : R.string.sTrip));
		mAdapter.setTrip(flagType == FLAG_TRIP);
		refreshListView.setAdapter(mAdapter);
		isLoad = true;
		loadData();
	}

	private void loadData() {
		needReset = false;
		// Each load bumps the counter, and handleMessage ignores any message whose arg1 is older.
		requestFlag++;
		final int request = requestFlag;
		final int pageType = flagType;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// The centre is fixed on the first load: the filter's point, else the map
				// position; later it only changes through filter or flushData.
				if (mPoint == null)
					mPoint = filterBean.getmPoint() != null ? filterBean.getmPoint() : CTopWnd.GetPosition();
				RecommendPOIBean[] beans = CTopWnd.GetTravelbookByPageType(pageType);
				List<RecommendPOIBean> list = new ArrayList<RecommendPOIBean>();
				if (beans != null)
					Collections.addAll(list, beans);
				// A null or empty result is sent as NO_DATA.
				mHandler.sendMessage(mHandler.obtainMessage(list.isEmpty() ? NO_DATA : SHOW_DATA, request, 0, list));
			}
		});
	}

	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.arg1 != requestFlag || refreshListView == null)
				return;
			loadingBar.setVisibility(View.GONE);
			// NO_DATA clears allList too, so show then displays the no-information view.
			allList.clear();
			if (msg.what == SHOW_DATA)
				allList.addAll((List<RecommendPOIBean>) msg.obj);
			show();
		}
	};

	/** Filters and sorts the loaded rows into the list. */
	private void show() {
		List<RecommendPOIBean> list = new ArrayList<RecommendPOIBean>();
		int min = filterBean.getMinPrice();
		int max = filterBean.getMaxPrice();
		for (RecommendPOIBean bean : allList) {
			if (!keep(bean))
				continue;
			// The price range applies only when max is above 0, and rows with no positive price
			// always pass; with min 50 and max 200, price 30 is dropped, while 120 and 0 are kept.
			if (max > 0 && bean.m_nPrice > 0 && (bean.m_nPrice < min || bean.m_nPrice > max))
				continue;
			list.add(bean);
		}
		sortList(list);
		mAdapter.addDatas(list, filterBean, mPoint);
		if (list.isEmpty()) {
			refreshListView.setVisibility(View.GONE);
			firstToolTipTv.setText(R.string.sNoInformation);
			noResultView.setVisibility(View.VISIBLE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
		}
	}

	private void sortList(List<RecommendPOIBean> list) {
		final MPoint center = mPoint;
		Comparator<RecommendPOIBean> comparator = null;
		switch (sortType) {
		case 1:
			comparator = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean l, RecommendPOIBean r) {
					// Ascending m_nCoupon, the smallest value first.
					return l.m_nCoupon - r.m_nCoupon;
				}
			};
			break;
		case 2:
			comparator = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean l, RecommendPOIBean r) {
					return r.m_nPrice - l.m_nPrice;
				}
			};
			break;
		case 3:
			comparator = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean l, RecommendPOIBean r) {
					return l.m_nPrice - r.m_nPrice;
				}
			};
			break;
		case 4:
		// Sorts 4 and 5 both put the highest m_fRank first.
		case 5:
			comparator = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean l, RecommendPOIBean r) {
					return Float.compare(r.m_fRank, l.m_fRank);
				}
			};
			break;
		case 6:
			// With no centre, the nearby sort keeps the loaded order.
			if (center != null)
				comparator = new Comparator<RecommendPOIBean>() {
					public int compare(RecommendPOIBean l, RecommendPOIBean r) {
						return Double.compare(dist(l, center), dist(r, center));
					}
				};
			break;
		case 7:
			comparator = new Comparator<RecommendPOIBean>() {
				public int compare(RecommendPOIBean l, RecommendPOIBean r) {
					// Null titles sort as empty strings, so they come first.
					String a = l.m_strTitle == null ? "" : l.m_strTitle;
					String b = r.m_strTitle == null ? "" : r.m_strTitle;
					return a.compareToIgnoreCase(b);
				}
			};
			break;
		default:
			break;
		}
		// Sort 0 and any unknown type keep the order the map data gave.
		if (comparator != null)
			Collections.sort(list, comparator);
	}

	private static double dist(RecommendPOIBean bean, MPoint center) {
		double dx = bean.m_fPtX - center.x;
		double dy = bean.m_fPtY - center.y;
		return dx * dx + dy * dy;
	}

	public void sort(int sortType) {
		this.sortType = sortType;
		if (isLoad)
			show();
	}

	public void filter(FilterConditionBean bean) {
		if (bean == null)
			return;
		filterBean = bean;
		if (bean.getmPoint() != null)
			mPoint = bean.getmPoint();
		if (isLoad)
			show();
	}

	/** Loads again now when in view, else when the page comes into view. */
	public void resetData() {
		if (!isLoad)
			return;
		// Out of view, only needReset is set; checkResetGetData does the load when the page shows.
		if (getUserVisibleHint())
			loadData();
		else
			needReset = true;
	}

	/** Called when the page comes into view. */
	public void checkResetGetData() {
		if (isLoad && needReset)
			loadData();
	}

	/** The local-name setting changed: the names are read again. */
	public void changeLocal() {
		// Only marks the page; the names are read on the next checkResetGetData.
		needReset = true;
	}

	/** Centres on the map's current position and loads again. */
	public void flushData() {
		mPoint = CTopWnd.GetPosition();
		if (filterBean != null)
			filterBean.setmPoint(mPoint);
		resetData();
	}
}
