/*
 * Serializable holder of one order's details, stored as raw JSON text together with an itinerary
 * number and an email; the int id has no getter or setter here.
 */
package com.synoria.db;

import java.io.Serializable;

public class DbExpediaOrderDetailBean implements Serializable {
    private int id;
    private long itineraryId;
    private String email;
    /**
     * Kept as an unparsed string; nothing in this class reads or checks its JSON.
     */
    private String detailJson;

    public long getItineraryId() {
        return itineraryId;
    }

    public void setItineraryId(long itineraryId) {
        this.itineraryId = itineraryId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDetailJson() {
        return detailJson;
    }

    public void setDetailJson(String detailJson) {
        this.detailJson = detailJson;
    }
}
