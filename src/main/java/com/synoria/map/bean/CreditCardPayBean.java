/*
 * Carries the card and billing details entered at checkout. The expiry is kept whole and is also
 * split into year and month by setExpiryDate. Only that setter writes expiryYear and expiryMonth;
 * the other fields are plain get/set pairs.
 */
package com.synoria.map.bean;

import com.synoria.bean.CreditCardBean;
import java.io.Serializable;

public class CreditCardPayBean implements Serializable {
    private CreditCardBean cardBean;
    private String firstName;
    private String lastName;
    private String creditCard;
    private String ccv;
    private String expiryDate;
    private String country;
    private String countryCode;
    /**
     * Written only by setExpiryDate, together with expiryYear; it has no setter of its own.
     */
    private String expiryMonth;
    private String expiryYear;
    private String address;
    private String city;
    private String provinceCode;
    private String postCode;

    public CreditCardBean getCardBean() {
        return cardBean;
    }

    public void setCardBean(CreditCardBean cardBean) {
        this.cardBean = cardBean;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(String creditCard) {
        this.creditCard = creditCard;
    }

    public String getCcv() {
        return ccv;
    }

    public void setCcv(String ccv) {
        this.ccv = ccv;
    }

    /** The card's expiry as "yyyy-MM"; its month and year are kept apart for the booking. */
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
        // A null date gives -1, which skips the split just as a date without a dash does.
        int dash = expiryDate == null ? -1 : expiryDate.indexOf('-');
        // The dash must come after at least one character; otherwise year and month keep any
        // earlier values. The split is at the first dash, so "12-34" gives year "12" and month
        // "34", and "1-2-3" gives month "2-3".
        if (dash > 0) {
            expiryYear = expiryDate.substring(0, dash);
            expiryMonth = expiryDate.substring(dash + 1);
        }
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }
}
