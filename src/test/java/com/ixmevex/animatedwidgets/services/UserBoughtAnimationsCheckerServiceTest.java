/*
 * Checks the service that asks the store whether the animations were bought.
 * TodayWeatherWidgetService starts it on create until the settings record that the check was done;
 * the service records the check, verifies any reported purchase with its key and then stops
 * itself. InAppBillingService is driven here by reportPurchase, which the After method resets so
 * no test inherits a purchase.
 */
package com.ixmevex.animatedwidgets.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.android.vending.billing.InAppBillingService;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.todayweatherwidget.upgrade.UpgradeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase re-check, and where it is started. */
@RunWith(RobolectricTestRunner.class)
public class UserBoughtAnimationsCheckerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsAggregate settings = SettingsAggregateFactory.create(app);

    @After
    public void unpaidStore() {
        InAppBillingService.reportPurchase(null, null);
    }

    @Test
    public void widgetServiceStartsTheCheckUntilItIsDone() {
        Robolectric.buildService(TodayWeatherWidgetService.class).create();
        // getNextStartedService pops the oldest start recorded by the shadow application, so this
        // is the first service the widget service started.
        assertEquals(UserBoughtAnimationsCheckerService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Once the check is recorded as done, creating the widget service must start nothing, so
        // the next started service is null.
        settings.setCheckedIfUserBoughtTheAnimations(true);
        Robolectric.buildService(TodayWeatherWidgetService.class).create();
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void recordsTheCheckAndNoPurchaseTheCodesKeyDoesNotVerify() throws Exception {
        check();
        // With no purchase reported, a finished check is recorded but nothing is marked bought.
        assertTrue(settings.checkedIfUserBoughtTheAnimations());
        assertFalse(settings.hasUserBoughtAnimations());

        // The store reports a purchase with a forged signature: the service's key does not verify
        // it, so it stays unbought.
        settings.setCheckedIfUserBoughtTheAnimations(false);
        InAppBillingService.reportPurchase(UpgradeTest.PURCHASE, UpgradeTest.FORGED_SIGNATURE);
        check();
        // The flag was reset above, so its return to true shows the second run recorded the check
        // again.
        assertTrue(settings.checkedIfUserBoughtTheAnimations());
        assertFalse(settings.hasUserBoughtAnimations());
    }

    private void check() throws Exception {
        // The work goes on after startCommand returns, so the loop below waits for the service to
        // stop itself.
        final UserBoughtAnimationsCheckerService service =
                Robolectric.buildService(UserBoughtAnimationsCheckerService.class).create().startCommand(0, 1).get();
        // Polls up to 100 times every 50 ms, about five seconds, before the assertion fails if the
        // service has not stopped itself.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
