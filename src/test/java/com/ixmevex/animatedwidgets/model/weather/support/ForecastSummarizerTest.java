/*
 * Checks how ForecastSummarizer.extractDailyForecast turns one day's hourly entries into a single
 * DailyForecastEntity. Twenty-three hours with known conditions, and a temperature and wind speed
 * equal to the hour, let the test read off which condition was chosen, which hour supplied the
 * wind and the day's range.
 */
package com.ixmevex.animatedwidgets.model.weather.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ixmevex.animatedwidgets.model.entities.DailyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.HourlyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.util.CalendarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ForecastSummarizerTest {

    @Test
    public void aDayTakesTheMostFrequentAfternoonCondition() {
        // Tomorrow, so the whole day's hours lie ahead of now.
        final CalendarDate day = CalendarDate.now().plusDays(1);
        final ArrayList<WeatherEntity> hours = new ArrayList<>();
        // Hours 0 to 22 only; hour 22's entry ends at 23:00, so hour + 1 stays below 24.
        for (int hour = 0; hour < 23; hour++) {
            WeatherCondition condition = WeatherCondition.SkyIsClearDay;
            // SkyIsClearDay is the most frequent over the whole day, 17 hours, yet Snow, three
            // afternoon hours against two of LightRain and one of Fog, is expected, so only
            // afternoon hours are counted.
            if (hour == 12 || hour == 13) {
                condition = WeatherCondition.LightRain;
            } else if (hour >= 14 && hour <= 16) {
                condition = WeatherCondition.Snow;
            } else if (hour == 17) {
                condition = WeatherCondition.Fog;
            }
            // The temperature and the wind speed are the hour, so the picked hour shows in the wind.
            hours.add(new HourlyForecastEntity(
                    CalendarDate.of(day.getYear(), day.getMonth(), day.getDayOfMonth(), hour, 0, 0).toAndroidTime(),
                    CalendarDate.of(day.getYear(), day.getMonth(), day.getDayOfMonth(), hour + 1, 0, 0).toAndroidTime(),
                    condition, condition.name(), 0.0, "mm", null, 90.0, "E", null, (double) hour, null,
                    hour, (double) hour, (double) hour, 1000.0, "hPa", 50.0, "%", 40.0, null));
        }

        final DailyForecastEntity summary = (DailyForecastEntity) new ForecastSummarizer().extractDailyForecast(day, hours);

        assertSame(WeatherCondition.Snow, summary.getWeatherCondition());
        // 15 is hour 15's wind, one of the Snow hours; an average over the day would give 11, so
        // the wind comes from a single picked hour.
        assertEquals(15.0, summary.getWindSpeed(), 0);
        assertEquals(90.0, summary.getWindDirectionDeg(), 0);
        // Minimum and maximum run over all hours: 0 from hour 0 and 22 from hour 22.
        assertEquals(0.0, summary.getMinTemperature(), 0);
        assertEquals(22.0, summary.getMaxTemperature(), 0);
    }
}
