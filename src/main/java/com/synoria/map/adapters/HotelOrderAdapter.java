/*
 * Shows a list of hotel orders, one row per HotelOrderBean, with the hotel name, an order summary,
 * the price, the booking date, the address, a fixed paid status and a gift amount derived from the
 * price. getView inflates or recycles a row, and ViewHolder.fillView writes the bean into it. The
 * adapter never changes the list.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.map.bean.HotelOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.util.List;

public class HotelOrderAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Protected so subclasses can reach it. A null list gives zero rows, but getItem and getView
     * assume it is non-null.
     */
    protected List<HotelOrderBean> mList;
    public HotelOrderAdapter(Context c,List<HotelOrderBean> list) {
        this.mContext = c;
        this.mList = list;
    }
    public int getCount()
    {
        return mList == null?0:mList.size();
    }

    public Object getItem(int position)
    {
        return mList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // New rows use the attraction-order layout with its address section made visible. The
            // holder keeps the child views in the tag for reuse.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attraction_order,null);
            holder = new ViewHolder();

            holder.contentTv = (TextView) convertView.findViewById(R.id.textview_content);
            holder.titleTv = (TextView) convertView.findViewById(R.id.textview_title);
            holder.statusTv = (TextView) convertView.findViewById(R.id.textview_stutas);
            holder.priceTv = (TextView) convertView.findViewById(R.id.textview_price);
            holder.timeTv = (TextView) convertView.findViewById(R.id.textview_time);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            convertView.findViewById(R.id.layout_address).setVisibility(View.VISIBLE);
            holder.addressTv = (TextView) convertView.findViewById(R.id.textview_address);
            holder.giftTv = (TextView)convertView.findViewById(R.id.textview_boobuz_gift);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fillView(mList.get(position));

        return convertView;
    }

    public class ViewHolder
    {
        public TextView contentTv;
        public TextView titleTv;
        public TextView statusTv;
        public TextView priceTv;
        public TextView addressTv;
        public TextView timeTv;
        public ImageView imageView;
        public TextView giftTv;

        public void fillView(HotelOrderBean bean) {
            contentTv.setText(bean.getSimpleOrderInfo(mContext));
            titleTv.setText(bean.getHotelName());
            // The price uses UnitConvert's current currency, while the gift line below uses the
            // currency from the settings.
            Tools.setPrice(mContext,priceTv,bean.getPrice(), UnitConvert.getCurrentCurrency(),false,true,true);
            timeTv.setText(DateUtils.getTimeStr(bean.getBookingDate(),DateUtils.TIME_FORMAT_ONE));
            // Every row shows the paid status, whatever the bean holds.
            statusTv.setText(com.common.utils.R.string.sPaid);
            addressTv.setText(bean.getAddress());

            // The gift amount comes from Tools.operFloat on the price with 0.13f and mode 3. It is
            // formatted with its unit and inserted into the gift string, and the gift line is
            // always shown.
            String showPriceWithUnit = UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getPrice(),0.13f, 3), SettingUtil.getInstance().getCurrency(), false,true);
            giftTv.setText(String.format(mContext.getString(com.common.utils.R.string.sBoobuzGift),showPriceWithUnit));
            giftTv.setVisibility(View.VISIBLE);
        }

    }
}
