/*
 * Serializable card details for paying a booking: the card address country id, additional digits,
 * expiry, name, number and card type, all as strings. They are set one by one through setters, and
 * none is read in this class.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class ViatorPayDetailBean implements Serializable {
    private String ccaddressCountryId;
    private String ccadditionalDigits;
    private String ccexpire;
    private String ccname;
    private String ccnumber;
    private String cctype;

    public void setCcaddressCountryId(String ccaddressCountryId) {
        this.ccaddressCountryId = ccaddressCountryId;
    }

    public void setCcadditionalDigits(String ccadditionalDigits) {
        this.ccadditionalDigits = ccadditionalDigits;
    }

    public void setCcexpire(String ccexpire) {
        this.ccexpire = ccexpire;
    }

    public void setCcname(String ccname) {
        this.ccname = ccname;
    }

    public void setCcnumber(String ccnumber) {
        this.ccnumber = ccnumber;
    }

    public void setCctype(String cctype) {
        this.cctype = cctype;
    }
}
