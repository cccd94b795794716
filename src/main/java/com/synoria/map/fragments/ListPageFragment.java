package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.trip.R;

/**
 * A page that shows one list, with a text in its place when there is nothing to list and a
 * loading sign.
 */
public abstract class ListPageFragment extends Fragment {
	protected Activity mActivity;
	protected ListView listView;
	protected TextView emptyView;
	protected View loadingView;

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
		loadingView = view.findViewById(R.id.map_list_loading);
		return view;
	}

	/** Shows the text in place of the list; 0 shows the list. */
	protected void showEmpty(int textId) {
		if (emptyView == null)
			return;
		if (textId == 0) {
			emptyView.setVisibility(View.GONE);
			return;
		}
		emptyView.setText(textId);
		emptyView.setVisibility(View.VISIBLE);
	}
}
