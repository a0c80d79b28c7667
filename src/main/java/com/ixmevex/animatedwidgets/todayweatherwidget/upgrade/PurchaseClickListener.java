/*
 * Handles taps on the upgrade area. When billing setup has not succeeded it shows a connection
 * error toast. When the settings already record the purchase it reveals and zooms the upgrade
 * message instead of billing again. Otherwise it starts the purchase flow for the animations SKU
 * through the fragment's billing helper, and a PurchaseFinishedListener handles the result. It
 * reads the fragment's fields directly, so onCreate and onCreateView must already have run when a
 * click arrives.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.common.Sku;
import com.ixmevex.animatedwidgets.util.animation.AnimatorUtils;

final class PurchaseClickListener implements View.OnClickListener {
    final UpgradeFragment fragment;
    PurchaseClickListener(
            UpgradeFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        // billingAvailable stays false until the setup callback reports success, so taps made
        // before setup completes also land here.
        if(!this.fragment.billingAvailable){
            Toast.makeText(this.fragment.getActivity(),
                    this.fragment.getActivity()
                            .getString(R.string.cannot_connect_to_google_play), Toast.LENGTH_LONG).show();
        } else {
            if(fragment.applicationSettings.hasUserBoughtAnimations()){
                //already bought
                this.fragment.upgradeMessage.setVisibility(View.VISIBLE);
                AnimatorUtils.startAnimator(
                        R.animator.zoom_out,
                        this.fragment.upgradeMessage,
                        this.fragment.context);

            } else {
                String payload = "payloadString";
                // This is the fragment's application context; the result listener uses it for
                // strings and toasts.
                final Context contextCopy = this.fragment.context;
                try {
                    this.fragment.billingHelper.launchPurchaseFlow(this.fragment.getActivity(),
                            Sku.SKU_ENABLE_ANIMATIONS.getValue(), 10001,
                            new PurchaseFinishedListener(this.fragment, contextCopy), payload);
                } catch (IllegalStateException ex){
                    ex.getMessage();
                    // An IllegalStateException from launchPurchaseFlow gets the same toast as
                    // unavailable billing, so the tap ends without propagating the exception.
                    Toast.makeText(this.fragment.getActivity(),
                            this.fragment.getActivity()
                                    .getString(R.string.cannot_connect_to_google_play), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
