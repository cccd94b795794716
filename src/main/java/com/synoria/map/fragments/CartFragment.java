package com.synoria.map.fragments;

import com.synoria.map.adapters.CartAdapter;
import com.synoria.map.bean.CartBean;
import com.synoria.utils.CartUtils;

import java.util.List;

/**
 * The user's shopping cart: rooms and tours put aside to book, each checked out from its row.
 * Reloaded whenever the page is shown.
 */
public class CartFragment extends ListPageFragment {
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
		showEmpty(empty ? com.common.utils.R.string.sNoResult : 0);
	}
}
