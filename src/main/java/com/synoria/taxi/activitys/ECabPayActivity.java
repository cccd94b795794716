/*
 * Shows the payment screen for an eCab ride and settles its fare by WeChat, Alipay or cash.
 * onCreate reads the ride bean from the launching intent, shows its fare, then queries the ride
 * again and overwrites fare, state, order id and car and driver fields on that same bean. Each
 * payment option builds its request from the bean through getOrderBean. A completed WeChat or
 * Alipay payment leads to submitOrder, which marks the ride PREPAYED and passes the bean to
 * ECabReceiveOrderInfoActivity. A successful cash request marks it PAYED and opens
 * ECabOrderDetailActivity, so the one shared bean carries the ride's state along every path.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.logic.OrderLogic;
import com.synoria.trip.R;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.NoDoubleClickUtils;
import com.synoria.utils.PayUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ECabPayActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "!!ECabPayActivity";
    private Context mContext;
    /**
     * When true, getOrderBean puts 0.01 instead of the ride fare into both the total and the
     * receipt amounts of the outer request and of its single entry.
     */
    private boolean bTest = false; //是否测试

    private TextView payAmount;
    private TextView currencyText;
    private View weChatPay;//微信支付
    private View aliPay; // 支付宝支付
    /**
     * submitOrder makes this visible and hides both payment views whenever submission fails, so
     * the user can retry the submission without choosing a payment method again.
     */
    private View submitBtn; //提交订单

    //启动支付和等待接单信息(ECabReceiveOrderInfoActivity界面)用的是同一个bean
    private ECabOrderBean eCabOrderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecab__pay);
        mContext = this;
        // Must run before the fare is formatted below, because eCabOrderBean is only assigned
        // inside getIntentData.
        getIntentData();
        TextView title = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
        title.setText(mContext.getString(com.common.utils.R.string.sPayment));
        weChatPay = findViewById(R.id.wechatpay);
        weChatPay.setOnClickListener(this);
        aliPay = findViewById(R.id.alipay);
        aliPay.setOnClickListener(this);
        findViewById(R.id.in_cash_btn).setOnClickListener(ECabPayActivity.this);
        findViewById(R.id.cancel_order_text).setOnClickListener(this);

        payAmount = (TextView) findViewById(R.id.enter_pay);
        currencyText = (TextView) findViewById(R.id.currency_text);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        // Shows the fare as it came in the intent; the ride query below replaces it with the
        // server's value once that answers.
        String amountText= Tools.operFloat(eCabOrderBean.getFareAmount(), "0", 1);
        payAmount.setText(amountText);

        if(eCabOrderBean !=null) {
            //查询eCab订单，获取真正的费用和订单状态
            HttpServicesImp.getInstance().queryECabRide(eCabOrderBean.getUserId(), eCabOrderBean.getRideReference(), new HttpServicesImp.HttpRequestCallBack() {
                @Override
                public void onSuccess(String result, boolean bSupportServices) {
                    if(bSupportServices){

                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            JSONObject rideObj=jsonObject.optJSONObject("ride");
                            String state=rideObj.optString("state");
                            // The raw server state is translated by OrderLogic before it is stored
                            // on the bean.
                            String eCabOrderState=  OrderLogic.getECabOrderState(state);
                            String carBrand=rideObj.optString("carBrand");
                            String carColor=rideObj.optString("carColor");
                            String carId=rideObj.optString("carID");
                            String driverPhote=rideObj.optString("driverPhone");
                            String driverId=rideObj.optString("driverId");
                            String fareAmount=rideObj.optString("fareAmount");
                            String currency=rideObj.optString("currency");
                            // This oid becomes the id of the single entry that getOrderBean sends,
                            // so a payment started before this answer arrives carries whatever oid
                            // the intent held.
                            long oid=rideObj.optLong("oid");
                            eCabOrderBean.setOid(oid);
                            eCabOrderBean.setCurrency(currency);
                            eCabOrderBean.setFareAmount(fareAmount);
                            eCabOrderBean.seteCabOrderState(eCabOrderState);
                            eCabOrderBean.setCarBrand(carBrand);
                            eCabOrderBean.setCarColor(carColor);
                            eCabOrderBean.setCarId(carId);
                            eCabOrderBean.setDriverPhone(driverPhote);
                            eCabOrderBean.setDriverId(driverId);
                            // Formatted again after setFareAmount so the amount on screen matches
                            // the fare that getOrderBean will charge.
                            String amountText = Tools.operFloat(eCabOrderBean.getFareAmount(), "0", 1);
                            payAmount.setText(amountText);

                        } catch (JSONException e) {
                            // Only the parse at the top of the try block can throw, so a malformed
                            // body changes no field on the bean.
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });

        }

    }
    //获取是intent数据
    public void getIntentData(){
       // The same "eCabOrderBean" key is used when this activity hands the bean on to the next
       // screens.
       eCabOrderBean=(ECabOrderBean) getIntent().getSerializableExtra("eCabOrderBean");

    }


    /**
     * Builds the payment request from the shared bean: an outer bean and a one-entry list, both in
     * CNY, both typed "Ecab", with total equal to receipt. For a fare of "35.5" both objects carry
     * 35.5 as total and receipt, or 0.01 in test mode. The entry carries the ride's oid, and the
     * outer bean carries the logged-in user id from SettingUtil.
     */
    public NewOrderInfoBean getOrderBean(){
        long userId = SettingUtil.getInstance().getUserId();
        NewOrderInfoBean wxOrderInfoBean = new NewOrderInfoBean();
        wxOrderInfoBean.setCurrency("CNY");//目前只支持人名币
        if(!bTest) {
            wxOrderInfoBean.setReceiptAmount(eCabOrderBean.getFareAmount());
            wxOrderInfoBean.setTotalAmount(eCabOrderBean.getFareAmount());
        }else{
            wxOrderInfoBean.setReceiptAmount("0.01");
            wxOrderInfoBean.setTotalAmount("0.01");
        }
        List<NewOrderBean> orderList = new LinkedList<NewOrderBean>();
        NewOrderBean orderBean = new NewOrderBean();
        orderBean.setCurrency("CNY");//目前只支持人名币
        if(!bTest) {
            orderBean.setTotalAmount(eCabOrderBean.getFareAmount());
            orderBean.setReceiptAmount(eCabOrderBean.getFareAmount());
        }else{
            orderBean.setTotalAmount("0.01");
            orderBean.setReceiptAmount("0.01");
        }
        orderBean.setId(eCabOrderBean.getOid());
        orderBean.setOrderType("Ecab");
        orderList.add(orderBean);

        wxOrderInfoBean.setList(orderList);
        wxOrderInfoBean.setUserId(userId);
        wxOrderInfoBean.setOrderType("Ecab");
        return wxOrderInfoBean;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.cancel_order_text:
                // Cancelling is handed to OrderLogic along with the current bean.
                OrderLogic.cancelECalOrder(this,eCabOrderBean);

                break;
            case R.id.wechatpay://微信支付-有限车打车
                // Only the WeChat path is guarded against double taps; the Alipay and cash paths
                // start a request on every tap.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                    NewOrderInfoBean orderBean = getOrderBean();
                    // Pay type 4 selects WeChat here, while Alipay below passes 3. The dialog is
                    // dismissed first in every case. Result 1 reports that WeChat is missing,
                    // result 3 counts as paid and submits the order, and any other value shows the
                    // general failure toast.
                    PayUtils.pay(mContext,4,orderBean,new PayUtils.PayCallBack() {
                        @Override
                        public void payResult(int payType, int result) {
                            DialogShowLogic.dimissDialog();
                            Log.i(TAG, "payResult: WeChat-->"+result);
                            if(result==1){
                                Tools.showToast(com.common.utils.R.string.sNoWechat);
                            }else if(result==3){//微信支付完成,那么就提交订单.
                                submitOrder();
                            }else{
                                Tools.showToast(com.common.utils.R.string.sPaymentFail);
                            }
                        }
                    });

                }
                break;
            case R.id.alipay://支付宝支付-有限车打车

                final NewOrderInfoBean alipayBean = getOrderBean();
                DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                PayUtils.pay(mContext,3,alipayBean,new PayUtils.PayCallBack() {
                    @Override
                    public void payResult(int payType, int result) {
                        DialogShowLogic.dimissDialog();
                        Log.i(TAG, "payResult: AliPay-->"+result);

                        // Alipay treats only result 3 as paid; every other value, including 1,
                        // shows the general failure toast.
                        if (result == 3) {
                            submitOrder();
                        } else {
                            Tools.showToast(com.common.utils.R.string.sPaymentFail);
                        }
                    }
                });
                break;

            case R.id.in_cash_btn:
                DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
                final NewOrderInfoBean cashBean = getOrderBean();
                    // Sends the same request bean that the online payments use; a response code of
                    // "00" counts as paid.
                    HttpServicesImp.getInstance().payEcabByCash(cashBean, new HttpServicesImp.HttpRequestCallBack() {
                        @Override
                        public void onSuccess(String s, boolean bSupportServices) {
                            DialogShowLogic.dimissDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String code = jsonObject.optString("code");
                                if (code.equals("00")) {
                                    Intent mIntent=new Intent(ECabPayActivity.this, ECabOrderDetailActivity.class);
                                    // PAYED is set before the bean goes into the intent, so the
                                    // detail screen receives the new state. finish then removes
                                    // this screen from the back stack.
                                    eCabOrderBean.seteCabOrderState("PAYED");
                                    mIntent.putExtra("eCabOrderBean",eCabOrderBean);
                                    mContext.startActivity(mIntent);
                                    finish();

                                } else {
                                    Tools.showToast(com.common.utils.R.string.sPaymentFail);

                                }
                            } catch (JSONException e) {
                                // An unparseable response shows the same failure toast as a code
                                // other than "00".
                                Tools.showToast(com.common.utils.R.string.sPaymentFail);
                                e.printStackTrace();

                            }

                            // Logged after either branch, including after finish has been called.
                            Log.i(TAG, "onSuccess Cash:-->" + s);

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            DialogShowLogic.dimissDialog();
                            Tools.showToast(com.common.utils.R.string.sPaymentFail);
                            Log.i(TAG, "onFailure: cash:-->" + s);

                        }
                    });
                break;
            case R.id.submit_btn://提交到网络
                // Resubmits the already paid order without starting a new payment.
                submitOrder();
                break;

            default:
                break;

        }
    }

    /**
     * 封装提交订单的逻辑
     */
    public void submitOrder(){
        DialogShowLogic.showDialog(mContext, mContext.getString(com.common.utils.R.string.sProcessing), true);
        // On a supported success, copies orderID, rideReference and rideReferencePartner from the
        // response into the bean, marks it PREPAYED, opens the waiting screen with it and closes
        // this one.
        HttpServicesImp.getInstance().prePayECabRideSucceed(eCabOrderBean,new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String responseInfo, boolean bSupportServices) {
                DialogShowLogic.dimissDialog();
                if(bSupportServices){
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(responseInfo);
                        String orderId = jsonObj.optString("orderID");
                        eCabOrderBean.setOrderID(orderId);
                        eCabOrderBean.setRideReference(jsonObj.optString("rideReference"));
                        eCabOrderBean.setRideReferencePartner(jsonObj.optString("rideReferencePartner"));
                        eCabOrderBean.seteCabOrderState("PREPAYED");
                        Intent intent = new Intent(mContext, ECabReceiveOrderInfoActivity.class);
                        intent.putExtra("eCabOrderBean", eCabOrderBean);
                        mContext.startActivity(intent);
                        finish();

                    } catch (JSONException e) {
                        Tools.showToast(mContext.getString(com.common.utils.R.string.sAlertSubmitOrderFail));
                        e.printStackTrace();
                        // Every failure path here, whether a parse error, an unsupported service
                        // or a network failure, switches the screen to the submit button only, so
                        // a retry submits again instead of paying again.
                        weChatPay.setVisibility(View.INVISIBLE);
                        aliPay.setVisibility(View.INVISIBLE);
                        submitBtn.setVisibility(View.VISIBLE);

                    }

                }else{
                    Tools.showToast(mContext.getString(com.common.utils.R.string.sAlertSubmitOrderFail));
                    weChatPay.setVisibility(View.INVISIBLE);
                    aliPay.setVisibility(View.INVISIBLE);
                    submitBtn.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(mContext.getString(com.common.utils.R.string.sAlertSubmitOrderFail));
                weChatPay.setVisibility(View.INVISIBLE);
                aliPay.setVisibility(View.INVISIBLE);
                submitBtn.setVisibility(View.VISIBLE);

            }
        } );

    }

    /**
     * Sets the ride's state to PAYED on the server, keyed by rideReferencePartner, and does
     * nothing when no bean was passed in.
     */
    public void eCabPay(){
        if(eCabOrderBean != null) {
            String orderID = eCabOrderBean.getRideReferencePartner();
            HttpServicesImp.getInstance().changeEcabOrderState(orderID, "PAYED", new HttpServicesImp.HttpRequestCallBack() {

                @Override
                public void onSuccess(String s, boolean bSupportService) {
                    //Toast付款成功
                    Tools.showToast(com.common.utils.R.string.sPaySuccessfully);
                    // Closes the screen on any successful response, without checking
                    // bSupportService.
                    finish();

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    //支付失败

                    Tools.showToast("Pay Failed");


                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
