/*
 * Holds a user's password, country code and mobile number; only the password can be read back, and
 * the other two can only be set.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class DefaultUser implements Serializable {
    private int id;
    private String password;
    private String countryCode;
    private String mobile;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
