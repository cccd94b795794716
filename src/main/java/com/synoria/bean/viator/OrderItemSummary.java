/*
 * Serializable, read-only summary of one booked item: product title, item id, booking status,
 * voucher URL and travel date. Every field is exposed only through a getter. The nested
 * BookingStatus carries the status text with two flags for confirmed and cancelled.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class OrderItemSummary implements Serializable {
    private String productTitle;
    private long itemId;
    private BookingStatus bookingStatus;
    private String voucherURL;
    private String travelDate;

    public String getProductTitle() {
        return productTitle;
    }

    public long getItemId() {
        return itemId;
    }

    public BookingStatus getBookingStatus() {
        return bookingStatus;
    }

    public String getVoucherURL() {
        return voucherURL;
    }

    public String getTravelDate() {
        return travelDate;
    }

    /** Status of a booked item as the booking service words it. */
    public static class BookingStatus implements Serializable {
        private String text;
        private boolean confirmed;
        private boolean cancelled;

        public String getText() {
            return text;
        }
    }
}
