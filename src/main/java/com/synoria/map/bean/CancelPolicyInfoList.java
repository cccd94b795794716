/*
 * Wraps the CancelPolicyInfo entries in a list that starts empty rather than null and exposes that
 * same list.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CancelPolicyInfoList implements Serializable {
    private List<CancelPolicyInfo> cancelPolicyInfo = new ArrayList<CancelPolicyInfo>();

    public List<CancelPolicyInfo> getCancelPolicyInfo() {
        return cancelPolicyInfo;
    }
}
