// Stands in for the Play billing helper IabHelper (not a served library; no store here): it answers unpaid, no purchase is ever owned.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The store is reachable and knows no purchase of this user: setup succeeds, the inventory is
 * empty and a purchase flow ends unpaid (the item cannot be bought here). Only a test in this
 * package can add an owned purchase, through {@link #OWNED_FOR_TESTS}.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** Purchases the store reports as owned; empty unless a test in this package fills it. */
    static final List<Purchase> OWNED_FOR_TESTS = new ArrayList<Purchase>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key and context are ignored, so no purchase signature is ever checked here, unlike the
     * billing helper, which verifies each purchase against this key.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Setup ends on the caller's thread before this returns, and a second call is not refused; the
     * billing helper binds the store's service, reports later and throws if already set up.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of");
        setupDone = true;
        if (listener != null) listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * Always true without asking the store, unlike the billing helper, which answers from what
     * setup found.
     */
    public boolean subscriptionsSupported() {
        return true;
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetup();
        Inventory inv = new Inventory();
        synchronized (OWNED_FOR_TESTS) {
            for (Purchase p : OWNED_FOR_TESTS) inv.addPurchase(p);
        }
        return inv;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /**
     * The query runs on the caller's thread and only the callback is posted to the main looper;
     * the billing helper queries on a background thread and throws IllegalStateException here
     * before setup.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        Inventory inv = null;
        try {
            inv = queryInventory(querySkuDetails, moreSkus);
        } catch (IabException e) {
            result = e.getResult();
        }
        final IabResult r = result;
        final Inventory i = inv;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) listener.onQueryInventoryFinished(r, i);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, "");
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /** Nothing can be bought here: the flow ends at once without a purchase. */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupUnchecked();
        if (listener != null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Unable to buy item"), null);
        }
    }

    /** No purchase screen is ever started, so no activity result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Ownership is matched by object: Purchase does not override equals, so a Purchase rebuilt
     * from the same JSON is not found and gives ITEM_NOT_OWNED; the billing helper asks the store
     * by token.
     */
    public void consume(Purchase itemInfo) throws IabException {
        checkSetup();
        synchronized (OWNED_FOR_TESTS) {
            if (!OWNED_FOR_TESTS.remove(itemInfo)) {
                throw new IabException(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + itemInfo.getSku());
            }
        }
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        try {
            consume(purchase);
        } catch (IabException e) {
            result = e.getResult();
        }
        final IabResult r = result;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed && listener != null) listener.onConsumeFinished(purchase, r);
            }
        });
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    /**
     * Of the helper's own negative codes only -1005 has a text, so -1000 reads "-1000:Unknown".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "1:User Canceled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "3:Billing Unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return "4:Item unavailable";
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                return "5:Developer Error";
            case BILLING_RESPONSE_RESULT_ERROR:
                return "6:Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "7:Item Already Owned";
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                return "8:Item not owned";
            case IABHELPER_USER_CANCELLED:
                return "-1005:User cancelled";
            default:
                return code + ":Unknown";
        }
    }

    /**
     * A checked IabException with code -1000, where the billing helper throws
     * IllegalStateException.
     */
    private void checkSetup() throws IabException {
        if (!setupDone) throw new IabException(IABHELPER_ERROR_BASE, "IAB helper is not set up");
    }

    private void checkSetupUnchecked() {
        if (!setupDone) throw new IllegalStateException("IAB helper is not set up");
    }
}
