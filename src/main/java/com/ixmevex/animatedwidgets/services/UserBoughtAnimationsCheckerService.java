/*
 * Runs a one-off background check of whether the animations purchase is owned and records the
 * result in the user's settings. The first start launches a thread that loads the settings, starts
 * billing setup, and waits on a latch while the setup listener queries the inventory and updates
 * the settings. The thread then disposes the billing helper and stops the service. Any later start
 * of the same instance only returns START_NOT_STICKY.
 */
package com.ixmevex.animatedwidgets.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixmevex.animatedwidgets.common.Sku;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.util.billing.BillingException;
import com.ixmevex.animatedwidgets.util.billing.BillingHelper;
import com.ixmevex.animatedwidgets.util.billing.BillingResult;
import com.ixmevex.animatedwidgets.util.billing.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class UserBoughtAnimationsCheckerService extends Service {

   /**
    * Assigned on the worker thread before billing setup starts, then read from the setup listener.
    */
   SettingsAggregate userSettings;
   /**
    * Prevents a second worker thread when onStartCommand runs again on this instance; it is never
    * reset.
    */
   private boolean started;

   @Override
   public IBinder onBind(Intent arg0) {
      // Binding is not supported; the service works only through start commands.
      return null;
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (!started){
         started = true;

         new Thread(new Runnable() {
            @Override
            public final void run() {
               // Holds the worker until the listener's finally block counts down, so dispose and
               // stopSelf don't run while the inventory query may still be in progress.
               final CountDownLatch latch = new CountDownLatch(1);
               BillingHelper setupHelper = null;
               try {
                  userSettings = SettingsAggregateFactory.create(UserBoughtAnimationsCheckerService.this.getApplicationContext());
                  final BillingHelper billingHelper = new BillingHelper(
                     UserBoughtAnimationsCheckerService.this.getApplicationContext(),
                     "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmy53L2zMeg9Ij3FFzUp6Iyqs67YTCFlSUW9+L0JZSlJ+FeYXD4DFWgSrRFnj2+laB1zeJVl3f9/haL8j3whjRKVVt1vfve+9HyBjfPh4rGVi8BgL4hshv9nfzxnjQpXrxPqvwVLCgGvdzw69XeHH+a6yWOwkJ0r0iaLa5jEdueeN/EfgDWnW5DM4kEW2FgRI/BTrX2RP8dN6+wSY76ITYg+fJGJs1Am7dBfYT4yTFHlELusbwTl12Y140itdTjKFd68YQY03zk74/pJ5YGOWNs746W00MiT1Z/qnw1102FBR6MtoXWaoNc0v2WImSa1C3wHEdVkm0Rl7zBmvToBIsQIDAQAB"
                  );
                  // Assigned only after construction succeeds, so the finally block disposes only
                  // a helper that exists.
                  setupHelper = billingHelper;
                  setupHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
                     @Override
                     public final void onIabSetupFinished(BillingResult result) {
                        try {
                           // If setup does not succeed, nothing is written to the settings, and
                           // the latch is still released in the finally block.
                           if (result.isSuccess()) {
                              try {
                                 // Query the inventory for the animations purchase.
                                 final List<String> moreSkus = new ArrayList<>();
                                 moreSkus.add(Sku.SKU_ENABLE_ANIMATIONS.getValue());
                                 final Purchase purchase = billingHelper.queryInventory(true, moreSkus)
                                         .getPurchase(Sku.SKU_ENABLE_ANIMATIONS.getValue());
                                 // Only a purchase with state 0 marks the animations as bought; a
                                 // missing purchase or any other state only records that the check
                                 // was made.
                                 if (purchase != null && purchase.getPurchaseState() == 0) {
                                    userSettings.setUserBoughtAnimationsState();
                                 } else {
                                    userSettings.setCheckedIfUserBoughtTheAnimations(true);
                                 }
                              } catch (IllegalStateException illegalStateException) {
                                 illegalStateException.getMessage();
                              } catch (BillingException billingException) {
                                 billingException.getMessage();
                              }
                           }
                        } catch (Exception exception) {
                           exception.getMessage();
                        } finally {
                           latch.countDown();
                        }

                     }
                  });
                  latch.await();
               } catch (Exception e) {
                  e.getMessage();
               } finally {
                  if (setupHelper != null) {
                     try {
                        setupHelper.dispose();
                     } catch (Exception exception) {
                        exception.getMessage();
                     }
                  }
                  // Runs whether or not any step failed, so the service stops after each check.
                  UserBoughtAnimationsCheckerService.this.stopSelf();
               }
            }
         }).start();

      }
      // Tells Android not to recreate the service after it is killed unless new start intents are
      // pending, so an interrupted check is not retried automatically.
      return START_NOT_STICKY;
   }
}
