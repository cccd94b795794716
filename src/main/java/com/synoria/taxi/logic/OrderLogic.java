package com.synoria.taxi.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.common.utils.R;
import com.synoria.CTopWnd;
import com.synoria.db.PaymentOperDb;
import com.synoria.db.TaxiOperDb;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.activitys.NoticePayActivity;
import com.synoria.taxi.activitys.OrderDetailActivity;
import com.synoria.taxi.activitys.ReadyPayActivity;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.PaymentBean;
import com.synoria.taxi.ecabbean.ECabOrderBean;
import com.synoria.taxi.interfaces.OrderBeanListener;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps of a taxi order after it has been taken (arrival, price, payment, complaint) and of the
 * partner cab orders, plus the listeners told when an order is cancelled or its trip has ended.
 * Order states: 12 on the way, 20 on board, 60 price sent, 62 paid in cash, 70 paid in the app,
 * 100/110 cancelled by passenger/driver.
 */
public class OrderLogic {
    public static final int STATE_PRICE_SENT = 60;
    public static final int STATE_PAID_CASH = 62;
    public static final int STATE_PAID = 70;
    /** OrderDetailActivity pages: 1 paid in the app, 2 paid in cash, 3 cancelled. */
    public static final int PAGE_PAID = 1, PAGE_CASH = 2;

    private static List<CancelOrderListener> cancelOrderListeners = new ArrayList<CancelOrderListener>();
    private static List<ArrivedListener> arrivedListeners = new ArrayList<ArrivedListener>();

    public static void addCancelOrderListener(CancelOrderListener listener) {
        cancelOrderListeners.add(listener);
    }

    public static void removeCancelOrderListener(CancelOrderListener listener) {
        cancelOrderListeners.remove(listener);
    }

    /** Tells every listener the id of the cancelled order. */
    public static void notifyCancelOrderChange(long orderId) {
        for (CancelOrderListener listener : new ArrayList<CancelOrderListener>(cancelOrderListeners)) {
            listener.onCancel(orderId);
        }
    }

    public static void addArrivedListener(ArrivedListener listener) {
        arrivedListeners.add(listener);
    }

    public static void removeArrivedListener(ArrivedListener listener) {
        arrivedListeners.remove(listener);
    }

    private static void notifyArrived(Object result) {
        for (ArrivedListener listener : new ArrayList<ArrivedListener>(arrivedListeners)) {
            listener.onArrived(result);
        }
    }

    /**
     * Puts the map back on the given point (mercator x/y), north up when resetAngle, with the given
     * position style, and turns the compass needle back.
     */
    public static void backToDefault(final int posStyle, final float x, final float y, final boolean resetAngle, ImageView compassImg) {
        SynoriaApplication.zorroHandler.post(new Runnable() {
            @Override
            public void run() {
                CTopWnd.SetPosStyle(posStyle);
                CTopWnd.SetPosition(x, y);
                CTopWnd.SetMode(0);
                if (resetAngle) {
                    CTopWnd.SetCompassMode(0);
                    CTopWnd.SetAngle(0);
                }
                CTopWnd.Apply();
            }
        });
        if (resetAngle) {
            Tools.setIconRotate(0, compassImg);
        }
    }

    /**
     * The driver takes a waiting order. Taking costs the driver; unless he asked not to be told
     * again, the payment notice screen opens first and answers with requestCode once paid.
     */
    public static void driverTakeOrder(Activity activity, OrderBean orderBean, int requestCode,
                                       HttpServicesImp.HttpRequestCallBack callBack) {
        if (SettingUtil.getInstance().isShowNoticePay()) {
            DialogShowLogic.dimissDialog();
            Intent intent = new Intent(activity, NoticePayActivity.class);
            intent.putExtra("orderBean", orderBean);
            activity.startActivityForResult(intent, requestCode);
        } else {
            PaymentLogic.driverPayForTakeOrder(activity, orderBean, callBack);
        }
    }

    /** The trip has reached its destination: the driver's clock stops and he enters the price. */
    public static void arrivedDes(Activity activity, OrderBean orderBean) {
        Tools.stopDriverTime();
        Intent intent = new Intent(activity, ReadyPayActivity.class);
        intent.putExtra("orderBean", orderBean);
        activity.startActivity(intent);
        notifyArrived(orderBean.getOrderId());
    }

    /** The driver sends the trip's price to the passenger (the caller shows the progress dialog). */
    public static void driverSendPrice(final Activity activity, PaymentBean paymentBean, final OrderBean orderBean) {
        HttpServicesImp.getInstance().payOrder(paymentBean, null, new DialogCallBack(R.string.sSendFail, R.string.sAlertNetError) {
            @Override
            void done() {
                orderBean.setState(STATE_PRICE_SENT);
                TaxiOperDb.getInstance().updateOrderState(orderBean);
                Tools.showToast(R.string.sSendSuccess);
            }
        });
    }

