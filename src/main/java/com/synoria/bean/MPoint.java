/*
 * Serializable pair of public float fields, x and y.
 */
package com.synoria.bean;

import java.io.Serializable;

public class MPoint implements Serializable {
    public float x;
    public float y;
}
