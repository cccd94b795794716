/*
 * Read-only hotel address line and phone number, as listed under a booked room's Hotel key.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class HotelDeitalInfoBean implements Serializable {
    private String address1;
    private String phone;

    public String getAddress1() {
        return address1;
    }

    public String getPhone() {
        return phone;
    }
}
