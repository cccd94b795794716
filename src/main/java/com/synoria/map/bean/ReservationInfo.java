/*
 * Serializable booking details that can only be written: the guest's first and last name, email
 * and home phone, and the card's type, number, identifier, expiry month and expiry year, all held
 * as strings. The class has setters and no getters, so callers fill it in but cannot read the
 * values back through this class.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class ReservationInfo implements Serializable {
    private String firstName;
    private String creditCardExpirationMonth;
    private String creditCardExpirationYear;
    private String creditCardIdentifier;
    private String creditCardNumber;
    private String email;
    private String homePhone;
    private String lastName;
    /**
     * A plain string like the other card fields. Nothing here checks it against the card number or
     * the expiry fields.
     */
    private String creditCardType;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setCreditCardExpirationMonth(String creditCardExpirationMonth) {
        this.creditCardExpirationMonth = creditCardExpirationMonth;
    }

    public void setCreditCardExpirationYear(String creditCardExpirationYear) {
        this.creditCardExpirationYear = creditCardExpirationYear;
    }

    public void setCreditCardIdentifier(String creditCardIdentifier) {
        this.creditCardIdentifier = creditCardIdentifier;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCreditCardType(String creditCardType) {
        this.creditCardType = creditCardType;
    }
}
