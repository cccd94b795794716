/*
 * Shows stored search history, newest first. The adapter is built once in onCreateView with an
 * empty list, the activity's search box and the day/night flag; each onResume posts a task to
 * zorroHandler that reads every AdressHistoryRecordBean from the database, sorts them and sends
 * the list to mHandler, which sets it on the adapter and shows the no-result text when it is
 * empty.
 */
package com.synoria.map.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.synoria.db.DbUtilDao;
import com.synoria.map.adapters.SearchHistoryAdapter;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BaseSearchItem;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The places searched or opened before, newest first. Reloaded whenever the page is shown.
 */
public class HistoryFragment extends ListPageFragment {
	private SearchHistoryAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The search box is looked up in the hosting activity, not in this fragment's view.
		EditText searchEdit = (EditText) mActivity.findViewById(com.common.utils.R.id.search_edit);
		mAdapter = new SearchHistoryAdapter(mActivity, new ArrayList<BaseSearchItem>(), searchEdit,
				DateUtils.isDayNight());
		listView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		SynoriaApplication.zorroHandler.post(new Runnable() {
			@Override
			public void run() {
				List<BaseSearchItem> list = new ArrayList<BaseSearchItem>();
				try {
					List<AdressHistoryRecordBean> records = DbUtilDao.getDb().findAll(AdressHistoryRecordBean.class);
					if (records != null) {
						Collections.sort(records, new Comparator<AdressHistoryRecordBean>() {
							@Override
							public int compare(AdressHistoryRecordBean l, AdressHistoryRecordBean r) {
								// r before l sorts by descending time: times 100, 300, 200 come
								// out 300, 200, 100.
								return Long.compare(r.getRecordTime(), l.getRecordTime());
							}
						});
						list.addAll(records);
					}
				} catch (Exception e) {
					// A database error is only logged; the empty list is still sent so the
					// no-result text appears.
					e.printStackTrace();
				}
				mHandler.sendMessage(mHandler.obtainMessage(1, list));
			}
		});
	}

	private final Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Skips results that arrive after the view is destroyed.
			if (getView() == null)
				return;
			List<BaseSearchItem> list = (List<BaseSearchItem>) msg.obj;
			mAdapter.setData(list);
			showEmpty(list.isEmpty() ? com.common.utils.R.string.sNoResult : 0);
		}
	};
}
