/*
 * Reports the state and country positions, the inner list and a TTS flag for a row.
 */
package com.synoria.worldlist;

public interface ExpandleListViewCallback {
    public void expandleListViewClickPos(int statePos, int countryPos, CustomListView listView, boolean isTTSListView);
}
