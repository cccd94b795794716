package com.synoria.taxi.bean;

import com.common.utils.R;

import java.io.Serializable;

public class DefaultPaymentModeBean implements Serializable {
    private int id;
    private int style;
    private String accountNumber;
    private long userId;
    private long accuontId;

    public void setId(int id) {
        this.id = id;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setAccuontId(long accuontId) {
        this.accuontId = accuontId;
    }

    /**
     * The name of the payment style: 1 balance, 3 Alipay, 4 WeChat Pay, 5 PayPal, 6 Visa, 7 credit
     * card, 8 Orange Cash, 9 MasterCard, 10 AMEX, any other an Orange Pay account.
     */
    public int getStyleString() {
        switch (style) {
            case 1: return R.string.sBalance;
            case 3: return R.string.sAliPay;
            case 4: return com.synoria.trip.R.string.sWeChatPay;
            case 5: return R.string.sPaypal;
            case 6: return R.string.sVisaCard;
            case 7: return R.string.sCreditCard;
            case 8: return R.string.sOrangeCash;
            case 9: return R.string.sMasterCard;
            case 10: return R.string.sAMEX;
            default: return R.string.sOrangePay;
        }
    }

    /** The account as shown: its last four characters after stars ("**** 3456"); null without a number. */
    public String getNumberDisplay() {
        if (accountNumber == null || accountNumber.length() == 0) {
            return null;
        }
        return "**** " + accountNumber.substring(Math.max(0, accountNumber.length() - 4));
    }
}
