package com.synoria.map.fragments;

/**
 * The user's hotel (Expedia) orders.
 */
public class HotelOrderFragment extends AllOrderFragment {
	@Override
	protected String getOrderType() {
		return "Expedia";
	}
}
