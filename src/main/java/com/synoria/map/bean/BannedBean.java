/*
 * Carries only the user id of a banned entry, read through its getter.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class BannedBean implements Serializable {
    private long userId;

    public long getUserId() {
        return userId;
    }
}
