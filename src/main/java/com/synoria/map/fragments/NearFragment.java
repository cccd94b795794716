/*
 * Lists the search results of one POI type around the search centre, narrowed to one brand when
 * brandId is positive, and opens a tapped place on the map together with the whole list.
 * onActivityCreated calls resetDate, which runs loadItems and keep on the zorroHandler thread and
 * sends the kept items to mHandler, which refills nearbyList and the adapter. The setters take
 * effect on the next resetDate. A request counter makes each answer of an older lookup get
 * dropped. Subclasses can override loadItems and keep to change what is searched and listed.
 */
package com.synoria.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.adapters.SearchNearbyAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The places of one POI type (and brand, if set) around the search centre. A tap opens the
 * place with the list on the map.
 */
public class NearFragment extends ListPageFragment implements AdapterView.OnItemClickListener {
	private static final int SHOW = 1;
	protected int poiType;
	protected Integer brandId;
	protected String categoryName;
	/**
	 * Final, so the adapter always holds the same list object, and handleMessage refills it in
	 * place.
	 */
	protected final List<SearchResultItem> nearbyList = new ArrayList<SearchResultItem>();
	private SearchNearbyAdapter mAdapter;
	/**
	 * Counts lookups; each answer carries the count its lookup started with.
	 */
	private int requestFlag;

	public void setPoiType(int poiType) {
		this.poiType = poiType;
	}

	public void setBrandId(Integer brandId) {
		this.brandId = brandId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/** The places listed now. */
	public List<SearchResultItem> getNearbyList() {
		return nearbyList;
	}

	/** The places of this page, asked on the map thread. */
	protected SearchResultItem[] loadItems() {
		return CTopWnd.Search("", false, false, poiType);
	}

	/** Whether a found place is listed. */
	protected boolean keep(SearchResultItem item) {
		// A null or non-positive brandId lists every place; with brandId 7, only items whose
		// m_brandtype is 7 are kept.
		return brandId == null || brandId <= 0 || item.m_brandtype == brandId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mAdapter = new SearchNearbyAdapter(mActivity, nearbyList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		resetDate();
	}

	/** Looks the places up again, e.g. after the local-name setting changed. */
	public void resetDate() {
		// Before the view exists there are no loading or empty views to show.
		if (getView() == null)
			return;
		// Captured for the answer, so handleMessage can tell whether a newer lookup followed.
		final int request = ++requestFlag;
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				SearchResultItem[] items = loadItems();
				List<SearchResultItem> list = new ArrayList<SearchResultItem>();
				if (items != null) {
					for (SearchResultItem item : items) {
						if (item != null && keep(item))
							list.add(item);
					}
				}
				mHandler.sendMessage(mHandler.obtainMessage(SHOW, request, 0, list));
			}
		});
	}

	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Drops the answer of a lookup that a later resetDate superseded, or one that comes
			// after the view is gone.
			if (msg.arg1 != requestFlag || getView() == null)
				return;
			nearbyList.clear();
			nearbyList.addAll((List<SearchResultItem>) msg.obj);
			mAdapter.setData(nearbyList);
			loadingView.setVisibility(View.GONE);
			if (nearbyList.isEmpty())
				showEmpty(com.common.utils.R.string.sNoResult);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions outside the listed places.
		if (position < 0 || position >= nearbyList.size())
			return;
		// The map gets the whole list, trimmed by getTrimList, as info bar items, plus the tapped
		// place and its position in nearbyList.
		List<SearchResultItem> trimList = SearchLogic.getInstance().getTrimList(nearbyList);
		List<InfoBarItem> infoList = PoiLogic.getInstance().searchResult2InforbarList(trimList, 0L,
				categoryName == null ? "" : categoryName);
		InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(nearbyList.get(position), 0L,
				categoryName == null ? "" : categoryName);
		SearchLogic.getInstance().clickItemIntentLogic(mActivity, infoList, item, 1, position);
	}
}
