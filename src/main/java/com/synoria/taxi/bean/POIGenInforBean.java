/*
 * Holds a place's contact details as telephone, website and email strings, exposed only through
 * getters, so values arrive by deserialization.
 */
package com.synoria.taxi.bean;

import java.io.Serializable;

public class POIGenInforBean implements Serializable {
    private String telephone;
    private String website;
    private String email;

    public String getTelephone() {
        return telephone;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }
}
