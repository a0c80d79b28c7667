/*
 * Tests EnableLocationAccessDialog opened for widget 5. Enabling location opens the system
 * location-source settings for a result; whatever comes back, the dialog starts an
 * "OnReloadConfiguration" service for that widget and finishes. Choosing opens
 * TodayWeatherWidgetConfigurationActivity for the same widget id and finishes.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.Settings;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The dialog a widget opens when location access is off.
 */
@RunWith(RobolectricTestRunner.class)
public class EnableLocationAccessDialogTest {

    /**
     * The dialog starts its service and activities through the application, so shadowOf(app)
     * records them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open() {
        return Robolectric.buildActivity(EnableLocationAccessDialog.class,
                new Intent(app, EnableLocationAccessDialog.class).putExtra("widgetId", 5)).setup().get();
    }

    @Test
    public void returningFromTheLocationSettingsReloadsTheWidget() {
        final Activity dialog = open();
        dialog.findViewById(R.id.enable_location_button).performClick();
        final ShadowActivity.IntentForResult settings = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());

        // Even a RESULT_CANCELED with null data triggers the reload. Returning from settings is
        // what counts, not the result code.
        shadowOf(dialog).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // The service intent carries the id as an int array: [5].
        final Intent reload = shadowOf(app).getNextStartedService();
        assertEquals("OnReloadConfiguration", reload.getAction());
        assertArrayEquals(new int[]{5}, reload.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void chooseOpensTheWidgetsLocationConfiguration() {
        final Activity dialog = open();
        dialog.findViewById(R.id.choose_button).performClick();

        // This is a plain start, not a start for a result, so it is read from the application's
        // started activities.
        final Intent configuration = shadowOf(app).getNextStartedActivity();
        assertEquals(TodayWeatherWidgetConfigurationActivity.class.getName(), configuration.getComponent().getClassName());
        // The default of 0 makes a missing extra fail this check instead of passing by chance.
        assertEquals(5, configuration.getIntExtra("widgetId", 0));
        assertTrue(dialog.isFinishing());
    }
}
