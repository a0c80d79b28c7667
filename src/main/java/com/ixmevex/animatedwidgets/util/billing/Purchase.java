/*
 * Keeps the raw purchase JSON and reads productId and purchaseState from it once, at construction.
 * optString and optInt turn missing fields into an empty string and 0, while malformed JSON throws
 * JSONException.
 */
package com.ixmevex.animatedwidgets.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it (its signed JSON).
 */
public final class Purchase {
    private final String json;
    private final String sku;
    private final int purchaseState;

    Purchase(final String jsonPurchaseInfo) throws JSONException {
        this.json = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.sku = o.optString("productId");
        // 0 purchased, 1 cancelled, 2 refunded.
        this.purchaseState = o.optInt("purchaseState");
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
