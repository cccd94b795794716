/*
 * Receives taps on an inner entry by state, country and row position, and long presses on a city
 * item.
 */
package com.synoria.worldlist;

import android.view.View;

import com.synoria.worldlist.cityinfo.CityItemInfo;

public interface ListViewClickCallback {
    public void listViewClickBack(View view, int firstPos, int secondPos, int pos);
    public void listViewLongClickCallback(CityItemInfo item);
}
