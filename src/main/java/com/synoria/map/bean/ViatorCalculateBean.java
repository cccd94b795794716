/*
 * Serializable wrapper of a list of item summaries, returned as stored, null if never filled.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ViatorCalculateBean implements Serializable {
    private List<ViatorCalculateItem> itemSummaries;

    public List<ViatorCalculateItem> getItemSummaries() {
        return itemSummaries;
    }
}
