/*
 * Passes each purchase result state from MapPurchaseLogic to the fragment's mHandler as an empty
 * message carrying that state as its what.
 */
package com.synoria.map.fragments;

import com.synoria.map.logics.MapPurchaseLogic;

class MapPurchaseResultCallBack implements MapPurchaseLogic.CallBack {
    final MapDownloadedFragment fragment;

    MapPurchaseResultCallBack(MapDownloadedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(int nState) {
        this.fragment.mHandler.sendEmptyMessage(nState);
    }
}
