/*
 * Parses one product listing from a JSON string, keeping the raw text and item type as given and
 * copying the id, type, price, title and description fields.
 */
package com.ixmevex.animatedwidgets.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public final class SkuDetails {
    String itemType;
    String json;
    String sku;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        // A malformed string throws JSONException out of the constructor, so no partly filled
        // object is returned.
        JSONObject o = new JSONObject(json);
        // optString yields an empty string for a missing key, so these fields are never null.
        this.sku = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public final String getSku() {
        return sku;
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
