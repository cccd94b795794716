/*
 * Serializable details of the person making a booking: first name, surname, email and home phone.
 * The fields are filled through setters, and nothing in this class reads them back.
 */
package com.synoria.bean.viator;

import java.io.Serializable;

public class ViatorBookerBean implements Serializable {
    private String firstname;
    private String surname;
    private String email;
    private String homePhone;

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }
}
