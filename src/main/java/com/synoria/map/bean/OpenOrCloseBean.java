/*
 * Serializable pair of public int fields, close and open, without accessors.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class OpenOrCloseBean implements Serializable {
    public int close;
    public int open;
}
