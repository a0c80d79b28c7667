/*
 * Tests TodayWeatherWidgetConfigurationActivity, the settings cards for widget 7. open builds it
 * from intent, which covers both ways in, and idles the looper so inline async tasks deliver their
 * results. The tests store WidgetSettings first and then read the card texts and follow each card
 * to the screen it starts. They also check which cards are hidden when started from the
 * application, that an ad card hides when its load fails, and that under sw600dp a detail pane
 * beside the list updates its card when a setting changes.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser.LocationChooserFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.measureunits.ChooseMeasureUnitActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.measureunits.ChooseMeasureUnitFragment;
import com.ixmevex.animatedwidgets.todayweatherwidget.uisettings.UiSettingsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.upgrade.UpgradeActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider.ChooseWeatherProviderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TodayWeatherWidgetConfigurationActivityTest {
    /**
     * Every test uses widget 7, both in the intent extras and in the stored settings.
     */
    private static final int WIDGET_ID = 7;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private TodayWeatherWidgetConfigurationActivity open(final boolean fromApp) {
        final TodayWeatherWidgetConfigurationActivity activity =
                Robolectric.buildActivity(TodayWeatherWidgetConfigurationActivity.class, intent(fromApp)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The intent a new widget's configure activity sends, or the details screen with fromApp.
     */
    private Intent intent(final boolean fromApp) {
        return new Intent(context, TodayWeatherWidgetConfigurationActivity.class)
                .setAction("NoLocationAccess")
                .setData(Uri.parse("content://widget/id/" + WIDGET_ID))
                .putExtra("widgetId", WIDGET_ID)
                .putExtra("StartedFromApplication", fromApp)
                .putExtra("updateWidgetSettings", fromApp);
    }

    private static String text(final FragmentActivity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsShowTheWidgetSettingsAndEachOpensItsScreen() {
        final WidgetSettings settings = WidgetSettingsFactory.create(context, WIDGET_ID);
        // The settings are stored before opening, so the cards read them at creation: METRIC gives
        // the celsius character, and automatic detection gives the current-location text.
        settings.setWeatherMeasureUnit(WeatherMeasureUnits.METRIC);
        settings.setWeatherProvider(WeatherProvider.YRNO);
        settings.setAutomaticallyDetectLocation();

        final TodayWeatherWidgetConfigurationActivity activity = open(false);
        assertEquals(activity.getString(R.string.celsius_char), text(activity, R.id.weather_unit_icon_text));
        assertEquals(activity.getString(R.string.yrno_title), text(activity, R.id.weather_provider));
        assertEquals(activity.getString(R.string.based_on_your_current_location), text(activity, R.id.location_description));

        // Each row holds the card to click, the activity class it must start, and the fragment
        // container id that screen must fill once built from the same intent.
        final Object[][] cards = {
                {R.id.location_layout, LocationChooserActivity.class, R.id.choose_location},
                {R.id.weather_provider_layout, ChooseWeatherProviderActivity.class, R.id.choose_weather_provider},
                {R.id.weather_unit_layout, ChooseMeasureUnitActivity.class, R.id.choose_measure_unit},
                {R.id.ui_settings_layout, UiSettingsActivity.class, R.id.ui_settings},
                {R.id.upgrade_layout, UpgradeActivity.class, R.id.enable_animations}};
        for (Object[] card : cards) {
            activity.findViewById((Integer) card[0]).performClick();
            final ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            final Class<?> screen = (Class<?>) card[1];
            assertEquals(screen.getName(), started.intent.getComponent().getClassName());
            // UpgradeActivity is not checked for a widgetId extra; every other screen must receive
            // widget 7.
            if (screen != UpgradeActivity.class) {
                assertEquals(WIDGET_ID, started.intent.getIntExtra("widgetId", 0));
            }
            // The started intent is used to build the child screen itself, which shows the intent
            // is enough for that screen to set up its fragment; the class's simple name is the
            // failure message.
            @SuppressWarnings("unchecked")
            final FragmentActivity child = Robolectric.buildActivity(
                    (Class<? extends FragmentActivity>) screen, started.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.getSimpleName(),
                    child.getSupportFragmentManager().findFragmentById((Integer) card[2]));
        }
    }

    @Test
    public void fromTheApplicationOnlyTheApplicationCardsShow() {
        final TodayWeatherWidgetConfigurationActivity activity = open(true);
        // Started from the application, the location and UI settings cards must be GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.location_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ui_settings_layout).getVisibility());

        // The measure-unit screen must receive both flags as true, carried over from intent(true).
        activity.findViewById(R.id.weather_unit_layout).performClick();
        final Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(started.getBooleanExtra("StartedFromApplication", false));
        assertTrue(started.getBooleanExtra("updateWidgetSettings", false));
    }

    @Test
    public void forANonBuyerAnAdThatFailsToLoadHidesItsCard() {
        // Only create and start run at first, so the ad card can be made visible before the later
        // lifecycle steps; idling five seconds of looper time lets the ad request run and fail,
        // which must hide the card again.
        final ActivityController<TodayWeatherWidgetConfigurationActivity> controller = Robolectric.buildActivity(
                TodayWeatherWidgetConfigurationActivity.class, intent(false)).create().start();
        // Shown as by an earlier ad; the ad is asked for once the cards have animated in.
        final View adCard = controller.get().findViewById(R.id.native_ad_layout);
        adCard.setVisibility(View.VISIBLE);
        controller.postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, adCard.getVisibility());
    }

    /**
     * The sw600dp qualifier selects the layout that has the configurations_detail_container pane
     * beside the card list.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPaneShowsTheChosenCardBesideTheList() {
        WidgetSettingsFactory.create(context, WIDGET_ID).setWeatherMeasureUnit(WeatherMeasureUnits.METRIC);
        final TodayWeatherWidgetConfigurationActivity activity = open(false);
        // On open, the location card is selected and its fragment already fills the detail pane.
        final Fragment first = activity.getSupportFragmentManager().findFragmentById(R.id.configurations_detail_container);
        assertTrue(first instanceof LocationChooserFragment);
        assertTrue(activity.findViewById(R.id.location_layout).isSelected());

        // Clicking another card replaces the pane's fragment and moves the selected state from the
        // location card to that card.
        activity.findViewById(R.id.weather_unit_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.configurations_detail_container);
        assertTrue(detail instanceof ChooseMeasureUnitFragment);
        assertTrue(activity.findViewById(R.id.weather_unit_layout).isSelected());
        assertFalse(activity.findViewById(R.id.location_layout).isSelected());

        // A change in the detail pane shows at once on its card.
        detail.getView().findViewById(R.id.fahrenheit_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // METRIC was stored before opening, so the fahrenheit click must change the stored unit to
        // IMPERIAL and the card text from the celsius character to the fahrenheit character
        // without reopening.
        assertEquals(WeatherMeasureUnits.IMPERIAL, WidgetSettingsFactory.create(context, WIDGET_ID).getWeatherMeasureUnit());
        assertEquals(activity.getString(R.string.fahrenheit_char), text(activity, R.id.weather_unit_icon_text));
    }
}
