/*
 * Single-choice list of payment modes with a check box on each row. selectPos holds the checked
 * row. A tap on an enabled row moves the check there, redraws the list and passes the position to
 * the ClickCallBack. Row text comes from PaymentModeAdapter.getShowString.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.db.PaymentOperDb;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.trip.R;

import java.util.List;

/**
 * The payment modes to pay with; the current one is checked. A tap reports the row, except on the
 * balance row when the balance may not be chosen (it is then shown disabled).
 */
public class PaymentModeSelectAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<DefaultPaymentModeBean> datas;
    private int selectPos;
    private ClickCallBack callBack;
    /**
     * When false, the balance row is greyed out and ignores taps.
     */
    private boolean isBalanceClickable;

    public PaymentModeSelectAdapter(Context context, List<DefaultPaymentModeBean> datas, int selectPos,
                                    ClickCallBack callBack, boolean isBalanceClickable) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        this.datas = datas;
        this.selectPos = selectPos;
        this.callBack = callBack;
        this.isBalanceClickable = isBalanceClickable;
    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_list_view_item, null);
        }
        DefaultPaymentModeBean bean = datas.get(position);
        // Every row except balance is enabled; the balance row is enabled only when
        // isBalanceClickable is true.
        boolean enabled = isBalanceClickable || bean.getStyle() != PaymentOperDb.STYLE_BALANCE;
        TextView nameTv = (TextView) convertView.findViewById(R.id.name);
        nameTv.setText(PaymentModeAdapter.getShowString(mContext, bean));
        nameTv.setEnabled(enabled);
        ((CheckBox) convertView.findViewById(R.id.check_box)).setChecked(position == selectPos);
        View itemLayout = convertView.findViewById(R.id.item_layout);
        // The listener is set or cleared on every bind, because a recycled view may still carry
        // another row's listener.
        itemLayout.setOnClickListener(!enabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectPos changes before the callback runs, so the tapped row is the checked one
                // on the next draw.
                selectPos = position;
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.onCallBack(position);
                }
            }
        });
        return convertView;
    }
}
