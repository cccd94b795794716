/*
 * Serializable read-only contact details of a POI: website, email and telephone as strings, plus a
 * Gson JsonObject of further properties whose keys this class does not read.
 */
package com.synoria.map.bean;

import com.google.gson.JsonObject;
import java.io.Serializable;

public class PoiGenInfoBean implements Serializable {
    private String webSite;
    private String email;
    private String telephone;
    private JsonObject property;

    public String getWebSite() {
        return webSite;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public JsonObject getProperty() {
        return property;
    }
}
