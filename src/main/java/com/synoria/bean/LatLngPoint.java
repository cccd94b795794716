/*
 * Serializable pair of public double fields, dlat and dlng.
 */
package com.synoria.bean;

import java.io.Serializable;

public class LatLngPoint implements Serializable {
    public double dlat;
    public double dlng;
}
