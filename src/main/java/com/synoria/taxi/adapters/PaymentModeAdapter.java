/*
 * Lists payment modes in plain one-line rows. Each row's text is built by getShowString, which
 * PaymentModeSelectAdapter also uses for its rows.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.taxi.bean.DefaultPaymentModeBean;

import java.util.List;

/**
 * The payment modes bound by the user, one row each: the mode's name and, for accounts and cards,
 * the shown part of their number.
 */
public class PaymentModeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<DefaultPaymentModeBean> datas;

    public PaymentModeAdapter(Context context, List<DefaultPaymentModeBean> datas) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** "Balance 12.5", "Alipay", "Visa card   **** 1234"... */
    static String getShowString(Context context, DefaultPaymentModeBean bean) {
        // The balance is read from PaymentOperDb for the bean's user on every call, so a redraw
        // shows a changed balance.
        if (bean.getStyle() == PaymentOperDb.STYLE_BALANCE) {
            return context.getString(com.common.utils.R.string.sBalance) + "   " + PaymentOperDb.getInstance().getBalance(bean.getUserId());
        }
        String name = context.getString(bean.getStyleString());
        // Styles 3 and 4, which getStyleString names Alipay and WeChat Pay, show the name alone,
        // as do modes without an account number.
        if (bean.getStyle() == 3 || bean.getStyle() == 4 || bean.getNumberDisplay() == null) {
            return name;
        }
        return name + "   " + bean.getNumberDisplay();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and then recycled; only the text is reset on each call.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getShowString(mContext, datas.get(position)));
        return convertView;
    }
}
