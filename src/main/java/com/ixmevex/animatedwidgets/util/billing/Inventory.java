/*
 * Maps product id to Purchase so callers can look items up. BillingHelper fills it through
 * addPurchase, and a second purchase with the same product id replaces the first.
 */
package com.ixmevex.animatedwidgets.util.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned items that BillingHelper.queryInventory found, by product id.
 */
public final class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * @return the verified purchase of this product, or null if it is not owned.
     */
    public Purchase getPurchase(final String sku) {
        return purchases.get(sku);
    }

    void addPurchase(final Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
