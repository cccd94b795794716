/*
 * Serializable settings for a nearby-place search: a name, a type number, a list of type names, an
 * array of sub-type names and an int array of types. Each field has a plain setter and getter, and
 * the getters return the stored list and arrays themselves, so a caller that changes them changes
 * this object.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class SearchPlaceNearbyBean implements Serializable {
    private List<String> typeNames;
    private int placeNearbyType;
    private String[] subTypeName;
    private int[] typeArrays;
    private String placeNearbyName;

    public void setTypeNames(List<String> typeNames) {
        this.typeNames = typeNames;
    }

    public void setPlaceNearbyType(int placeNearbyType) {
        this.placeNearbyType = placeNearbyType;
    }

    public void setSubTypeName(String[] subTypeName) {
        this.subTypeName = subTypeName;
    }

    public void setTypeArrays(int[] typeArrays) {
        this.typeArrays = typeArrays;
    }

    public void setPlaceNearbyName(String placeNearbyName) {
        this.placeNearbyName = placeNearbyName;
    }

    public List<String> getTypeNames() {
        return typeNames;
    }

    public int getPlaceNearbyType() {
        return placeNearbyType;
    }

    public String[] getSubTypeName() {
        return subTypeName;
    }

    public int[] getTypeArrays() {
        return typeArrays;
    }

    public String getPlaceNearbyName() {
        return placeNearbyName;
    }
}
