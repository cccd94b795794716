/*
 * Binds PriceDataBean items to rows showing a localized "buy" label followed by a title taken from
 * the item's extend param, plus the price after a currency sign; BaseListAdapter supplies the
 * items through getItem.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.map.bean.PriceDataBean;
import com.synoria.trip.R;

public class MapPriceAdapter extends BaseListAdapter<PriceDataBean> {

    private Context mContext;
    private LayoutInflater mInflater;

    public MapPriceAdapter(Context c) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A recycled view without a holder tag is inflated again rather than cast, so a null tag
        // cannot cause a failure.
        if (convertView == null || convertView.getTag() == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.map_price_list_item, null);
            holder.priceTitleTv = (TextView) convertView.findViewById(R.id.price_title_tv);
            holder.priceValueTv = (TextView) convertView.findViewById(R.id.price_value_tv);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        PriceDataBean priceDataBean = getItem(position);
        // The second part after splitting on "-" is the title, so "x-Europe" gives "Europe". A
        // value without a hyphen throws an index error, and a null value throws as well.
        String[] list = priceDataBean.getExtendParam().split("-");
        String title = list[1];
        holder.priceTitleTv.setText(mContext.getString(com.common.utils.R.string.sBuy) + title + ":");

        // The price is written exactly as the bean returns it, with no formatting.
        holder.priceValueTv.setText("\uffe5" + priceDataBean.getPrice());
        return convertView;
    }


    class HolderView {
        TextView priceTitleTv;
        TextView priceValueTv;
    }
}
