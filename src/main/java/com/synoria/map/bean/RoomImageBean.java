/*
 * Serializable holder of one room picture's URL in a public field.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class RoomImageBean implements Serializable {
    public String url;
}
