/*
 * Turns the outcome of the purchase flow into settings updates or toasts. A successful purchase of
 * the animations SKU and a failure with response 7 end the same way. Both log an analytics event
 * and run a BoughtAnimationsTask, which records the purchase, shows the upgrade message and marks
 * a widget reload for onPause. Other failures show an error toast and log a cancel event. A
 * success with no purchase or another SKU shows the generic error.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import android.content.Context;
import android.widget.Toast;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.common.Sku;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.billing.BillingHelper;
import com.ixmevex.animatedwidgets.util.billing.BillingResult;
import com.ixmevex.animatedwidgets.util.billing.Purchase;

final class PurchaseFinishedListener implements BillingHelper.OnPurchaseFinishedListener {
    final UpgradeFragment fragment;
    /**
     * This is the same application context the fragment got in onCreate; every string and toast
     * here goes through it.
     */
    final Context context;

    PurchaseFinishedListener(
            UpgradeFragment fragment,
            Context context){
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
        new StringBuilder("Purchase finished: ").append(result).append(", purchase: ").append(purchase);
        if (result.isFailure()) {
            // The generic message is the default, and only response -1005 swaps in the cancel
            // text, so any other failure code shows the generic error.
            String errorMessage = this.context.getString(R.string.unknown_error);
            // 7: item already owned
            if(result.getResponse() == 7){
                //the user already bought, we should update settings.
                TrackerHolder.getSafeAppTracker(this.fragment).sendActionUi("UpgradeFragment", "setAnimationsAreBought");
                new UpgradeTasks.BoughtAnimationsTask(
                        this.fragment.applicationSettings,
                        this.fragment)
                        .execute();
            } else {
                // -1005: purchase cancelled by the user
                if(result.getResponse() == -1005){
                    errorMessage = this.context.getString(R.string.canceled_enable_animations_operation);
                }
                // handle error here
                Toast.makeText(this.context,errorMessage, Toast.LENGTH_LONG).show();
                // Every failure except response 7 is logged as CanceledPurchase, whether or not
                // the user actually cancelled.
                TrackerHolder.getSafeAppTracker(this.context).sendActionUi("UpgradeFragment", "CanceledPurchase");
            }
        } else if (purchase != null
                && Sku.SKU_ENABLE_ANIMATIONS.getValue().equals(purchase.getSku())) {
            //Purchased to enable animations.
            TrackerHolder.getSafeAppTracker(this.fragment).sendActionUi("UpgradeFragment", "setAnimationsAreBought");
            new UpgradeTasks.BoughtAnimationsTask(
                    this.fragment.applicationSettings,
                    this.fragment)
                    .execute();
        } else {
            Toast.makeText(this.context,
                    this.context.getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }
}
