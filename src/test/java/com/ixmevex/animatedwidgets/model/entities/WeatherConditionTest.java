/*
 * Round-trips weather entities through their string and JSON forms and checks that
 * WeatherCondition values and absent readings survive. Each test builds an entity, serialises it
 * with toString or toJsonObject, parses it back through the matching constructor and compares
 * fields. A third test checks how LocationEntity.isSameLocation treats a place given only by
 * coordinates.
 */
package com.ixmevex.animatedwidgets.model.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import com.ixmevex.animatedwidgets.util.DateTimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WeatherConditionTest {

    @Test
    public void currentWeatherCacheKeepsConditionAndAbsentReadings() {
        // Every reading after the true flag is null, so the parse must keep absent readings as
        // null rather than turning them into zero; three of them are checked below.
        final CurrentWeather weather = new CurrentWeather("Oslo", 12.5, 8, 14, "rain", "NO", 1000L,
                WeatherCondition.ThunderstormWithHeavyRain, 2000L, 3000L, true, null, null, null, null, null, null, null);

        // toString and the String constructor form a round trip; assertSame holds because a parsed
        // enum value is the one shared constant.
        final CurrentWeather read = new CurrentWeather(weather.toString());

        assertSame(WeatherCondition.ThunderstormWithHeavyRain, read.getWeatherCondition());
        assertEquals(2000L, read.getSunrise());
        assertNull(read.getWindSpeed());
        assertNull(read.getPressure());
        assertNull(read.getHumidity());
    }

    @Test
    public void forecastCacheRebuildsTheEntriesOfItsType() {
        final DateTimeHelper helper = new DateTimeHelper(RuntimeEnvironment.getApplication());
        final Time from = new Time();
        // Time.set takes second, minute, hour, day of month, month and year, so from and to fall
        // on the same day one hour apart, 15:00 and 16:00.
        from.set(0, 0, 15, 3, 4, 2030);
        final Time to = new Time();
        to.set(0, 0, 16, 3, 4, 2030);
        final ArrayList<WeatherEntity> hours = new ArrayList<>();
        hours.add(new HourlyForecastEntity(from, to, WeatherCondition.LightShowerSnow, "snow", 0.4, "mm", null, 180.0,
                "S", null, 3.0, null, -1.5, -1.5, -1.5, 1012.0, "hPa", 80.0, "%", 90.0, null));
        final ArrayList<WeatherEntity> days = new ArrayList<>();
        days.add(new DailyForecastEntity("%", 180.0, WeatherCondition.FewCloudsNight, null, 4.0, 80.0, null, 20.0, 0.0,
                "hPa", 3.0, "mm", from, to, null, null, -2.0, "S", "clouds", 1012.0, null, null, null, null));

        // Each Forecast is built from its list, turned into a string and rebuilt by the String
        // constructor with the same DateTimeHelper; the type passed in is what the instanceof
        // check below expects the entries to come back as.
        final Forecast hourly = new Forecast(new Forecast(hours, "Oslo", "NO", 59.91, 10.75, from, to, to, from,
                ForecastType.Hourly, helper).toString(), helper);
        final Forecast daily = new Forecast(new Forecast(days, "Oslo", "NO", 59.91, 10.75, from, to, to, from,
                ForecastType.Daily, helper).toString(), helper);

        final HourlyForecastEntity hour = (HourlyForecastEntity) hourly.getForecastData().get(0);
        assertSame(WeatherCondition.LightShowerSnow, hour.getWeatherCondition());
        // Checks the JSON path as well: the entity's own toJsonObject, fed to the
        // HourlyForecastEntity constructor, keeps the condition without going through Forecast.
        assertSame(WeatherCondition.LightShowerSnow, new HourlyForecastEntity(hours.get(0).toJsonObject()).getWeatherCondition());
        assertEquals(-1.5, hour.getTemperatureValue(), 0);
        // Both sides are reduced to toMillis(false), so only the instant is compared; the rebuilt
        // sunset must equal the to passed in.
        assertEquals(to.toMillis(false), hourly.getSunset().toMillis(false));
        assertTrue(daily.getForecastData().get(0) instanceof DailyForecastEntity);
        assertSame(WeatherCondition.FewCloudsNight, daily.getForecastData().get(0).getWeatherCondition());
        assertEquals(-2.0, daily.getForecastData().get(0).getMinTemperature(), 0);
    }

    @Test
    public void aLocationGivenByCoordinatesAloneComparesByItsMissingName() {
        final LocationEntity coordinates = new LocationEntity(null, null, 59.91, 10.75, null, null);

        // The other side has no coordinates, so the comparison falls to the names, and a null name
        // does not match Oslo; two entries with equal coordinates and both names null do match.
        assertFalse(coordinates.isSameLocation(new LocationEntity("Oslo", null, null, null, null, null)));
        assertTrue(coordinates.isSameLocation(new LocationEntity(null, null, 59.91, 10.75, null, null)));
    }
}
