package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.DbUtilDao;
import com.synoria.map.adapters.SearchHistoryAdapter;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BaseSearchItem;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The places searched or opened before, newest first. Reloaded whenever the page is shown.
 */
public class HistoryFragment extends Fragment {
	private Activity mActivity;
	private ListView listView;
	private TextView emptyView;
	private SearchHistoryAdapter mAdapter;
	private boolean isViewCreated;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_fragment_list, container, false);
		listView = (ListView) view.findViewById(R.id.map_list);
		emptyView = (TextView) view.findViewById(R.id.map_list_empty);
		EditText searchEdit = (EditText) mActivity.findViewById(com.common.utils.R.id.search_edit);
		mAdapter = new SearchHistoryAdapter(mActivity, new ArrayList<BaseSearchItem>(), searchEdit,
				DateUtils.isDayNight());
		listView.setAdapter(mAdapter);
		isViewCreated = true;
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isViewCreated = false;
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
								return Long.compare(r.getRecordTime(), l.getRecordTime());
							}
						});
						list.addAll(records);
					}
				} catch (Exception e) {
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
			if (!isViewCreated)
				return;
			List<BaseSearchItem> list = (List<BaseSearchItem>) msg.obj;
			mAdapter.setData(list);
			if (list.isEmpty()) {
				emptyView.setText(com.common.utils.R.string.sNoResult);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	};
}
