/*
 * Runs a search on the application's shared background handler and posts the result back through
 * mHandler. Message what 1 carries the matching favourites, and what 0 carries the search results
 * copied from an array into a list. Search results fill a list that the adapter shares, while
 * favourites get their own adapter when they arrive and have no click handler. Tapping a search
 * result stores it in history and opens it on the map together with all the results.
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
import com.synoria.db.OperDb;
import com.synoria.map.adapters.FavoriteAdapter;
import com.synoria.map.adapters.SearchResultsAdapter;
import com.synoria.map.bean.FavoriteBean;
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
 * All results of a search ("keyWord") in one category ("category") that the search page only
 * summed up, or ("bFavorite") all favourites matching it. A result opens on the map.
 */
public class MoreSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private final List<SearchResultItem> results = new ArrayList<SearchResultItem>();
	private SearchResultsAdapter resultAdapter;
	private ListView listView;
	private TextView emptyTv;
	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		// A missing keyword becomes "", so neither the title nor the search receives null.
		final String keyWord = getIntent().getStringExtra("keyWord") == null ? "" : getIntent().getStringExtra("keyWord");
		SetTitleText(keyWord);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.map_list);
		emptyTv = (TextView) findViewById(R.id.map_list_empty);
		loadingView = findViewById(R.id.map_list_loading);
		final boolean favorite = getIntent().getBooleanExtra("bFavorite", false);
		// The category is -1 when none is passed.
		final int category = getIntent().getIntExtra("category", -1);
		// Only search mode gets its adapter and click listener here; the favourites adapter is
		// made when the data arrives.
		if (!favorite) {
			resultAdapter = new SearchResultsAdapter(this, results, DateUtils.isDayNight());
			listView.setAdapter(resultAdapter);
			listView.setOnItemClickListener(this);
		}
		loadingView.setVisibility(View.VISIBLE);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				Object data;
				if (favorite) {
					data = OperDb.getInstance().searchFavoriteByKey(keyWord);
				} else {
					// The third argument is true only while currState is 0.
					SearchResultItem[] found = CTopWnd.Search(keyWord, false, SynoriaApplication.currState == 0, category);
					// A null array from the search becomes an empty list, so the handler's addAll
					// never receives null.
					data = found == null ? new ArrayList<SearchResultItem>() : new ArrayList<SearchResultItem>(Arrays.asList(found));
				}
				// The message what tells the handler how to cast obj: 1 means a favourites list, 0
				// means search results.
				mHandler.sendMessage(mHandler.obtainMessage(favorite ? 1 : 0, data));
			}
		});
	}

	/**
	 * Built during field initialisation on the main thread, so this Handler uses the main looper
	 * and handleMessage can touch the views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			loadingView.setVisibility(View.GONE);
			boolean empty;
			if (msg.what == 1) {
				List<FavoriteBean> favorites = (List<FavoriteBean>) msg.obj;
				// A null favourites list counts as empty.
				empty = favorites == null || favorites.isEmpty();
				listView.setAdapter(new FavoriteAdapter(MoreSearchActivity.this, favorites));
			} else {
				results.clear();
				results.addAll((List<SearchResultItem>) msg.obj);
				resultAdapter.setData(results);
				empty = results.isEmpty();
			}
			// The empty text is only ever shown here; nothing hides it again.
			if (empty) {
				emptyTv.setText(com.common.utils.R.string.sNoSearchResult);
				emptyTv.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores any position outside the results list.
		if (position < 0 || position >= results.size())
			return;
		SearchResultItem result = results.get(position);
		SearchLogic.getInstance().saveHistoryItem(result);
		// The whole list passes through getTrimList before conversion; the tapped item is
		// converted separately and passed along with its position.
		List<InfoBarItem> items = PoiLogic.getInstance().searchResult2InforbarList(SearchLogic.getInstance().getTrimList(results), 0L, "");
		InfoBarItem item = PoiLogic.getInstance().searchResult2Inforbar(result, 0L, "");
		SearchLogic.getInstance().clickItemIntentLogic(this, items, item, 1, position);
	}
}
