/*
 * Serializable summary of a booking: item summaries, total price and currency, booking date,
 * itinerary id and voucher key, read through getters. getOrderSimpleInfo builds a one-line text
 * with localized labels from the first item's travel date and the booking date.
 */
package com.synoria.bean;

import android.content.Context;
import com.common.utils.R;
import com.synoria.bean.viator.OrderItemSummary;
import java.io.Serializable;
import java.util.List;

public class ViatorOrderBean implements Serializable {
    private List<OrderItemSummary> itemSummaries;
    private float totalPrice;
    private String currencyCode;
    private String bookingDate;
    private long itineraryId;
    private String voucherKey;

    public List<OrderItemSummary> getItemSummaries() {
        return itemSummaries;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getItineraryId() {
        return itineraryId;
    }

    public String getVoucherKey() {
        return voucherKey;
    }

    /** One line: the travel date of the first item and the booking date. */
    public String getOrderSimpleInfo(Context mContext) {
        StringBuilder sb = new StringBuilder();
        // Only the first item's travel date is used. A null or empty list, or a null date, leaves
        // this part out.
        if (itemSummaries != null && itemSummaries.size() > 0 && itemSummaries.get(0).getTravelDate() != null) {
            sb.append(mContext.getString(R.string.sTravelDate)).append(": ").append(itemSummaries.get(0).getTravelDate());
        }
        if (bookingDate != null) {
            // The separator is added only after a travel-date part, so a lone booking date starts
            // the line. With both values the text reads "label: d1, label d2", and with neither it
            // is empty.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(mContext.getString(R.string.sBookingDateWithColon)).append(" ").append(bookingDate);
        }
        return sb.toString();
    }
}
