package com.synoria.billing;

import android.content.Context;

import com.synoria.taxi.bean.NewOrderInfoBean;

/**
 * Payment through Alipay. The Alipay client and its SDK are not part of this build, so a payment
 * cannot be made: every request is answered unpaid ("6001", not paid) through the callback on the
 * caller's thread.
 */
public class AlipayUtils {

    /** result is Alipay's status code; isSuccess only for a completed payment. */
    public interface PayCallBack {
        void callback(String result, boolean isSuccess);
    }

    public static final String RESULT_NOT_PAID = "6001";

    /** Pays an order of the app's backend. */
    public static void pay(Context context, NewOrderInfoBean order, PayCallBack callBack) {
        if (callBack != null) {
            callBack.callback(RESULT_NOT_PAID, false);
        }
    }

    /** Pays an amount without an order of the backend (balance top-up, cart). */
    public static void alipayNoService(Context context, String subject, float price, PayCallBack callBack) {
        if (callBack != null) {
            callBack.callback(RESULT_NOT_PAID, false);
        }
    }
}
