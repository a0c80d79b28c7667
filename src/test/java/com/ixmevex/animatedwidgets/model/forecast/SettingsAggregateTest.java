/*
 * Checks that SettingsAggregate writes its values through to storage reached from the application
 * context. Every read goes through a fresh SettingsAggregateFactory.create, so a value only counts
 * as stored if a new instance sees it. One test covers provider, units, cache duration and the
 * chosen or automatic location. The other covers the saved-locations list: its newest-first order,
 * how duplicates are merged and how removals are matched.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.CacheDuration;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAggregateTest {
    /**
     * Robolectric's application; every instance created from it in a test reads the same store,
     * which is what lets a second create() see what the first wrote.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void applicationSettingsAreStoredAndReadBack() {
        final SettingsAggregate settings = SettingsAggregateFactory.create(context);
        settings.setWeatherProvider(WeatherProvider.YRNO);
        settings.setWeatherMeasureUnit(WeatherMeasureUnits.IMPERIAL);
        settings.setPressureUnit(PressureUnit.INHG);
        settings.setWindSpeedUnit(WindSpeedUnit.KNOTS);
        settings.setUserProvidedMinimumMinutesToCacheCurrentWeather(CacheDuration.Manual);
        settings.setUserSelectedLocation(new LocationEntity("Oslo", "NO", 59.91, 10.75, null, "Norway"));

        final SettingsAggregate read = SettingsAggregateFactory.create(context);
        assertEquals(WeatherProvider.YRNO, read.getWeatherProvider());
        assertEquals(WeatherMeasureUnits.IMPERIAL, read.getWeatherMeasureUnit());
        assertEquals(PressureUnit.INHG, read.getPressureUnit());
        assertEquals(WindSpeedUnit.KNOTS, read.getWindSpeedUnit());
        assertEquals(CacheDuration.Manual, read.getUserProvidedMinimumMinutesToCacheCurrentWeather());
        // Differs from the user-provided value just read: the Manual choice is stored as given,
        // while this getter still returns FifteenMinutes, so the two are not interchangeable.
        assertEquals(CacheDuration.FifteenMinutes, read.getMinimumMinutesToCacheWeather());
        assertFalse(read.isUseCurrentLocation());
        assertEquals(59.91, read.getUserSelectedLocation().getLatitude(), 1e-9);
        assertEquals("Norway", read.getUserSelectedLocation().getCountryFullName());
        // Setting the user-selected location also made it the last location, without a separate
        // call.
        assertEquals("Oslo", read.getLastLocation().getName());

        // Back to the device location: the chosen place goes, the given last location stays.
        read.setSettingsForAutomaticallySelectedLocation(new LocationEntity("Bergen", "NO", null, null, null, null),
                WeatherProvider.WWO, WeatherMeasureUnits.METRIC);
        // After the switch to automatic, a new instance sees the selected location cleared, the
        // given Bergen as last location and the new provider, all stored by that one call.
        final SettingsAggregate automatic = SettingsAggregateFactory.create(context);
        assertTrue(automatic.isUseCurrentLocation());
        assertNull(automatic.getUserSelectedLocation());
        assertEquals("Bergen", automatic.getLastLocation().getName());
        assertEquals(WeatherProvider.WWO, automatic.getWeatherProvider());
    }

    @Test
    public void savedLocationsAreNewestFirstWithoutDuplicates() {
        final SettingsAggregate settings = SettingsAggregateFactory.create(context);
        settings.addLocation(new LocationEntity("Oslo", "NO", 59.91, 10.75, null, "Norway"));
        settings.addLocation(new LocationEntity("Bergen", "NO", 60.39, 5.32, null, "Norway"));
        // Same coordinates with name and country in another letter case: it replaces the first
        // Oslo instead of adding a third entry, and takes the front with the new spelling OSLO.
        settings.addLocation(new LocationEntity("OSLO", "no", 59.91, 10.75, null, "Norway"));
        assertEquals("[OSLO, Bergen]", names(SettingsAggregateFactory.create(context).getLocations()));
        // The instance that wrote the list sees the same order; Bergen, now second, keeps its
        // latitude.
        assertEquals(60.39, settings.getLocations().get(1).getLatitude(), 1e-9);

        // Removal matches the name regardless of case and needs no coordinates: lowercase bergen
        // with null latitude and longitude still removes Bergen.
        settings.removeLocation(new LocationEntity("bergen", "NO", null, null, null, null));
        assertEquals("[OSLO]", names(settings.getLocations()));
        settings.removeLocation(new LocationEntity("Oslo", "NO", null, null, null, null));
        // Removing the last entry leaves an empty list, not null.
        assertTrue(settings.getLocations().isEmpty());
    }

    /**
     * Joins the names with List.toString, so the expected strings read like [OSLO, Bergen].
     */
    private static String names(final ArrayList<LocationEntity> locations) {
        final List<String> names = new ArrayList<>();
        for (final LocationEntity location : locations) {
            names.add(location.getName());
        }
        return names.toString();
    }
}
