package com.synoria.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.logics.MapLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One tab of a category list (restaurants, attractions, shops, camping): the recommended POIs of
 * one type from the map data, 20 at a time, sorted, filtered by stars and centred on the filter's
 * point. Sort types: 0 default, 1 promotion, 4 quality, 5 rank, 6 nearby, 7 alphabetical.
 * Subclasses give the type and the row adapter.
 */
public abstract class PoiListFragment extends FilterListFragment {
	private static final int PAGE = 20;
	private static final int SHOW_DATA = 1;
	private static final int SHOW_MORE_DATA = 2;
	private static final int NO_DATA = 3;
	private static final int NO_MORE_DATA = 4;

	protected MPoint mPoint;
	protected int sortType = 0;
	/** The list the adapter shows; the adapters fill it in place. */
	protected final List<RecommendPOIBean> shownList = new ArrayList<RecommendPOIBean>();
	protected BaseAdapter mAdapter;

	private ListView refreshableView;
	private TextView secondToolTipTv;
	private View footerView;
	private boolean isLoad;
	private boolean isLoadingMore = true;
	private boolean isScrollBottom;
	private int begin = 0;
	private float range;
	/** Bumped by each reset; an answer of an older load is dropped. */
	private int requestFlag;
	/** Nearby rows beyond the shown page, handed out on paging. */
	private final List<RecommendPOIBean> cacheList = new ArrayList<RecommendPOIBean>();

	/** The recommended POI type this tab lists. */
	protected abstract int getPoiType();

	/** The name shown with the rows. */
	protected abstract String getTypeName();

	/** The row adapter over shownList. */
	protected abstract BaseAdapter createAdapter(List<RecommendPOIBean> list, ScrollToLastCallback callback,
			ListView listView);

	/** Puts rows into the adapter: replacing the shown ones, or after them. */
	protected abstract void showDatas(List<RecommendPOIBean> list, boolean isMore);

	/** Keeps the rows the filter lets through; by default those with a chosen star level. */
	protected List<RecommendPOIBean> filterList(List<RecommendPOIBean> list) {
		List<Integer> stars = filterBean == null ? null : filterBean.getSelectStar();
		if (stars == null || stars.isEmpty())
			return list;
		List<RecommendPOIBean> result = new ArrayList<RecommendPOIBean>();
		for (RecommendPOIBean bean : list) {
			if (stars.contains(bean.m_nStarCuisine))
				result.add(bean);
		}
		return result;
	}

