/*
 * Runs a search on every edit of the text field and shows hits in one of two ways. In the summary
 * path, CTopWnd searches each category on zorroHandler and the rows come back through mHandler.
 * The list then shows a heading row (viewType 1) followed by at most three hits per category. In
 * the fragment path, a RecommendSearchFragment is given the keyword, one category and the filter,
 * and fragmentSearchFinish hides the loading view. searchFlag ties each summary result to the edit
 * that started it, so older results are dropped. Back first returns from a category list to the
 * summary before leaving.
 */
package com.synoria.map;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.adapters.CommonSearchAdapter;
import com.synoria.map.bean.FilterConditionBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.fragments.BaseFragmentActivity;
import com.synoria.map.fragments.RecommendSearchFragment;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the recommended places by name. searchMode 1 (from home) searches every category of
 * "categoryList" and shows the first three hits of each under a heading whose tap lists them
 * all; searchMode 2 (from a list screen) lists the hits of "category" at once, with "filter".
 * Categories: 1 travel books, 3 hotels, 4 restaurants, 5 attractions, 6 shops, 8 trips.
 */
public class RecomendSearchActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Hits shown per category in the summary; the rest are reached through that category's
	 * heading.
	 */
	private static final int SHOWN_PER_CATEGORY = 3;
	private static final int SHOW_RESULT = 1;

	private EditText searchEdit;
	private View clearBtn;
	private ListView listView;
	private View fragmentContainer;
	private TextView noResultTv;
	private View loadingView;
	private int searchMode;
	private int category;
	/**
	 * Categories searched in the summary; falls back to the single category extra when
	 * categoryList is absent or empty.
	 */
	private List<Integer> categoryList = new ArrayList<Integer>();
	private FilterConditionBean filterBean;
	private final List<RecommendPOIBean> resultList = new ArrayList<RecommendPOIBean>();
	private CommonSearchAdapter commonAdapter;
	private RecommendSearchFragment searchFragment;
	private int fragmentCategory;
	/**
	 * Increased by every search call; a summary result is used only if it carries the current
	 * value.
	 */
	private int searchFlag;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recomend_search);
		searchMode = getIntent().getIntExtra("searchMode", 1);
		category = getIntent().getIntExtra("category", 0);
		List<Integer> list = (List<Integer>) getIntent().getSerializableExtra("categoryList");
		if (list != null)
			categoryList.addAll(list);
		if (categoryList.isEmpty() && category != 0)
			categoryList.add(category);
		filterBean = (FilterConditionBean) getIntent().getSerializableExtra("filter");
		if (filterBean == null)
			filterBean = new FilterConditionBean();

		searchEdit = (EditText) findViewById(R.id.map_rec_search_edit);
		clearBtn = findViewById(R.id.map_rec_clear);
		listView = (ListView) findViewById(R.id.map_rec_list);
		fragmentContainer = findViewById(R.id.map_rec_fragment);
		noResultTv = (TextView) findViewById(R.id.map_rec_no_result);
		loadingView = findViewById(R.id.map_rec_loading);
		findViewById(R.id.btnBack).setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		commonAdapter = new CommonSearchAdapter(this, resultList);
		listView.setAdapter(commonAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openResult(position);
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including clearing the field, triggers a search with the trimmed
				// text.
				search(s.toString().trim());
			}
		});
		Tools.showSoftInput(searchEdit, this);
	}

	private void search(final String key) {
		clearBtn.setVisibility(key.length() > 0 ? View.VISIBLE : View.GONE);
		noResultTv.setVisibility(View.GONE);
		// Increased even for an empty key, so clearing the field also cancels a summary search
		// still running.
		final int flag = ++searchFlag;
		if (key.length() == 0) {
			loadingView.setVisibility(View.GONE);
			resultList.clear();
			commonAdapter.notifiData(key);
			if (searchFragment != null)
				searchFragment.clearData();
			return;
		}
		// searchMode 2 skips the summary and hands every key to the fragment for the fixed
		// category.
		if (searchMode == 2) {
			showFragmentData(category);
			return;
		}
		// While a category list is open in mode 1, typing refreshes that list instead of the
		// summary.
		if (fragmentContainer.getVisibility() == View.VISIBLE) {
			searchFragment.initData(key, fragmentCategory, false);
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
		// A copy, so later changes to categoryList do not affect the worker loop.
		final List<Integer> categories = new ArrayList<Integer>(categoryList);
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				// Any earlier native search is stopped before the new one starts.
				CTopWnd.StopSearch();
				List<RecommendPOIBean> rows = new ArrayList<RecommendPOIBean>();
				for (int cat : categories) {
					// A newer edit has started, so this search gives up without posting anything.
					if (flag != searchFlag)
						return;
					RecommendPOIBean[] found = CTopWnd.SearchRecommendPOIsByCategory(cat, key);
					if (found == null || found.length == 0)
						continue;
					RecommendPOIBean title = new RecommendPOIBean();
					title.viewType = 1;
					title.m_OrigPoitype = cat;
					// searchResult on the heading is 0 when the category has more hits than are
					// shown, else the hit count. For example, 5 hits give 0 and three rows; 2 hits
					// give 2 and two rows.
					title.searchResult = found.length > SHOWN_PER_CATEGORY ? 0 : found.length;
					rows.add(title);
					for (int i = 0; i < found.length && i < SHOWN_PER_CATEGORY; i++)
						rows.add(found[i]);
				}
				// arg1 carries the flag so handleMessage can drop the results of an older edit.
				mHandler.sendMessage(mHandler.obtainMessage(SHOW_RESULT, flag, 0, new Object[] { key, rows }));
			}
		});
	}

	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Only the latest search is shown; a search overtaken by an empty key or by a fragment
			// search is also dropped here.
			if (msg.what != SHOW_RESULT || msg.arg1 != searchFlag)
				return;
			Object[] data = (Object[]) msg.obj;
			List<RecommendPOIBean> rows = (List<RecommendPOIBean>) data[1];
			loadingView.setVisibility(View.GONE);
			resultList.clear();
			resultList.addAll(rows);
			commonAdapter.notifiData((String) data[0]);
			if (rows.isEmpty()) {
				noResultTv.setText(com.common.utils.R.string.sNoSearchResult);
				noResultTv.setVisibility(View.VISIBLE);
			}
		}
	};

	/** A hit of the summary list: shown on the map with the other hits of its category. */
	private void openResult(int position) {
		// Headings and positions out of range do nothing.
		if (position < 0 || position >= resultList.size() || resultList.get(position).viewType == 1)
			return;
		RecommendPOIBean bean = resultList.get(position);
		List<RecommendPOIBean> sameCategory = new ArrayList<RecommendPOIBean>();
		// Walks back to the nearest heading and forward to the next one, collecting the tapped
		// row's category in list order. For example, rows H1, a, b, H2, c with a tap on b give [a,
		// b].
		for (int i = position; i >= 0 && resultList.get(i).viewType != 1; i--)
			sameCategory.add(0, resultList.get(i));
		for (int i = position + 1; i < resultList.size() && resultList.get(i).viewType != 1; i++)
			sameCategory.add(resultList.get(i));
		InfoBarItem item = PoiLogic.getInstance().recommendPOI2InfoBar(bean, filterBean, "", false);
		List<InfoBarItem> items = PoiLogic.getInstance().recommendPOI2InfoBarList(sameCategory, filterBean, "", false);
		// indexOf gives the tapped hit's place within that group, 1 in the example above.
		SearchLogic.getInstance().clickItemIntentLogic(this, items, item, 1, sameCategory.indexOf(bean));
	}

	/**
	 * Lists every hit of one category (a heading of the summary, or the category of searchMode 2).
	 */
	public void showFragmentData(int category) {
		String key = searchEdit.getText().toString().trim();
		// The same category reuses the fragment and reruns it with the current key; another
		// category replaces it with a new fragment.
		if (searchFragment != null && fragmentCategory == category) {
			searchFragment.initData(key, category, false);
		} else {
			fragmentCategory = category;
			searchFragment = new RecommendSearchFragment();
			Bundle bundle = new Bundle();
			bundle.putString("keyWord", key);
			bundle.putInt("category", category);
			bundle.putSerializable("filterBean", filterBean);
			searchFragment.setArguments(bundle);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.map_rec_fragment, searchFragment);
			// commitAllowingStateLoss lets the switch happen even after the activity state has
			// been saved.
			transaction.commitAllowingStateLoss();
		}
		listView.setVisibility(View.GONE);
		noResultTv.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.VISIBLE);
	}

	/** The category list finished its search. */
	public void fragmentSearchFinish() {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnBack) {
			onBackPressed();
		} else if (id == R.id.map_rec_clear) {
			searchEdit.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		// In mode 1, an open category list is closed and the summary is rebuilt for the current
		// text instead of leaving.
		if (searchMode == 1 && fragmentContainer.getVisibility() == View.VISIBLE) {
			fragmentContainer.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			search(searchEdit.getText().toString().trim());
			return;
		}
		Tools.hideKeyBoard(this);
		super.onBackPressed();
	}
}
