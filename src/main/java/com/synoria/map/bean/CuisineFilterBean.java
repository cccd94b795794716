/*
 * One cuisine filter option with an int id, a name and an id as text. The text id can be set but
 * not read back here.
 */
package com.synoria.map.bean;

import java.io.Serializable;

public class CuisineFilterBean implements Serializable {
    private int id;
    private String idStr;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setIdStr(String idStr) {
        this.idStr = idStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }
}
