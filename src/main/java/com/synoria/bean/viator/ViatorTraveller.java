package com.synoria.bean.viator;

import java.io.Serializable;

/**
 * Serializable traveller of a booked item: the lead-traveller flag, first name, surname and band
 * id. It is filled through setters only, and nothing here reads the fields back.
 */
public class ViatorTraveller implements Serializable {
    private boolean leadTraveller;
    private String firstname;
    private String surname;
    private long bandId;

    public void setLeadTraveller(boolean leadTraveller) {
        this.leadTraveller = leadTraveller;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setBandId(long bandId) {
        this.bandId = bandId;
    }
}
