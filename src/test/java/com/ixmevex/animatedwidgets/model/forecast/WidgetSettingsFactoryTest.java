/*
 * Checks per-widget settings and the discovery of installed widgets.
 * WidgetSettingsFactory.create(context, id) gives settings keyed by the widget id that start from
 * the application's settings, and a second create with the same id reads back what the first
 * wrote. The second test binds widgets of three provider classes through Robolectric's
 * AppWidgetManager shadow and expects all their ids from WidgetLocationResetterFactory.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.todayweatherwidget.DailyWidgetProvider;
import com.ixmevex.animatedwidgets.todayweatherwidget.SmallCurrentConditionsWidgetProvider;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aWidgetKeepsItsOwnSettings() {
        // A new widget starts from the application's chosen place.
        SettingsAggregateFactory.create(context).setUserSelectedLocation(
                new LocationEntity("Oslo", "NO", 59.91, 10.75, null, "Norway"));
        // Id 7 has no settings of its own yet, so it takes the chosen place and the
        // not-current-location flag from the application settings written just above.
        final WidgetSettings widget = WidgetSettingsFactory.create(context, 7);
        assertFalse(widget.isUseCurrentLocation());
        assertEquals("Oslo", widget.getUserSelectedLocation().getName());

        widget.setShowClock(false);
        widget.setFontColor(0xFF112233);
        widget.setWeatherProvider(WeatherProvider.DEMO);
        widget.setLocation(new LocationEntity("Bergen", "NO", 60.39, 5.32, null, "Norway"));

        // A fresh read with the same id returns every value set above, including the place given
        // through setLocation, now read as the user-selected location.
        final WidgetSettings read = WidgetSettingsFactory.create(context, 7);
        assertFalse(read.isShowClock());
        assertEquals(Integer.valueOf(0xFF112233), read.getFontColor());
        assertEquals(WeatherProvider.DEMO, read.getWeatherProvider());
        assertEquals(60.39, read.getUserSelectedLocation().getLatitude(), 1e-9);
        // Id 8 was never written, so its show-clock flag is still true; widget 7's change does not
        // reach it.
        assertTrue(WidgetSettingsFactory.create(context, 8).isShowClock());
    }

    @Test
    public void installedWidgetsOfEveryProviderAreCounted() {
        // The shadow binds ids to provider components directly; 3, 5 and 9 go to three different
        // provider classes, so all three must be asked.
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        widgets.bindAppWidgetId(3, new ComponentName(context, TodayWeatherWidgetProvider.class));
        widgets.bindAppWidgetId(5, new ComponentName(context, DailyWidgetProvider.class));
        widgets.bindAppWidgetId(9, new ComponentName(context, SmallCurrentConditionsWidgetProvider.class));

        // The ids are sorted so the check does not depend on the order in which providers are
        // visited.
        final int[] ids = WidgetLocationResetterFactory.create(context).getAllInstalledWidgetIds();
        Arrays.sort(ids);
        assertArrayEquals(new int[]{3, 5, 9}, ids);
    }
}
