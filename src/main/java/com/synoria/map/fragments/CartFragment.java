package com.synoria.map.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.trip.R;
import com.synoria.utils.CartUtils;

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
		final List<CartBean> list = CartUtils.getCartList();
		final CartAdapter adapter = new CartAdapter(mActivity, list);
		// a count set on a row is kept; a row set to 0 (or deleted) leaves the cart
		adapter.setOnCountChangedListener(new CartAdapter.OnCountChangedListener() {
			@Override
			public void countChange(CartBean cartBean, int count, boolean bAdd) {
				CartUtils.changeCount(cartBean, count);
				adapter.notifyDataSetChanged();
				showEmpty(list.isEmpty());
			}
		});
		listView.setAdapter(adapter);
		showEmpty(list.isEmpty());
	}

	private void showEmpty(boolean empty) {
		if (empty) {
			emptyView.setText(com.common.utils.R.string.sNoResult);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
}
