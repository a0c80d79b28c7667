/*
 * Holds a context, the public key and, after a successful startSetup, the InAppBillingService
 * connection that every other call requires through checkSetupDone. launchPurchaseFlow gets a buy
 * intent, remembers the request code and listener, and starts the store's screen.
 * handleActivityResult matches the returned request code, clears the pending listener, and turns
 * the result into a BillingResult plus, on success, a verified Purchase. queryInventory reads the
 * owned-items bundle, keeps only entries whose signature verifies, and returns them in an
 * Inventory. dispose clears the connection and any pending listener, so later calls throw
 * IllegalStateException.
 */
package com.ixmevex.animatedwidgets.util.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3) about one-time ("inapp") items: setup,
 * the purchase flow and the query of owned items. A purchase the store returns is accepted only if
 * its signature verifies with the public key given here (Security.verifyPurchase).
 */
public final class BillingHelper {

    /**
     * Called synchronously before startSetup returns.
     */
    public interface OnSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    /**
     * The purchase is null unless the result is RESULT_OK.
     */
    public interface OnPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * The store's success code; BillingResult.isSuccess compares against it.
     */
    static final int RESULT_OK = 0;
    // The helper's own response codes; the store's are 0 and up.
    static final int RESULT_BAD_RESPONSE = -1002;
    static final int RESULT_VERIFICATION_FAILED = -1003;
    static final int RESULT_SEND_INTENT_FAILED = -1004;
    static final int RESULT_USER_CANCELLED = -1005;
    static final int RESULT_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final String base64PublicKey;
    /**
     * Null until startSetup succeeds and again after dispose; checkSetupDone checks it.
     */
    private InAppBillingService service;
    /**
     * Request code of the pending purchase flow, compared in handleActivityResult.
     */
    private int purchaseRequestCode;
    /**
     * Non-null only while a purchase flow waits for its result. It is cleared when the result is
     * handled, when sending the intent fails, or when dispose runs.
     */
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(final Context context, final String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Connects to the store and checks that it sells in-app items; the listener gets the outcome.
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        // The service is stored in the field only after billing is confirmed, so a failed setup
        // leaves the helper unusable.
        final InAppBillingService store = new InAppBillingService(this.context);
        final int response = store.isBillingSupported(API_VERSION, this.context.getPackageName(), ITEM_TYPE_INAPP);
        if (response != RESULT_OK) {
            // The store's own response code is passed on, so callers can tell why billing is
            // unavailable.
            listener.onIabSetupFinished(new BillingResult(response, "In-app billing is not available."));
            return;
        }
        this.service = store;
        listener.onIabSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
    }

    /**
     * Asks the store to sell the item. The store's buy screen answers through the activity's
     * onActivityResult, which must pass it to handleActivityResult; a refusal from the store goes to
     * the listener at once.
     *
     * @throws IllegalStateException if the helper is not set up.
     */
    public void launchPurchaseFlow(
            final Activity activity,
            final String sku,
            final int requestCode,
            final OnPurchaseFinishedListener listener,
            final String extraData) {
        checkSetupDone();
        final Bundle buyIntentBundle = this.service.getBuyIntent(
                API_VERSION, this.context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        // On a non-zero code the listener is called before anything is remembered, so no pending
        // flow is left behind.
        final int response = buyIntentBundle.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            listener.onIabPurchaseFinished(new BillingResult(response, "Unable to buy item."), null);
            return;
        }
        final PendingIntent buyIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Both are stored before the intent starts, because the result arrives later through
        // handleActivityResult.
        this.purchaseRequestCode = requestCode;
        this.purchaseListener = listener;
        try {
            // The fill-in intent is empty, and the flags and extra flags are zero.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The pending listener is dropped so that a later result for this request code is not
            // handled.
            this.purchaseListener = null;
            listener.onIabPurchaseFinished(new BillingResult(RESULT_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Handles the buy screen's result of the pending purchase flow.
     *
     * @return false if the result belongs to no purchase flow of this helper.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Example: a result with code 1001 while the pending flow used 1002 returns false, and the
        // activity handles it itself.
        if (requestCode != this.purchaseRequestCode || this.purchaseListener == null) {
            return false;
        }
        final OnPurchaseFinishedListener listener = this.purchaseListener;
        // Cleared before any callback, so each flow reports once, and a new flow started from the
        // listener keeps its own listener.
        this.purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new BillingResult(RESULT_USER_CANCELLED, "User cancelled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(
                    new BillingResult(RESULT_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as success.
        final int response = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
        if (response != RESULT_OK) {
            listener.onIabPurchaseFinished(new BillingResult(response, "Problem purchasing item."), null);
            return true;
        }
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        final String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Data that fails verification is never parsed; the listener gets
        // RESULT_VERIFICATION_FAILED and no purchase.
        if (!isSignedByStore(purchaseData, signature)) {
            listener.onIabPurchaseFinished(
                    new BillingResult(RESULT_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        try {
            // The Purchase is built from the exact signed JSON string, which it keeps for
            // toString.
            listener.onIabPurchaseFinished(new BillingResult(RESULT_OK, "Success."), new Purchase(purchaseData));
        } catch (JSONException e) {
            // JSON that verifies but does not parse is reported as RESULT_BAD_RESPONSE.
            listener.onIabPurchaseFinished(new BillingResult(RESULT_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Asks the store for the owned in-app items; those whose signature does not verify are left
     * out. Listing details are not asked for (querySkuDetails, moreSkus): no caller reads them.
     *
     * @throws IllegalStateException if the helper is not set up.
     */
    public Inventory queryInventory(final boolean querySkuDetails, final List<String> moreSkus) throws BillingException {
        checkSetupDone();
        final Bundle owned = this.service.getPurchases(API_VERSION, this.context.getPackageName(), ITEM_TYPE_INAPP, null);
        final int response = owned.getInt("RESPONSE_CODE");
        if (response != RESULT_OK) {
            // A non-zero code becomes a BillingException rather than an empty Inventory.
            throw new BillingException(new BillingResult(response, "Error querying owned items."));
        }
        final ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        final ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        final Inventory inventory = new Inventory();
        // The two lists are read in parallel: signature i belongs to purchase data i.
        for (int i = 0; i < purchaseDataList.size(); i++) {
            // Entries that fail verification are skipped silently, so the inventory can be empty
            // even when the store lists items.
            if (isSignedByStore(purchaseDataList.get(i), signatureList.get(i))) {
                try {
                    inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
                } catch (JSONException e) {
                    // A single verified entry that does not parse fails the whole query.
                    throw new BillingException(new BillingResult(RESULT_BAD_RESPONSE, "Failed to parse purchase data."));
                }
            }
        }
        return inventory;
    }

    /**
     * Disconnects from the store; the helper can't be used afterwards.
     */
    public void dispose() {
        this.service = null;
        this.purchaseListener = null;
    }

    private void checkSetupDone() {
        if (this.service == null) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }

    /**
     * Delegates to Security.verifyPurchase; an IllegalArgumentException from it becomes false.
     */
    private boolean isSignedByStore(final String purchaseData, final String signature) {
        try {
            return Security.verifyPurchase(this.base64PublicKey, purchaseData, signature);
        } catch (IllegalArgumentException e) {
            // Not a base64 X.509 key: nothing verifies with it.
            return false;
        }
    }
}
