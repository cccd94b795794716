/*
 * Handles two order flows that go through the server: a driver taking an order and then paying for
 * it, and a passenger submitting a new order. Each flow first shows a progress dialog that cannot
 * be cancelled, and every reply path, whether success, server refusal or network failure,
 * dismisses it and shows a toast. A successful reply updates the stored order through TaxiOperDb
 * before or alongside the caller's optional callback, and that callback is never invoked on
 * failure. A static listener registry lets other code be told of a payment through notifyChange.
 */
package com.synoria.taxi.logic;

import android.content.Context;
import android.content.Intent;

import com.common.utils.R;
import com.synoria.db.BillOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.ReceiveOrderInfoActivity;
import com.synoria.taxi.bean.DriverIncomeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLogic {

    /**
     * Static, so the list is shared by the whole process and a listener stays registered until
     * removed; adding the same listener twice makes it be notified twice, and each remove takes
     * out one occurrence.
     */
    private static List<PaymentListener> paymentListeners =new ArrayList<>();

    public static void addPaymentListener(PaymentListener paymentListener){
        paymentListeners.add(paymentListener);
    }

    public static void removePaymentListener(PaymentListener paymentListener){
        paymentListeners.remove(paymentListener);
    }

    /**
     * Calls onPaySuccess on each registered listener in registration order, passing the object
     * through unchanged; with no listeners nothing happens.
     */
    public static void notifyChange(Object objec){
        if (paymentListeners.size() > 0) {
            for (PaymentListener paymentListener : paymentListeners) {
                paymentListener.onPaySuccess(objec);
            }
        }
    }

    /**
     * Runs two requests in sequence: driverTakeOrder for the order's toUserId with
     * getOrderServerState(10), then payForTakeOrder for the logged-in user with
     * getOrderServerState(12); callback receives only the second request's result.
     */
    public static void driverPayForTakeOrder(Context context, final OrderBean orderBean, final HttpServicesImp.HttpRequestCallBack callback){
        DialogShowLogic.showDialog(context,context.getString(R.string.sProcessing),false);
        HttpServicesImp.getInstance().driverTakeOrder(orderBean.getToUserId(), orderBean.getOrderId(), Tools.getOrderServerState(10), new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {

                if (isSuccess) {
                    // Nested in the first reply so the payment request is sent only after the take
                    // request succeeds.
                    HttpServicesImp.getInstance().payForTakeOrder(SettingUtil.getInstance().getUserId(), orderBean.getOrderId(), Tools.getOrderServerState(12), new HttpServicesImp.HttpRequestCallBack() {

                        @Override
                        public void onSuccess(String result, boolean isSuccess) {
                            if (isSuccess) {
                                // The local state is set to 12 to match the state sent to the
                                // server, and saved before the callback runs so the callback sees
                                // the stored order.
                                orderBean.setState(12);
                                TaxiOperDb.getInstance().saveOrder(orderBean);
                                if (callback != null)
                                    callback.onSuccess(result,true);

                                // Records one expenditure bill entry for the current user,
                                // timestamped now, with value 1.
                                List<DriverIncomeBean> driverIncomeBeans = new LinkedList<>();
                                DriverIncomeBean driverIncomeBean = new DriverIncomeBean();
                                driverIncomeBean.setType(DriverIncomeBean.STYLE_EXPENDITURE);
                                driverIncomeBean.setUserId(SettingUtil.getInstance().getUserId());
                                driverIncomeBean.setCreateTime(System.currentTimeMillis());
                                driverIncomeBean.setValue(1);
                                driverIncomeBeans.add(driverIncomeBean);

                                BillOperDb.getInstance().insertBillInfoByUserId(driverIncomeBeans);

                                orderBean.setState(12);
                                // Deleting by order id and saving again leaves the database with
                                // the state-12 copy of this order.
                                TaxiOperDb.getInstance().delOrder(orderBean.getOrderId());
                                TaxiOperDb.getInstance().saveOrder(orderBean);
                                DialogShowLogic.dimissDialog();
                                Tools.showToast(R.string.sAlertGetOrderSuccess);
                            } else {
                                DialogShowLogic.dimissDialog();
                                // Maps the server return code to a message, for example "96" shows
                                // sAlertMissOrder; any unlisted code gives the generic failure
                                // message.
                                String code = HttpServicesImp.getInstance().getServerRetCode(result);
                                if (code.equals("03"))
                                    Tools.showToast(R.string.sAlertNoRight);
                                else if (code.equals("96"))
                                    Tools.showToast(R.string.sAlertMissOrder);
                                else if (code.equals("04"))
                                    Tools.showToast(R.string.sAlertOrderCanceled);
                                else
                                    Tools.showToast(R.string.sAlertGetOrderFail);
                            }
                        }

                        @Override
                        public void onFailure(HttpException exception, String result) {
                            Tools.showToast(R.string.sSendFail);
                            DialogShowLogic.dimissDialog();
                        }
                    });
                } else {
                    // This mapping differs from the payment step: here "04" shows sAlertMissOrder
                    // and "05" shows sAlertOrderCanceled.
                    String code = HttpServicesImp.getInstance().getServerRetCode(result);
                    int rId = code.equals("03") ? R.string.sAlertNoRight : code.equals("96") ? R.string.sAlertMissOrder :
                            code.equals("04") ? R.string.sAlertMissOrder : code.equals("05") ? R.string.sAlertOrderCanceled : R.string.sAlertGetOrderFail;
                    Tools.showToast(rId);
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sAlertNetError);
            }
        });
    }

    /**
     * On success the callback runs first, then the new id is read from the reply, the order is
     * saved and ReceiveOrderInfoActivity is opened with the order as the "orderBean" extra.
     */
    public static void passengerPayForCreateOrder(final Context context, final OrderBean orderBean, final HttpServicesImp.HttpRequestCallBack callBack){
        DialogShowLogic.showDialog(context,context.getString(R.string.sProcessing),false);
        HttpServicesImp.getInstance().submitOrder(orderBean, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result, boolean isSuccess) {
                if (isSuccess) {
                    if (callBack != null)
                        callBack.onSuccess(result,true);
                    try {
                        // optLong yields 0 when "id" is absent; if the reply is not JSON, the
                        // exception is caught and no save or screen change happens, though the
                        // callback has already run.
                        long orderId = new JSONObject(result).optLong("id");
                        orderBean.setOrderId(orderId);
                        TaxiOperDb.getInstance().saveOrder(orderBean);
                        Intent intent = new Intent(context, ReceiveOrderInfoActivity.class);
                        intent.putExtra("orderBean", orderBean);
                        context.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String code = HttpServicesImp.getInstance().getServerRetCode(result);
                    // Example: code "09" shows sAlertFarTimeRetry, "08" shows
                    // sAlertCloseTimeRetry, and anything else shows sAlertSubmitOrderFail.
                    int rId = code.equals("08") ? R.string.sAlertCloseTimeRetry : code.equals("09") ? R.string.sAlertFarTimeRetry : R.string.sAlertSubmitOrderFail;
                    Tools.showToast(rId);
                }
                // Placed after both branches so the dialog closes whether submission succeeded or
                // was refused.
                DialogShowLogic.dimissDialog();
            }

            @Override
            public void onFailure(HttpException exception, String result) {
                Tools.showToast(R.string.sAlertNetError);
                DialogShowLogic.dimissDialog();
            }
        });
    }

    /**
     * Callback for code registered through addPaymentListener; the argument is whatever was given
     * to notifyChange.
     */
    public interface PaymentListener {
        void onPaySuccess(Object objec);
    }

}