    /**
     * The passenger pays the trip with his default payment mode (style 1 is the balance, which is
     * then lowered). On success the receipt opens and the calling screen closes.
     */
    public static void passengerStartPay(final Context context, PaymentBean paymentBean, final OrderBean orderBean,
                                         final DefaultPaymentModeBean payMode) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), false);
        paymentBean.setState(Tools.getOrderServerState(STATE_PAID));
        HttpServicesImp.getInstance().payOrder(paymentBean, payMode, new DialogCallBack(R.string.sPaymentFail, R.string.sAlertNetError) {
            @Override
            void done() {
                if (payMode != null && payMode.getStyle() == PaymentOperDb.STYLE_BALANCE) {
                    PaymentOperDb.getInstance().upDateBalance(SettingUtil.getInstance().getUserId(), orderBean.getPrice(), 0);
                }
                orderBean.setState(STATE_PAID);
                TaxiOperDb.getInstance().updateOrderState(orderBean);
                Tools.showToast(R.string.sPaySuccessfully);
                PaymentLogic.notifyChange(orderBean.getOrderId());
                showReceipt(context, orderBean, PAGE_PAID);
            }
        });
    }

    /** The driver confirms he has been paid in cash (the order's state is already 62). */
    public static void payByCrash(final Activity activity, PaymentBean paymentBean, final OrderBean orderBean) {
        DialogShowLogic.showDialog(activity, activity.getString(R.string.sProcessing), false);
        HttpServicesImp.getInstance().payOrder(paymentBean, null, new DialogCallBack(R.string.sAlertOperateFail, R.string.sAlertNetError) {
            @Override
            void done() {
                orderBean.setState(STATE_PAID_CASH);
                TaxiOperDb.getInstance().updateOrderState(orderBean);
                Tools.stopDriverTime();
                PaymentLogic.notifyChange(orderBean.getOrderId());
                showReceipt(activity, orderBean, PAGE_CASH);
            }
        });
    }

    private static void showReceipt(Context context, OrderBean orderBean, int pageCode) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderBean", orderBean);
        intent.putExtra("pageCode", pageCode);
        context.startActivity(intent);
        finishIfActivity(context);
    }

    private static void finishIfActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * The answer to a call made behind the progress dialog: the dialog goes, then done() runs on
     * success, refusedText shows when the server refused and failedText when the call failed.
     */
    private abstract static class DialogCallBack implements HttpServicesImp.HttpRequestCallBack {
        private final int refusedText, failedText;

        DialogCallBack(int refusedText, int failedText) {
            this.refusedText = refusedText;
            this.failedText = failedText;
        }

        abstract void done();

        @Override
        public void onSuccess(String result, boolean isSuccess) {
            DialogShowLogic.dimissDialog();
            if (isSuccess) {
                done();
            } else {
                Tools.showToast(refusedText);
            }
        }

        @Override
        public void onFailure(HttpException exception, String msg) {
            DialogShowLogic.dimissDialog();
            Tools.showToast(failedText);
        }
    }

    /** The order as saved on this device; the listener is not called when it is unknown. */
    public static void getOrderBeanByOrderId(Context context, long userId, long orderId, OrderBeanListener listener) {
        OrderBean orderBean = TaxiOperDb.getInstance().getOrderById(orderId, userId);
        if (orderBean == null) {
            Tools.showToast(R.string.sAlertGetOrderFail);
        } else if (listener != null) {
            listener.setOrderBean(orderBean);
        }
    }

    /** Sends a complaint about an order; the complaint screen closes once it is sent. */
    public static void addOrderComplain(final Context context, OrderBean orderBean, String reason) {
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), false);
        HttpServicesImp.getInstance().addOrderComplain(SettingUtil.getInstance().getUserId(),
                orderBean == null ? 0 : orderBean.getOrderId(), reason, new DialogCallBack(R.string.sSendFail, R.string.sAlertNetError) {
                    @Override
                    void done() {
                        Tools.showToast(R.string.sSendSuccess);
                        finishIfActivity(context);
                    }
                });
    }

    /**
     * The app's state of a partner cab ride from the partner's ride state: the ways a ride can be
     * called off are all "CANCELED"; the other states are kept.
     */
    public static String getECabOrderState(String state) {
        if (state == null) {
            return "";
        }
        if (state.equals("ABORTED") || state.equals("NOTSERVED") || state.equals("NOSHOW")
                || state.equals("CUSTOMERCANCELLED") || state.equals("CANCELLED")) {
            return "CANCELED";
        }
        return state;
    }

    /** Cancels a partner cab ride; the calling screen closes once the ride is cancelled. */
    public static void cancelECalOrder(final Context context, final ECabOrderBean orderBean) {
        if (orderBean == null) {
            return;
        }
        DialogShowLogic.showDialog(context, context.getString(R.string.sProcessing), false);
        HttpServicesImp.getInstance().changeEcabOrderState(orderBean.getRideReferencePartner(), "CANCELED",
                new DialogCallBack(R.string.sAlertCancelFail, R.string.sAlertCancelFail) {
                    @Override
                    void done() {
                        orderBean.seteCabOrderState("CANCELED");
                        Tools.showToast(R.string.sAlertCancelSuccess);
                        finishIfActivity(context);
                    }
                });
    }

    /** Rates (grade 1-5) and comments the driver of a finished partner cab ride. */
    public static void addECabOrderComment(Context context, final ECabOrderBean orderBean, int grade, String comment,
                                           final HttpServicesImp.HttpRequestCallBack callBack) {
        HttpServicesImp.getInstance().addECabOrderComment(orderBean.getRideReference(), orderBean.getUserId(),
                orderBean.getDriverId(), grade, comment, new HttpServicesImp.HttpRequestCallBack() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        if (isSuccess) {
                            orderBean.seteCabOrderState("COMMENTED");
                        }
                        if (callBack != null) {
                            callBack.onSuccess(result, isSuccess);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        if (callBack != null) {
                            callBack.onFailure(exception, msg);
                        }
                    }
                });
    }

    public interface CancelOrderListener {
        void onCancel(Object result);
    }

    public interface ArrivedListener {
        void onArrived(Object result);
    }
}
