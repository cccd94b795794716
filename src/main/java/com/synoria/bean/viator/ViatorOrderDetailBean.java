/*
 * Serializable detail of a booking: item summaries, voucher key, itinerary id, total price with
 * its currency code, and booking date. getOrderInfo turns it into multi-line text with localized
 * labels, and every line it writes ends in a newline.
 */
package com.synoria.bean.viator;

import android.content.Context;
import com.common.utils.R;
import com.synoria.utils.UnitConvert;
import java.io.Serializable;
import java.util.List;

public class ViatorOrderDetailBean implements Serializable {
    private List<OrderItemSummary> itemSummaries;
    private String voucherKey;
    private long itineraryId;
    private float totalPrice;
    private String currencyCode;
    private String bookingDate;

    public List<OrderItemSummary> getItemSummaries() {
        return itemSummaries;
    }

    public String getVoucherKey() {
        return voucherKey;
    }

    /** One labelled value per line: product, travel date, booking reference, total and booking date. */
    public String getOrderInfo(Context mContext) {
        StringBuilder sb = new StringBuilder();
        // Only the first item is shown. With a null or empty list, the text starts at the booking
        // reference line.
        if (itemSummaries != null && itemSummaries.size() > 0) {
            OrderItemSummary item = itemSummaries.get(0);
            // A null product title is appended by StringBuilder as the text "null".
            sb.append(item.getProductTitle()).append("\n");
            if (item.getTravelDate() != null) {
                sb.append(mContext.getString(R.string.sTravelDate)).append(": ").append(item.getTravelDate()).append("\n");
            }
        }
        // The reference and total lines are written in every case, so an unset itineraryId shows
        // as 0.
        sb.append(mContext.getString(R.string.sProductBookingReferenceWithColon)).append(" ").append(itineraryId).append("\n");
        // The float total is formatted by UnitConvert, using the currency it finds for the
        // currencyCode string.
        sb.append(mContext.getString(R.string.sTotalWithColon)).append(" ")
                .append(UnitConvert.getShowPriceWithUnit(totalPrice, UnitConvert.getCurrencyByStr(currencyCode), false, true)).append("\n");
        if (bookingDate != null) {
            sb.append(mContext.getString(R.string.sBookingDateWithColon)).append(" ").append(bookingDate).append("\n");
        }
        return sb.toString();
    }
}
