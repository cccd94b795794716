/*
 * Fills each row of a product's price list from a ProductDetail in the shared two-line row: the
 * title shows the size description, and the subtitle shows the display price, a markdown and the
 * count.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.taxi.bean.ProductDetail;
import com.synoria.trip.R;
import com.synoria.utils.Tools;

/**
 * Rows of a product's prices by specification: specification, price, discount and stock.
 */
public class ProductMultiPriceSpecAdapter extends BaseListAdapter<ProductDetail> {
	private final Context context;

	public ProductMultiPriceSpecAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated, and a recycled row is rewritten in full below.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false);
		// Discount is the percentage of the price kept, and only 1 to 99 adds a markdown: 80 gives
		// "  -20%", while 0 or 100 add nothing.
		ProductDetail detail = getItem(position);
		((TextView) convertView.findViewById(R.id.map_item_title)).setText(detail.getSize_desc());
		((TextView) convertView.findViewById(R.id.map_item_sub)).setText(Tools.getDisplayPrice(detail.getPrice())
				+ (detail.getDiscount() > 0 && detail.getDiscount() < 100 ? "  -" + (100 - detail.getDiscount()) + "%" : "")
				+ "  " + detail.getCount());
		return convertView;
	}
}
