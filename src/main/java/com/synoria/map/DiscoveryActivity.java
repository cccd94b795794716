/*
 * Shows a user's discovered places in a list and pulls more from the server whenever the list is
 * scrolled to its end. onCreate seeds the shared list with the intent's items, derives the page
 * counter and end flag from their count, and picks one of two adapters. Both adapters get loadMore
 * as their scroll-to-last callback. loadMore asks for page + 1, appends what comes back, and
 * updates page, isEnd and the empty label. isLoading keeps requests one at a time.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.map.adapters.DiscoveryAdapter;
import com.synoria.map.adapters.ReviewBoobuzAdapter;
import com.synoria.map.bean.DiscoveryBean;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Every place a user ("userId") discovered and reviewed, continuing the first ones ("list");
 * more come 20 at a time as the list is scrolled. "isBoobuz" shows them as the user's reviews.
 */
public class DiscoveryActivity extends BaseActivity {
	/**
	 * Page length sent to the server; it is also used to tell a full page from the last one.
	 */
	private static final int PAGE_SIZE = 20;
	private long userId;
	private final List<DiscoveryBean> list = new ArrayList<DiscoveryBean>();
	private BaseAdapter adapter;
	private TextView emptyTv;
	/**
	 * Number of pages already in list; the next request asks for page + 1.
	 */
	private int page;
	/**
	 * Set while a request is out, so scroll callbacks arriving meanwhile start no second request.
	 */
	private boolean isLoading;
	/**
	 * True once a short or empty page came back; loadMore then does nothing.
	 */
	private boolean isEnd;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		SetTitleText(com.common.utils.R.string.sPlaces);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyTv = (TextView) findViewById(R.id.map_list_empty);
		userId = getIntent().getLongExtra("userId", 0);
		List<DiscoveryBean> first = (List<DiscoveryBean>) getIntent().getSerializableExtra("list");
		if (first != null) {
			for (DiscoveryBean bean : first) {
				// Only items of view type 0 are kept from the given list; the others are dropped.
				if (bean.getViewType() == 0)
					list.add(bean);
			}
		}
		// Rounds up: 20 items give page 1, 21 give 2 and 0 give 0, so the next request continues
		// after what is already shown.
		page = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		// A count that is not a multiple of 20 means the last page was short: 40 items leave isEnd
		// false, 45 set it true. An empty list leaves it false, so the first load below can run.
		isEnd = list.size() % PAGE_SIZE != 0;
		ListView listView = (ListView) findViewById(R.id.map_list);
		ScrollToLastCallback more = new ScrollToLastCallback() {
			@Override
			public void onScrollToLast(Integer pos) {
				loadMore();
			}
		};
		if (getIntent().getBooleanExtra("isBoobuz", false)) {
			ReviewBoobuzAdapter reviewAdapter = new ReviewBoobuzAdapter(this, list);
			reviewAdapter.setListView(listView);
			reviewAdapter.setCallback(more);
			adapter = reviewAdapter;
		} else {
			DiscoveryAdapter discoveryAdapter = new DiscoveryAdapter(this, list);
			discoveryAdapter.setUserId(userId);
			discoveryAdapter.setListView(listView);
			discoveryAdapter.setCallback(more);
			adapter = discoveryAdapter;
		}
		listView.setAdapter(adapter);
		// Nothing was handed over, so the first page is fetched at once instead of waiting for a
		// scroll.
		if (list.isEmpty())
			loadMore();
	}

	private void loadMore() {
		// userId is 0 when the extra is missing, and no request is made then.
		if (isLoading || isEnd || userId == 0)
			return;
		isLoading = true;
		HttpServicesImp.getInstance().discoverNewFriends(userId, "1", "101,102,103,105", page + 1, PAGE_SIZE,
				new HttpServicesImp.HttpRequestCallBack2() {
					@Override
					public void onSuccess(String result, boolean isSuccess) {
						// Cleared first, so the next scroll can load again whether or not the
						// parsing below succeeds.
						isLoading = false;
						List<DiscoveryBean> more = null;
						try {
							// The body goes through CTopWnd.RevertJSONPhotoSequence before it is
							// parsed; the items are read from its "info" array.
							JSONArray array = new JSONObject(CTopWnd.RevertJSONPhotoSequence(result)).optJSONArray("info");
							if (array != null)
								more = new Gson().fromJson(array.toString(), new TypeToken<List<DiscoveryBean>>() {
								}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// An unparsable body, a missing array and an empty array all end paging.
						if (more == null || more.isEmpty()) {
							isEnd = true;
						} else {
							page++;
							list.addAll(more);
							// A page shorter than 20 is the last one; for example, 7 new items set
							// isEnd.
							isEnd = more.size() < PAGE_SIZE;
							adapter.notifyDataSetChanged();
						}
						showEmpty();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request leaves page and isEnd unchanged, so the next scroll to
						// the end asks for the same page again.
						isLoading = false;
						showEmpty();
					}
				});
	}

	private void showEmpty() {
		if (list.isEmpty()) {
			emptyTv.setText(com.common.utils.R.string.sNoInformation);
			emptyTv.setVisibility(View.VISIBLE);
		} else {
			emptyTv.setVisibility(View.GONE);
		}
	}
}
