// Stands in for the Play billing helper's Inventory (not a served library): the items the user owns.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public void erasePurchase(String sku) {
        purchases.remove(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }
}
