/*
 * Passes each purchase result state from MapPurchaseLogic to the fragment's mHandler as an empty
 * message whose what equals that state.
 */
package com.synoria.map.fragments;

import com.synoria.map.logics.MapPurchaseLogic;

class FragmentPurchaseResultCallBack implements MapPurchaseLogic.CallBack {
    final MapDownloadedFragment fragment;

    FragmentPurchaseResultCallBack(MapDownloadedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void callback(int nState) {
        this.fragment.mHandler.sendEmptyMessage(nState);
    }
}
