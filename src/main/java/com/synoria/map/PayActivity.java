/*
 * Pays for a list of orders passed in the Intent and, after a successful payment, requests a
 * reservation for each order. getIntentData combines the order amounts for display, collects the
 * order ids and builds the NewOrderInfoBean that is sent to PayUtils.pay. initView shows the
 * combined price. Each of the two payment buttons calls PayUtils.pay with its own type code, and a
 * result of 3 starts one reservation request per id.
 */
package com.synoria.map;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Amounts of all passed orders combined through Tools.operFloat, shown in initView.
     */
    private float totalPrice = 0;
    /**
     * Taken from the last order in the list and sent with every reservation request.
     */
    String orderType;
    /**
     * Ids of all passed orders, in list order, used for the reservations after payment.
     */
    private final List<Long> idList = new ArrayList<Long>();
    private NewOrderInfoBean orderInfoBean;
    private String currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // getIntentData must run before initView, which reads totalPrice and orderInfoBean.
        getIntentData();
        initView();
        initData();
    }

    private void getIntentData() {
        // The list extra is used without a null check, so the Intent must carry it; an empty list
        // leaves the price at 0 and currency and orderType null.
        List<NewOrderBean> mList = (List<NewOrderBean>) getIntent().getSerializableExtra("list");
        for (int i = 0; i < mList.size(); i++) {
            NewOrderBean newOrderBean = mList.get(i);
            // Float.parseFloat throws NumberFormatException if an amount is not numeric text.
            totalPrice = Tools.operFloat(totalPrice, Float.parseFloat(newOrderBean.getTotalAmount()), 1);
            newOrderBean.setTotalAmount("0.01");
            // currency is overwritten for each order, so the last order's currency labels the
            // whole payment.
            currency = newOrderBean.getCurrency();
            orderType = newOrderBean.getOrderType();
            idList.add(Long.valueOf(newOrderBean.getId()));
        }
        orderInfoBean = new NewOrderInfoBean();
        orderInfoBean.setCurrency(currency);
        orderInfoBean.setList(mList);
        orderInfoBean.setReceiptAmount("0.01");
        orderInfoBean.setOrderType("Expedia");
        orderInfoBean.setTotalAmount("0.01");
        orderInfoBean.setUserId(SettingUtil.getInstance().getUserId());
    }

    private void initView() {
        findViewById(R.id.textview_ali).setOnClickListener(this);
        findViewById(R.id.textview_wechat).setOnClickListener(this);
        ((TextView) findViewById(com.common.utils.R.id.top_bar_title)).setText(com.common.utils.R.string.sPayment);
        TextView tv = (TextView) findViewById(R.id.textview_price_des);
        // The currency string is mapped through UnitConvert before the total is formatted.
        tv.setText(UnitConvert.getShowPriceWithUnit(totalPrice, UnitConvert.getCurrencyByStr(orderInfoBean.getCurrency()), true, true));
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textview_wechat:
                // Type code 4 here and 3 for the other button select the payment kind passed to
                // PayUtils; both use the bean built in getIntentData.
                PayUtils.pay(this, 4, orderInfoBean, new PayUtils.PayCallBack() {
                    @Override
                    public void payResult(int payType, int result) {
                        Debuglog.i("sddsd", payType + "," + result);
                        // Only result 3 leads to reservations; any other result does nothing. One
                        // request goes out per id without waiting for the others, and each failure
                        // shows its own toast.
                        if (result == 3) {
                            for (int i = 0; i < idList.size(); i++) {
                                HttpServicesImp.getInstance().reservExpediaHotel("" + idList.get(i), orderType, new HttpServicesImp.HttpRequestCallBack() {

                                    @Override
                                    public void onSuccess(String result, boolean isSuccess) {

                                    }

                                    @Override
                                    public void onFailure(HttpException arg0, String result) {
                                        Debuglog.i("sddsd", result);
                                        Tools.showToast(R.string.sAlertSubmitOrderFail);
                                    }
                                });
                            }

                        }
                    }
                });
                break;
            case R.id.textview_ali:
                PayUtils.pay(this, 3, orderInfoBean, new PayUtils.PayCallBack() {
                    @Override
                    public void payResult(int payType, int result) {
                        // Same handling as the other button: result 3 sends a reservation for
                        // every collected id.
                        if (result == 3) {
                            for (int i = 0; i < idList.size(); i++) {
                                HttpServicesImp.getInstance().reservExpediaHotel("" + idList.get(i), orderType, new HttpServicesImp.HttpRequestCallBack() {

                                    @Override
                                    public void onSuccess(String result, boolean isSuccess) {

                                    }

                                    @Override
                                    public void onFailure(HttpException arg0, String result) {
                                        Debuglog.i("sddsd", result);
                                        Tools.showToast(R.string.sAlertSubmitOrderFail);
                                    }
                                });
                            }

                        }
                    }
                });
                break;
        }
    }

}
