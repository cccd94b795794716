/*
 * Serializable card type: code, name, processor country code, mandatory display text and a
 * resource id. All five fields have setters, but only code and name have getters, so the other
 * three cannot be read back through this class.
 */
package com.synoria.bean;

import java.io.Serializable;

public class CreditCardBean implements Serializable {
    private String code;
    private String name;
    private String processorCountryCode;
    private String mandatoryDisplayText;
    private int resourceId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProcessorCountryCode(String processorCountryCode) {
        this.processorCountryCode = processorCountryCode;
    }

    public void setMandatoryDisplayText(String mandatoryDisplayText) {
        this.mandatoryDisplayText = mandatoryDisplayText;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
