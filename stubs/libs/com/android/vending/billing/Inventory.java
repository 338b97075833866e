// Stand-in for the in-app billing sample's Inventory: the purchases the player owns.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds purchases only, unlike the sample, which also keeps SKU details.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public synchronized Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public synchronized boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public synchronized void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    public synchronized void erasePurchase(String sku) {
        purchases.remove(sku);
    }
}
