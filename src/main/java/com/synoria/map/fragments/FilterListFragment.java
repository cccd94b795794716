package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.utils.R;
import com.pulltorefresh.library.PullToRefreshBase;
import com.pulltorefresh.library.PullToRefreshListView;
import com.synoria.map.bean.FilterConditionBean;

/**
 * A tab of recommended places (fragment_ticket_view) under a filter: its list, loading sign,
 * no-result and load-failed views. A tap on the load-failed view loads again.
 */
public abstract class FilterListFragment extends Fragment implements View.OnClickListener {
	protected Activity mActivity;
	protected FilterConditionBean filterBean;
	protected PullToRefreshListView refreshListView;
	protected View noResultView;
	protected View loadFailView;
	protected TextView firstToolTipTv;
	protected ProgressBar loadingBar;

	/** Loads the tab again. */
	public abstract void resetData();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.synoria.trip.R.layout.fragment_ticket_view, container, false);
		refreshListView = (PullToRefreshListView) view.findViewById(com.synoria.trip.R.id.refresh_list_view);
		refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		noResultView = view.findViewById(R.id.no_result_view);
		firstToolTipTv = (TextView) view.findViewById(R.id.first_tooltip_tv);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_img);
		loadFailView = view.findViewById(com.synoria.trip.R.id.layout_fail);
		loadFailView.setOnClickListener(this);
		return view;
	}

	/** Takes the filter handed in the arguments when none is set yet; an empty one when none came. */
	protected void readFilter() {
		Bundle bundle = getArguments();
		if (bundle != null && filterBean == null)
			filterBean = (FilterConditionBean) bundle.getSerializable("filterBean");
		if (filterBean == null)
			filterBean = new FilterConditionBean();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.synoria.trip.R.id.layout_fail)
			resetData();
	}
}
