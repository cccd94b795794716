/*
 * Describes the purchase for one recipient: currency code, recipient user id, product type, the
 * products bought with price and count, and the receipt and total amounts as floats. It is built
 * only through setters and is nested in TradeOrderBean's orderInfor list.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;
import java.util.List;

public class OrderInfoBean implements Serializable {
    private int currency;
    private long toUserId;
    private int productType;
    private List<ProductPriceBean> productInfor;
    private float receiptAmount;
    private float totalAmount;

    public void setCurrency(int currency) {
        this.currency = currency;
    }

    public void setToUserId(long toUserId) {
        this.toUserId = toUserId;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setProductInfor(List<ProductPriceBean> productInfor) {
        this.productInfor = productInfor;
    }

    public void setReceiptAmount(float receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }
}
