package com.synoria.map.bean;

import android.content.Context;

import com.common.utils.R;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;

import java.io.Serializable;

/**
 * A booked attraction as the issue and amendment screens show it: its name, its price and a few
 * lines about the booking. MyOrderBean extends it, so an order can be handed on as one.
 */
public class AttractionOrderBean implements Serializable {
    private String attractionName;
    private float price;
    private String currencyCode;
    private String travelDate;

    public String getAttractionName() {
        return attractionName;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getTravelDate() {
        return travelDate;
    }

    /** One labelled value per line: the attraction, its travel date and its price. */
    public String getOrderInfo(Context mContext) {
        StringBuilder sb = new StringBuilder();
        sb.append(getAttractionName());
        sb.append("\n");
        if (getTravelDate() != null) {
            sb.append(mContext.getString(R.string.sTravelDate)).append(": ").append(getTravelDate());
            sb.append("\n");
        }
        sb.append(mContext.getString(R.string.sTotalWithColon)).append(" ")
                .append(UnitConvert.getShowPriceWithUnit(getPrice(), UnitConvert.getCurrencyByStr(getCurrencyCode()), false, true));
        return sb.toString();
    }
}
