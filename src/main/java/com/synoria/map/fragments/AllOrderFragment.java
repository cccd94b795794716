/*
 * Lists the logged-in user's orders from the server a page at a time, for the source that
 * getOrderType returns, and opens the matching detail screen when a row is tapped. Each onResume
 * reloads page 1; when the adapter reports a scroll to the last row, the next page is requested
 * unless a request is pending or the end was reached. A reply's "orders" array is parsed with
 * Gson; page 1 replaces the shown data, while a later page is put after the entries of orderList
 * and the joined list handed to the adapter.
 */
package com.synoria.map.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.AttractionOrderDetailActivity;
import com.synoria.map.HotelOrderDetailActivity;
import com.synoria.map.adapters.OrderAdapter;
import com.synoria.map.bean.MyOrderBean;
import com.synoria.taxi.activitys.ECabOrderDetailActivity;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders of every source, newest first, 20 a page; a tap opens the order.
 */
public class AllOrderFragment extends ListPageFragment implements AdapterView.OnItemClickListener {
	/**
	 * Rows asked per request; a reply with fewer rows than this is taken as the last page.
	 */
	private static final int PAGE_SIZE = 20;
	private OrderAdapter mAdapter;
	private final List<MyOrderBean> orderList = new ArrayList<MyOrderBean>();
	private int page = 1;
	/**
	 * True while a request is out, so repeated scroll-to-last events send no duplicate requests.
	 */
	private boolean isLoading;
	private boolean isEnd;

	/** The order source listed: "Expedia", "Viator", "Ecab", or "" for all. */
	protected String getOrderType() {
		return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mAdapter = new OrderAdapter(mActivity, orderList);
		mAdapter.setListView(listView);
		mAdapter.setCallback(new ScrollToLastCallback() {
			@Override
			public void onScrollToLast(Integer pos) {
				if (!isLoading && !isEnd)
					loadPage(page + 1);
			}
		});
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared so paging can start again after an earlier short page ended it.
		isEnd = false;
		loadPage(1);
	}

	private void loadPage(final int pageNo) {
		long userId = SettingUtil.getInstance().getUserId();
		// Without a logged-in user (id 0 or less) the login prompt is shown and nothing is
		// fetched.
		if (userId <= 0) {
			showEmpty(com.common.utils.R.string.sFriendLogin);
			return;
		}
		isLoading = true;
		if (pageNo == 1)
			loadingView.setVisibility(View.VISIBLE);
		HttpServicesImp.getInstance().getMyOrders(userId, getOrderType(), pageNo, PAGE_SIZE,
				new HttpServicesImp.HttpRequestCallBack() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						isLoading = false;
						// The reply can arrive after the view is gone; isLoading is reset before
						// this check so paging is not left blocked.
						if (getView() == null)
							return;
						loadingView.setVisibility(View.GONE);
						List<MyOrderBean> list = new ArrayList<MyOrderBean>();
						// When isSuccess is false, list stays empty and the reply is handled as an
						// empty last page.
						if (isSuccess) {
							try {
								JSONArray array = new JSONObject(result).optJSONArray("orders");
								if (array != null) {
									List<MyOrderBean> parsed = new Gson().fromJson(array.toString(),
											new TypeToken<List<MyOrderBean>>() {
											}.getType());
									if (parsed != null)
										list.addAll(parsed);
								}
							} catch (Exception e) {
								// A reply that fails to parse leaves page and isEnd as they were
								// and shows the error text only when nothing is listed.
								e.printStackTrace();
								if (orderList.isEmpty())
									showEmpty(com.common.utils.R.string.sAlertNetError);
								return;
							}
						}
						page = pageNo;
						// Example: 20 rows keep paging open; 7 rows, or 0 from a failed reply, set
						// isEnd.
						isEnd = list.size() < PAGE_SIZE;
						List<MyOrderBean> all = new ArrayList<MyOrderBean>();
						if (pageNo > 1)
							all.addAll(orderList);
						all.addAll(list);
						mAdapter.setData(all);
						if (all.isEmpty())
							showEmpty(com.common.utils.R.string.sNoResult);
						else
							showEmpty(0);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						isLoading = false;
						if (getView() == null)
							return;
						loadingView.setVisibility(View.GONE);
						if (orderList.isEmpty())
							showEmpty(com.common.utils.R.string.sAlertNetError);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 || position >= orderList.size())
			return;
		MyOrderBean bean = orderList.get(position);
		Intent intent;
		if ("Expedia".equals(bean.getType())) {
			intent = new Intent(mActivity, HotelOrderDetailActivity.class);
			intent.putExtra("MyOrderBean", bean);
		} else if ("Viator".equals(bean.getType())) {
			intent = new Intent(mActivity, AttractionOrderDetailActivity.class);
			intent.putExtra("MyOrderBean", bean);
		} else {
			// Any other type, including null, opens the eCab detail with the bean's eCab part.
			intent = new Intent(mActivity, ECabOrderDetailActivity.class);
			intent.putExtra("eCabOrderBean", bean.getECab());
		}
		startActivity(intent);
	}
}
