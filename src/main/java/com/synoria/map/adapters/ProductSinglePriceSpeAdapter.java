package com.synoria.map.adapters;

import android.content.Context;

/**
 * Rows of a product's single price: its specification and price, shown as the rows of prices by
 * specification are.
 */
public class ProductSinglePriceSpeAdapter extends ProductMultiPriceSpecAdapter {

	public ProductSinglePriceSpeAdapter(Context context) {
		super(context);
	}
}
