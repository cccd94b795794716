/*
 * Serializable route point holding x and y as doubles, a name and an int POI id, each with a
 * getter and setter. Nothing here says which axis is longitude and which is latitude.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class RouteBean implements Serializable {
    private double x;
    private double y;
    private String name;
    private int poiId;

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getName() {
        return name;
    }

    public int getPoiId() {
        return poiId;
    }
}
