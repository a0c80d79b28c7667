/*
 * Covers the configure activities a host opens for a new widget id. Given an id,
 * HourlyDailyConfigurationEmptyActivity records the widget type for it, starts a SetupWidget
 * service intent with the same id and type name, opens TodayWeatherWidgetConfigurationActivity for
 * that id, and is finishing with RESULT_OK after pause. Without an id, the activity has already
 * set RESULT_CANCELED and is finishing after create.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The activities a launcher starts when a widget is placed (the providers' android:configure).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationEmptyActivityTest {

    @Test
    public void newWidgetGetsItsTypeIsSetUpAndOpensItsConfiguration() {
        final Application app = RuntimeEnvironment.getApplication();
        // The id arrives under EXTRA_APPWIDGET_ID, the single-id extra, while the service intent
        // must carry it as a one-element ids array.
        final ActivityController<HourlyDailyConfigurationEmptyActivity> controller = Robolectric.buildActivity(
                HourlyDailyConfigurationEmptyActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7))
                .setup();

        assertEquals(WidgetType.HourlyAndDailyWeather, WidgetSettingsFactory.create(app, 7).getWidgetType());
        final Intent setup = shadowOf(app).getNextStartedService();
        assertEquals("SetupWidget", setup.getAction());
        assertArrayEquals(new int[]{7}, setup.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // The type reaches the service as the string HourlyAndDailyWeather, the same name as the
        // WidgetType value checked above.
        assertEquals("HourlyAndDailyWeather", setup.getStringExtra("widgetType"));
        final Intent configuration = shadowOf(app).getNextStartedActivity();
        assertEquals(TodayWeatherWidgetConfigurationActivity.class.getName(), configuration.getComponent().getClassName());
        assertEquals(7, configuration.getIntExtra("widgetId", 0));

        controller.pause();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutAWidgetIdTheWidgetIsDropped() {
        // Only create is run, so the cancelled result and the finish must both happen during
        // create.
        final Activity activity = Robolectric.buildActivity(TodayWeatherConfigurationEmptyActivity.class).create().get();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
