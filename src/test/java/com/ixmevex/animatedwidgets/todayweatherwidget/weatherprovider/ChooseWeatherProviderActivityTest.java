/*
 * Checks how the weather provider screen splits its choices between the settings of widget 7 and
 * the application-wide settings, depending on the StartedFromApplication and updateWidgetSettings
 * extras. Opened for a widget, the chosen provider goes to that widget only, while the cache,
 * geocoder and location-name options go to the application. Opened from the application with
 * updateWidgetSettings set, the provider is stored for the application and for the widget. Pausing
 * sends the reload request.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.CacheDuration;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChooseWeatherProviderActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds the screen for widget 7 with the two flags as intent extras and idles so the initial
     * load has finished before the test clicks anything.
     */
    private ActivityController<ChooseWeatherProviderActivity> open(final boolean fromApp, final boolean update) {
        final Intent intent = new Intent(context, ChooseWeatherProviderActivity.class)
                .putExtra("widgetId", 7)
                .putExtra("StartedFromApplication", fromApp)
                .putExtra("updateWidgetSettings", update);
        final ActivityController<ChooseWeatherProviderActivity> controller =
                Robolectric.buildActivity(ChooseWeatherProviderActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void aWidgetsProviderAndTheApplicationOptionsAreStoredAndTheWidgetReloads() {
        final WeatherProvider appProvider = SettingsAggregateFactory.create(context).getWeatherProvider();
        // Both flags false: the screen serves widget 7 alone.
        final ActivityController<ChooseWeatherProviderActivity> controller = open(false, false);
        final ChooseWeatherProviderActivity activity = controller.get();

        activity.findViewById(R.id.yrno_layout).performClick();
        idle();
        assertEquals(WeatherProvider.YRNO, WidgetSettingsFactory.create(context, 7).getWeatherProvider());
        // The application's provider, read before the screen opened, must be unchanged when the
        // screen serves a single widget.
        assertEquals(appProvider, SettingsAggregateFactory.create(context).getWeatherProvider());

        final Spinner cache = (Spinner) activity.findViewById(R.id.cache_duration_spinner);
        // Calls the spinner's listener directly, as a user selection would, with position 2, which
        // the test expects to store CacheDuration.Manual.
        cache.getOnItemSelectedListener().onItemSelected(cache, null, 2, 2);
        final CheckBox geocoder = (CheckBox) activity.findViewById(R.id.use_google_geocoder);
        final CheckBox featuredName = (CheckBox) activity.findViewById(R.id.show_location_featured_name);
        geocoder.setChecked(true);
        // Flips the featured-name box while the geocoder box is checked, then records the flipped
        // value to compare with what was stored.
        featuredName.setChecked(!featuredName.isChecked());
        final boolean featured = featuredName.isChecked();
        geocoder.setChecked(false);
        // Unchecking the geocoder disables the featured-name box, yet the value set before stays
        // stored, as the assertions below show.
        assertFalse(featuredName.isEnabled());

        final SettingsAggregate app = SettingsAggregateFactory.create(context);
        assertEquals(CacheDuration.Manual, app.getUserProvidedMinimumMinutesToCacheCurrentWeather());
        assertFalse(app.isUseGoogleGeocoder());
        assertEquals(featured, app.isShowLocationFeaturedName());

        controller.pause();
        final Intent reload = nextService();
        assertEquals("OnReloadConfiguration", reload.getAction());
        // The reload names widget 7 alone.
        assertArrayEquals(new int[]{7}, reload.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void fromTheApplicationTheProviderGoesToTheApplicationAndWhenAskedToTheWidget() {
        final ActivityController<ChooseWeatherProviderActivity> controller = open(true, true);
        controller.get().findViewById(R.id.yrno_layout).performClick();
        idle();
        assertEquals(WeatherProvider.YRNO, SettingsAggregateFactory.create(context).getWeatherProvider());
        assertEquals(WeatherProvider.YRNO, WidgetSettingsFactory.create(context, 7).getWeatherProvider());
        assertTrue(((RadioButton) controller.get().findViewById(R.id.yrno_selected)).isChecked());
        controller.pause();
        assertEquals("OnReloadConfiguration", nextService().getAction());
    }
}
