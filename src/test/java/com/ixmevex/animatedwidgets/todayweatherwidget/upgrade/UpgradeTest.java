/*
 * Exercises the upgrade screen that unlocks animations, with the billing service told by the test
 * which purchase to report. Each test opens UpgradeActivity fresh and reads the outcome through a
 * SettingsAggregate built on it. The static purchase report is cleared after each test so the next
 * one starts with no purchase. The trial test closes the trial window a new install starts with,
 * then checks that starting the trial enables animations and that pausing asks the widget service
 * to reload every widget.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;

import com.android.vending.billing.InAppBillingService;
import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.common.Sku;
import com.ixmevex.animatedwidgets.model.entities.ApplicationSettings;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.weather.DataStoreFactory;
import com.ixmevex.animatedwidgets.model.weather.WidgetDataStore;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Buying the animations through the store stand-in, and the trial. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Purchase record as JSON for the animations SKU with purchaseState 0, reported together with
     * a signature in the forged-purchase test.
     */
    public static final String PURCHASE = "{\"orderId\":\"test-1\",\"packageName\":\"com.ixmevex.animatedwidgets\",\"productId\":\""
            + Sku.SKU_ENABLE_ANIMATIONS.getValue() + "\",\"purchaseState\":0,\"developerPayload\":\"payloadString\"}";
    /** A signature made by no key ("forged" in Base64). */
    public static final String FORGED_SIGNATURE = "Zm9yZ2Vk";

    private ActivityController<UpgradeActivity> controller;
    private UpgradeActivity activity;
    private UpgradeFragment fragment;
    private SettingsAggregate settings;

    @Before
    public void openScreen() {
        controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
        activity = controller.get();
        // The fragment is found by its tag so its message views can be checked directly.
        fragment = (UpgradeFragment) activity.getSupportFragmentManager().findFragmentByTag("UpgradeFragment");
        settings = SettingsAggregateFactory.create(activity);
    }

    @After
    public void unpaidStore() {
        // reportPurchase is static, so resetting it with nulls after every test keeps a reported
        // purchase from leaking into the next test.
        InAppBillingService.reportPurchase(null, null);
    }

    @Test
    public void buyWithUnpaidStoreEndsInMessageAndAnimationsStayLocked() {
        activity.findViewById(R.id.enable_animations_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing reported, the buy flow ends in the generic unknown-error toast and the
        // upgrade message stays hidden.
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.hasUserBoughtAnimations());
        assertEquals(View.GONE, fragment.upgradeMessage.getVisibility());
    }

    @Test
    public void trialEnablesAnimationsAndReloadsEveryWidget() throws Exception {
        // Close the trial window a new install starts with.
        WidgetDataStore store = DataStoreFactory.create(activity);
        ApplicationSettings stored = store.retrieveApplicationSettings();
        Time past = new Time();
        past.setToNow();
        // Moving the minute back can leave it negative, for example 10:00 becomes 10:-1;
        // normalize(false) turns that into 9:59 before it is stored.
        past.minute -= 1;
        past.normalize(false);
        stored.setTimeUntilAnimationsAreShown(past);
        store.storeApplicationSettings(stored);
        assertFalse(settings.areAnimationsEnabled());

        activity.findViewById(R.id.test_animations_layout).performClick();
        // The trial's result arrives asynchronously, so the test polls until its message shows
        // instead of asserting right after the click.
        waitFor(() -> fragment.testAnimationsMessage.getVisibility() == View.VISIBLE);
        assertTrue(settings.areAnimationsEnabled());
        assertFalse(settings.hasUserBoughtAnimations());

        controller.pause();
        Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TodayWeatherWidgetService.class.getName(), reload.getComponent().getClassName());
        assertEquals("OnReloadConfiguration", reload.getAction());
        // No widget-id extra means the reload covers every widget rather than one.
        assertFalse(reload.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void aForgedPurchaseIsRefusedAndAnimationsStayLocked() {
        InAppBillingService.reportPurchase(PURCHASE, FORGED_SIGNATURE);

        // The screen's helper holds the code's key, with which the forged signature does not verify.
        activity.findViewById(R.id.enable_animations_layout).performClick();
        // Hands the intent the helper started back to the activity as the buy screen's OK result,
        // so the helper goes on to check the reported purchase.
        activity.onActivityResult(10001, Activity.RESULT_OK, storeBuyScreenResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.hasUserBoughtAnimations());
    }

    /** What the store's buy screen (started by the helper) hands back. */
    private static Intent storeBuyScreenResult() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about five seconds, idling the main looper each
        // round so posted results are delivered; the final assertion fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
