package com.synoria.billing;

import com.synoria.utils.SynoriaApplication;

/**
 * Google Play purchases of maps, over the app's IabHelper (SynoriaApplication.mIabHelper), which
 * is disposed of when the map screens close. The store answers every purchase unpaid.
 */
public class GooglePlayLogic {

    private static GooglePlayLogic instance;

    public static synchronized GooglePlayLogic getInstance() {
        if (instance == null) {
            instance = new GooglePlayLogic();
        }
        return instance;
    }

    public void dispose() {
        if (SynoriaApplication.mIabHelper != null) {
            SynoriaApplication.mIabHelper.dispose();
            SynoriaApplication.mIabHelper = null;
        }
        SynoriaApplication.mIsSupportedBillingV3 = false;
    }
}
