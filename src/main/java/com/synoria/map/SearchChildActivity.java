/*
 * Fetches the house numbers of one street and lists them; tapping one opens it through the search
 * logic. onCreate builds the list and posts ComplementarySearch to
 * SynoriaApplication.zorroHandler. The answer comes back as a message to mHandler, which fills the
 * list shared with the adapter. onItemClick reads that same list, so it only acts on rows the last
 * message delivered.
 */
package com.synoria.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.map.adapters.SearchResultsAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The house numbers of a street found by a search ("SearchResultItem" at result "position";
 * "showTag" 1 for plain numbers, 2 for named blocks). A number opens on the map.
 */
public class SearchChildActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The same list object is given to the adapter and passed to setData, so it is cleared and
	 * refilled in place, never replaced.
	 */
	private final List<SearchResultItem> results = new ArrayList<SearchResultItem>();
	private SearchResultsAdapter adapter;
	private TextView emptyTv;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		final SearchResultItem street = (SearchResultItem) getIntent().getSerializableExtra("SearchResultItem");
		// Index of the street among the results it came from; it is passed to ComplementarySearch.
		// A missing extra gives 0.
		final int position = getIntent().getIntExtra("position", 0);
		SetTitleText(street == null || street.m_strResultText == null ? "" : street.m_strResultText);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyTv = (TextView) findViewById(R.id.map_list_empty);
		loadingView = findViewById(R.id.map_list_loading);
		ListView listView = (ListView) findViewById(R.id.map_list);
		adapter = new SearchResultsAdapter(this, results, DateUtils.isDayNight());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadingView.setVisibility(View.VISIBLE);
		// The short name is preferred, with the full result text as the fallback, and "" when
		// there is no street. For example, a street with only m_strResultText set is searched by
		// that text.
		final String key = street == null ? "" : (street.m_strSimpleName != null ? street.m_strSimpleName : street.m_strResultText);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				SearchResultItem[] found = CTopWnd.ComplementarySearch(key == null ? "" : key, false, position,
						SynoriaApplication.currState == 0);
				// A null search result becomes an empty list, so handleMessage always receives a
				// list and shows the empty text instead of failing.
				mHandler.sendMessage(mHandler.obtainMessage(0, found == null ? new ArrayList<SearchResultItem>()
						: new ArrayList<SearchResultItem>(Arrays.asList(found))));
			}
		});
	}

	/**
	 * Created with no Looper argument while the activity is being built, so handleMessage runs on
	 * the main thread and may touch views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			loadingView.setVisibility(View.GONE);
			results.clear();
			results.addAll((List<SearchResultItem>) msg.obj);
			adapter.setData(results);
			if (results.isEmpty()) {
				emptyTv.setText(com.common.utils.R.string.sNoSearchResult);
				emptyTv.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against taps on rows outside the current results, for example a header row or a
		// click that arrives before the list is refilled.
		if (position < 0 || position >= results.size())
			return;
		SearchResultItem result = results.get(position);
		SearchLogic.getInstance().saveHistoryItem(result);
		List<InfoBarItem> items = new ArrayList<InfoBarItem>();
		// The chosen result is wrapped as a single InfoBarItem in a one-item list, which is handed
		// on together with that same item.
		InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(result, 0L, "");
		items.add(item);
		SearchLogic.getInstance().clickItemIntentLogic(this, items, item, 1, -1);
	}
}
