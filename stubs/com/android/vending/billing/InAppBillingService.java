// Stand-in for the store's in-app billing service (a host program): it answers unpaid; only a test's reportPurchase sets a purchase.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the store's in-app billing service (version 3). On a device this is a host program,
 * the store app's billing service that the app's BillingHelper binds; here it is a plain class with
 * the calls BillingHelper makes. It answers unpaid: it sells in-app items but owns nothing for
 * anybody, and a buy does not complete (the buy request is answered "item unavailable").
 * Only a test's own call to reportPurchase makes it report a purchase: it then lists that purchase
 * as owned, and a buy request gets a buy intent whose intent carries that purchase as the store's
 * buy screen result.
 */
public final class InAppBillingService {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private static String purchaseData;
    private static String dataSignature;

    private final Context context;

    public InAppBillingService(final Context context) {
        this.context = context;
    }

    /**
     * For tests only: the store reports this signed purchase from now on; (null, null) makes it
     * unpaid again.
     */
    public static void reportPurchase(final String purchaseJson, final String signature) {
        purchaseData = purchaseJson;
        dataSignature = signature;
    }

    public int isBillingSupported(final int apiVersion, final String packageName, final String type) {
        // Answers OK only for version 3 and "inapp"; the Play billing service also supports
        // "subs".
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    public Bundle getBuyIntent(final int apiVersion, final String packageName, final String sku,
                               final String type, final String developerPayload) {
        final Bundle bundle = new Bundle();
        // Without a reported purchase, every buy gets ITEM_UNAVAILABLE whatever the sku, where the
        // Play service returns a buy intent for a valid item.
        if (purchaseData == null) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return bundle;
        }
        final Intent buyScreenResult = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData)
                .putExtra("INAPP_DATA_SIGNATURE", dataSignature);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(this.context, 0, buyScreenResult, 0));
        return bundle;
    }

    public Bundle getPurchases(final int apiVersion, final String packageName, final String type,
                               final String continuationToken) {
        final ArrayList<String> purchases = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        // The type is ignored, and INAPP_PURCHASE_ITEM_LIST, which the Play service also returns,
        // is left out.
        if (purchaseData != null) {
            purchases.add(purchaseData);
            signatures.add(dataSignature);
        }
        final Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }
}
