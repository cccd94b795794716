package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.db.CartOperDb;
import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * The user's shopping cart: rooms and tours put aside to book, each checked out from its row.
 * Reloaded whenever the page is shown.
 */
public class CartFragment extends Fragment {
	private Activity mActivity;
	private ListView listView;
	private TextView emptyView;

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
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		List<CartBean> list = CartOperDb.getInstance().getCartList();
		listView.setAdapter(new CartAdapter(mActivity, list));
		if (list.isEmpty()) {
			emptyView.setText(com.common.utils.R.string.sNoResult);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
}