	private final ScrollToLastCallback scrollCallback = new ScrollToLastCallback() {
		@Override
		public void onScrollToLast(Integer pos) {
			if (!isLoadingMore && !isScrollBottom) {
				isLoadingMore = true;
				setFooterText(mActivity.getString(R.string.loading));
				loadPage(requestFlag, true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		refreshableView = refreshListView.getRefreshableView();
		secondToolTipTv = (TextView) view.findViewById(com.synoria.trip.R.id.second_tooltip_tv);
		footerView = inflater.inflate(com.synoria.trip.R.layout.list_footer_view, null);
		footerView.setOnClickListener(null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		readFilter();
		if (!isLoad && getUserVisibleHint())
			initData();
	}

	/** Only the tab in view loads; the others load when they come into view. */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isLoad && isVisibleToUser && isVisible())
			initData();
	}

	private void initData() {
		mPoint = filterBean.getmPoint();
		mAdapter = createAdapter(shownList, scrollCallback, refreshableView);
		refreshListView.setAdapter(mAdapter);
		isLoad = true;
		loadPage(requestFlag, false);
	}

	private void setFooterText(String text) {
		if (refreshableView.getFooterViewsCount() == 0)
			refreshableView.addFooterView(footerView);
		TextView tv = (TextView) footerView.findViewById(com.synoria.trip.R.id.more_text);
		if (tv != null && text != null)
			tv.setText(text);
	}

	/** Engine sort code of a sort type. */
	private int engineSort() {
		switch (sortType) {
		case 4:
			return 3;
		case 5:
			return 2;
		case 7:
			return 4;
		default:
			return 1;
		}
	}

	/**
	 * Loads the first page or the next one on the map thread. Pages whose rows the filter drops
	 * all are skipped until rows come or the data ends.
	 */
	private void loadPage(final int request, final boolean isMore) {
		synchronized (cacheList) {
			if (isMore && Constant.isNearbyKindSort(sortType) && !cacheList.isEmpty()) {
				List<RecommendPOIBean> page = new ArrayList<RecommendPOIBean>();
				while (!cacheList.isEmpty() && page.size() < PAGE)
					page.add(cacheList.remove(0));
				post(SHOW_MORE_DATA, request, page);
				return;
			}
		}
		final int type = getPoiType();
		final MPoint point = mPoint;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean retried = false;
				while (request == requestFlag) {
					RecommendPOIBean[] beans;
					if (Constant.isNearbyKindSort(sortType) && point != null) {
						if (isMore && range >= 50) {
							beans = null;
						} else {
							float lastRange = range;
							beans = CTopWnd.GetRecommendPOIsByType(type, point.x, point.y, range);
							range = CTopWnd.GetLastNearbySearchRange();
							if (retried && range <= lastRange)
								beans = null;
						}
					} else {
						int adminId = filterBean.getSelectAdmin() == null ? 1 : filterBean.getSelectAdmin().m_nAdminId;
						beans = CTopWnd.GetRecommendPOIsByTypeSorted(type, engineSort(), begin, begin + PAGE, adminId);
						if (beans != null)
							begin += beans.length;
					}
					if (beans == null || beans.length == 0) {
						post(isMore ? NO_MORE_DATA : NO_DATA, request, null);
						return;
					}
					List<RecommendPOIBean> rows = new ArrayList<RecommendPOIBean>();
					Collections.addAll(rows, beans);
					rows = filterList(rows);
					if (rows.isEmpty()) {
						retried = true;
						continue;
					}
					if (Constant.isNearbyKindSort(sortType) && rows.size() > PAGE) {
						synchronized (cacheList) {
							cacheList.addAll(rows.subList(PAGE, rows.size()));
						}
						rows = new ArrayList<RecommendPOIBean>(rows.subList(0, PAGE));
					}
					if (sortType == 1) {
						// Promotion: the biggest discount first (coupon 100 is none).
						Collections.sort(rows, new Comparator<RecommendPOIBean>() {
							@Override
							public int compare(RecommendPOIBean l, RecommendPOIBean r) {
								return l.m_nCoupon - r.m_nCoupon;
							}
						});
					}
					post(isMore ? SHOW_MORE_DATA : SHOW_DATA, request, rows);
					return;
				}
			}
		});
	}

	private void post(int what, int request, Object obj) {
		Message msg = mHandler.obtainMessage(what, request, 0, obj);
		mHandler.sendMessage(msg);
	}

	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.arg1 != requestFlag || mActivity == null || refreshListView == null)
				return;
			loadingBar.setVisibility(View.GONE);
			switch (msg.what) {
			case SHOW_DATA:
			case SHOW_MORE_DATA:
				isLoadingMore = false;
				refreshListView.setVisibility(View.VISIBLE);
				noResultView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.GONE);
				if (refreshableView.getFooterViewsCount() > 0)
					refreshableView.removeFooterView(footerView);
				showDatas((List<RecommendPOIBean>) msg.obj, msg.what == SHOW_MORE_DATA);
				break;
			case NO_DATA:
				isScrollBottom = true;
				refreshListView.setVisibility(View.GONE);
				firstToolTipTv.setText(R.string.sNoSearchResult);
				secondToolTipTv.setText(R.string.sTryAnotherPOI);
				noResultView.setVisibility(View.VISIBLE);
				break;
			case NO_MORE_DATA:
				isScrollBottom = true;
				setFooterText(mActivity.getString(R.string.sNoMoreData));
				break;
			default:
				break;
			}
		}
	};

	/** Uses the new filter; a changed centre, admin area, price range or star choice reloads. */
	public void filter(FilterConditionBean bean) {
		if (bean == null)
			return;
		boolean changed = filterBean == null || bean.isCenterChange() || bean != filterBean
				|| !equalsList(bean.getSelectStar(), filterBean.getSelectStar())
				|| bean.getMinPrice() != filterBean.getMinPrice() || bean.getMaxPrice() != filterBean.getMaxPrice();
		filterBean = bean;
		mPoint = bean.getmPoint();
		if (changed)
			resetData();
	}

	private static boolean equalsList(List<Integer> a, List<Integer> b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Loads again from the first page; before the first load there is nothing to reset. */
	public void resetData() {
		if (!isLoad)
			return;
		requestFlag++;
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				begin = 0;
				range = 0;
				synchronized (cacheList) {
					cacheList.clear();
				}
			}
		});
		isScrollBottom = false;
		isLoadingMore = true;
		loadingBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
		refreshListView.setVisibility(View.GONE);
		if (refreshableView.getFooterViewsCount() > 0)
			refreshableView.removeFooterView(footerView);
		mPoint = filterBean.getmPoint();
		loadPage(requestFlag, false);
	}

	public void sort(int sortType) {
		this.sortType = sortType;
		resetData();
	}

	/** Lists by distance around the filter's centre. */
	public void setNearBy(FilterConditionBean bean) {
		if (bean != null)
			filterBean = bean;
		sortType = 6;
		resetData();
	}

	/** Shows the listed POIs on the map. */
	public void jumpToMap() {
		MapLogic.showRecommendedPoiOnMap(new ArrayList<RecommendPOIBean>(shownList), mActivity, getPoiType(),
				Constant.isNearbyKindSort(sortType));
	}

	/** Centres the list on the map's current position and loads again. */
	public void flushData() {
		mPoint = CTopWnd.GetPosition();
		if (filterBean != null)
			filterBean.setmPoint(mPoint);
		resetData();
	}
}
