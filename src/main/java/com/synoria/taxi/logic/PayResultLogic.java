package com.synoria.taxi.logic;

import com.synoria.utils.PayUtils;

/**
 * The payment in progress: the trade order being paid and the callback that hears its result.
 * One payment at a time; each PayUtils.pay call replaces both.
 */
public class PayResultLogic {
    public static PayUtils.PayCallBack back;
    /** Id of the trade order being paid, checked with the server once the payment app returns. */
    public static long order;
}
