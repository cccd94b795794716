/*
 * Builds a trade request: the currency code to use, the paying user id, a payment type and the
 * per-recipient OrderInfoBean entries, all set through setters only.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

public class TradeOrderBean implements Serializable {
    private int useCurrency;
    private long userId;
    private List<OrderInfoBean> orderInfor;
    private int payType;

    public void setUseCurrency(int useCurrency) {
        this.useCurrency = useCurrency;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setOrderInfor(List<OrderInfoBean> orderInfor) {
        this.orderInfor = orderInfor;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
