/*
 * Fills the shared order-info layout from an OrderBean passed in the intent, choosing its state
 * text and its last line by pageCode. Each field goes through show, which reveals a view only for
 * non-empty text, so unset fields stay as the layout defines them. On paid pages the action button
 * opens CancelOrderActivity with the same order, flagged as a complaint.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.UnitConvert;

/**
 * Receipt of a finished taxi order. pageCode: 1 paid in the app, 2 paid in cash, 3 cancelled (with
 * the reason). A paid order can be complained about.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    private OrderBean orderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.trip.R.layout.taxi_order_info);
        orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        // A missing pageCode counts as 1, paid in the app.
        int pageCode = getIntent().getIntExtra("pageCode", 1);
        SetTitleText(R.string.sOrderInfor);
        if (orderBean == null) {
            finish();
            return;
        }
        // Example: pageCode 3 gives the cancelled text, 2 payment received, and 1 or any other
        // value paid successfully.
        show(com.synoria.trip.R.id.info_state, getString(pageCode == 3 ? R.string.sCanceled
                : pageCode == 2 ? R.string.sPaymentReceived : R.string.sPaySuccessfully));
        show(com.synoria.trip.R.id.info_from, CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));
        show(com.synoria.trip.R.id.info_to, CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
        // A time of zero or less is treated as unset and is not shown.
        if (orderBean.getTime() > 0) {
            show(com.synoria.trip.R.id.info_time, DateUtils.longToStr(orderBean.getTime(), DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE));
        }
        if (pageCode == 3) {
            // Cancelled orders show the reason in place of a price and get no complaint button.
            show(com.synoria.trip.R.id.info_extra, orderBean.getCancleReason());
        } else {
            show(com.synoria.trip.R.id.info_price, UnitConvert.getShowPriceWithUnit(orderBean.getPrice(), orderBean.getCurrency(), true, true));
            TextView complain = (TextView) findViewById(com.synoria.trip.R.id.info_action);
            complain.setText(R.string.sComplain);
            complain.setVisibility(View.VISIBLE);
            complain.setOnClickListener(this);
        }
    }

    private void show(int viewId, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView tv = (TextView) findViewById(viewId);
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, CancelOrderActivity.class);
        intent.putExtra("orderBean", orderBean);
        // isCom set to true is what sets this launch apart from a plain cancel request for the
        // same order.
        intent.putExtra("isCom", true);
        startActivity(intent);
    }
}
