/*
 * Shows products in two-line rows. The first line is the name; the second is the lowest price
 * among the product's details, found by scanning them on every bind and shown in the current
 * currency.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.UnitConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of the user's own page, one row each: name and lowest price.
 */
public class ProductAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ProductInfoBean> products = new ArrayList<ProductInfoBean>();

    public ProductAdapter(Context context, List<ProductInfoBean> products) {
        inflater = LayoutInflater.from(context);
        setProducts(products);
    }

    public void setProducts(List<ProductInfoBean> products) {
        // A null list becomes empty. The given list is kept, not copied, so later changes to it
        // need notifyDataSetChanged.
        this.products = products == null ? new ArrayList<ProductInfoBean>() : products;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Uses the platform two-line row layout: text1 takes the name and text2 the price.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ProductInfoBean bean = products.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                TextUtils.isEmpty(bean.getProductName()) ? "" : bean.getProductName());
        // -1 means no price found yet, so with no details, or a null list, the price line stays
        // empty.
        float lowest = -1;
        if (bean.getProductDetails() != null) {
            for (ProductDetail detail : bean.getProductDetails()) {
                // The first price is taken as it comes, and any smaller one then replaces it:
                // prices 12, 8.5 and 10 give 8.5.
                if (lowest < 0 || detail.getPrice() < lowest) {
                    lowest = detail.getPrice();
                }
            }
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                lowest < 0 ? "" : UnitConvert.getShowPriceWithUnit(lowest, UnitConvert.getCurrentCurrency(), true, true));
        return convertView;
    }
}
