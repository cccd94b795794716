package com.synoria.taxi.fragments;

import com.synoria.map.fragments.AllOrderFragment;

/**
 * The user's partner cab orders.
 */
public class ECabOrderFragment extends AllOrderFragment {
    @Override
    protected String getOrderType() {
        return "Ecab";
    }
}
