/*
 * Shows a passenger's sent order, taken from the OrderBean in the Intent, and keeps the screen in
 * step with later events. onCreate fills the labels, wires the cancel button and registers two
 * listeners: a cancel listener through OrderLogic and a broadcast receiver for the price-entered
 * and order-canceled pushes. Both listeners act only on this order's id, and onDestroy removes
 * both. A cancel by hand goes through CancelOrderActivity.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.map.BaseActivity;
import com.synoria.receivers.PushReceiver;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.utils.DateUtils;

/**
 * Shown to the passenger once his order is sent: where from and where to, when, for how many, and
 * whether it waits for a driver, for the pick-up or is on its way. He can cancel it. When the
 * driver enters the trip's price the payment screen opens; a cancellation closes this screen.
 */
public class ReceiveOrderInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Serves as the request code for the cancel screen and as the result code that screen must
     * return for this one to close.
     */
    private static final int REQUEST_CANCEL_ORDER = 501;
    private OrderBean orderBean;
    private PushReceiver pushReceiver;
    private OrderLogic.CancelOrderListener cancelOrderListener = new OrderLogic.CancelOrderListener() {
        @Override
        public void onCancel(Object result) {
            // Null results and other orders' ids are ignored; only this order's id closes the
            // screen.
            if (result != null && (Long) result == orderBean.getOrderId()) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.trip.R.layout.taxi_order_info);
        // Without an order there is nothing to show, so the screen closes at once and no listener
        // is registered.
        orderBean = (OrderBean) getIntent().getSerializableExtra("orderBean");
        if (orderBean == null) {
            finish();
            return;
        }
        SetTitleText(R.string.sOrderInfor);
        // A missing state counts as 0. States from 20 up read as on the way, 10 to 19 as waiting
        // for pick-up, and lower ones as waiting for a response, so 15 shows waiting for pick-up.
        int state = orderBean.getState() == null ? 0 : orderBean.getState();
        show(com.synoria.trip.R.id.info_state, getString(state >= 20 ? R.string.sOnGoing
                : state >= 10 ? R.string.sWaitingForPickup : R.string.sWaitingForResponse));
        show(com.synoria.trip.R.id.info_from, CTopWnd.GetAddressFromDBstr(orderBean.getDepAdd()));
        show(com.synoria.trip.R.id.info_to, CTopWnd.GetAddressFromDBstr(orderBean.getDesAdd()));
        // A time of 0 or below has no booked time and shows the now string.
        show(com.synoria.trip.R.id.info_time, orderBean.getTime() > 0
                ? DateUtils.longToStr(orderBean.getTime(), DateUtils.ZH_TIME_FORMAT_ONE, DateUtils.TIME_FORMAT_ONE)
                : getString(R.string.sNow));
        // An unknown count leaves the line hidden; a count above 1 takes the plural word, so 3
        // gives "3 " and the plural string.
        Integer passengers = orderBean.getPassengerNum();
        if (passengers != null) {
            show(com.synoria.trip.R.id.info_extra, passengers + " " + getString(passengers > 1 ? R.string.sPassengers : R.string.sPassenger));
        }
        TextView cancel = (TextView) findViewById(com.synoria.trip.R.id.info_action);
        cancel.setText(R.string.sCancelOrder);
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(this);
        OrderLogic.addCancelOrderListener(cancelOrderListener);
        pushReceiver = new PushReceiver(new PushReceiver.PushListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                OrderBean pushed = (OrderBean) intent.getSerializableExtra("orderBean");
                if (pushed == null || pushed.getOrderId() != orderBean.getOrderId()) {
                    return;
                }
                // The payment screen gets the pushed order, not the one this screen opened with;
                // finishing afterwards takes this screen off the back stack.
                if ("push.action.driver.input.trip.price".equals(intent.getAction())) {
                    Intent payIntent = new Intent(ReceiveOrderInfoActivity.this, ReadyPayActivity.class);
                    payIntent.putExtra("orderBean", pushed);
                    startActivity(payIntent);
                    finish();
                } else if ("push.action.order.canceled".equals(intent.getAction())) {
                    Intent detail = new Intent(ReceiveOrderInfoActivity.this, OrderDetailActivity.class);
                    detail.putExtra("orderBean", pushed);
                    detail.putExtra("pageCode", 3);
                    startActivity(detail);
                    OrderLogic.notifyCancelOrderChange(pushed.getOrderId());
                }
            }
        });
        IntentFilter filter = new IntentFilter("push.action.driver.input.trip.price");
        filter.addAction("push.action.order.canceled");
        // From API 33 the flag form is used, and RECEIVER_NOT_EXPORTED keeps other apps'
        // broadcasts away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pushReceiver, filter);
        }
    }

    /**
     * Null or empty text leaves the view untouched, so it keeps the visibility the layout gave it.
     */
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
        startActivityForResult(intent, REQUEST_CANCEL_ORDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press on the cancel screen returns RESULT_CANCELED, which keeps the order shown.
        if (requestCode == REQUEST_CANCEL_ORDER && resultCode == REQUEST_CANCEL_ORDER) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        OrderLogic.removeCancelOrderListener(cancelOrderListener);
        // The receiver is null when onCreate returned early, and unregistering a receiver that was
        // never registered would throw.
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
        super.onDestroy();
    }
}
