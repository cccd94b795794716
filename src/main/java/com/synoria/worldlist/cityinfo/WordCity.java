/*
 * Serializable top of a three-level nesting: a list of State, each listing its Country entries,
 * plus a version string that is written through its setter.
 */
package com.synoria.worldlist.cityinfo;

import java.io.Serializable;
import java.util.List;

public class WordCity implements Serializable {
    private List<State> stateList;
    private String version;

    public List<State> getStateList() {
        return stateList;
    }

    public void setStateList(List<State> stateList) {
        this.stateList = stateList;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
