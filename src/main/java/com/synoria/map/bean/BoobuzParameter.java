/*
 * Pairs a user id with a list of BoobuzParamInfo entries; idArray stays null until setIdArray is
 * called, and the getter hands back that same list.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class BoobuzParameter implements Serializable {
    private long userId;
    private List<BoobuzParamInfo> idArray;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<BoobuzParamInfo> getIdArray() {
        return idArray;
    }

    public void setIdArray(List<BoobuzParamInfo> idArray) {
        this.idArray = idArray;
    }
}
