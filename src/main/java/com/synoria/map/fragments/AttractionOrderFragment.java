package com.synoria.map.fragments;

/**
 * The user's attraction and tour (Viator) orders.
 */
public class AttractionOrderFragment extends AllOrderFragment {
	@Override
	protected String getOrderType() {
		return "Viator";
	}
}
