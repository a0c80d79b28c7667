/*
 * Builds a seven-day daily forecast for a location from the same raw hourly entries the hourly
 * forecast uses. getForecastData completes the location through the resolver, fetches the entries
 * and today's sunrise and sunset, then hands the entries to createDailyForecasts. That method
 * turns them into hourly entities, lets the summarizer reduce them to one entity per day, and
 * swaps in a condition taken from a chosen time window when one is found. The days are wrapped in
 * a Forecast of type Daily whose next update is two hours ahead.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.weather.support.ForecastSummarizer;
import com.ixmevex.animatedwidgets.model.weather.support.LocationResolver;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.ArrayList;

public final class DailyForecastRepository extends CachedForecastRepository {

    private final SunInfoRepository sunInfoRepository;
    private final LocationResolver locationResolver;
    private final YrNoWeatherProvider hourlyDataSource;
    private final ForecastSummarizer dailyForecastExtractor;
    /**
     * Used here only for createHourlyForecastData, so daily and hourly forecasts pair raw entries
     * in the same way.
     */
    private final HourlyForecastRepository hourlyRepository;

    public DailyForecastRepository(
            Context context,
            CacheStore cacheStore,
            DateTimeHelper dateUtils,
            YrNoWeatherProvider hourlyDataSource,
            LocationResolver locationResolver,
            SunInfoRepository sunInfoRepository,
            ForecastSummarizer dailyForecastExtractor,
            HourlyForecastRepository hourlyRepository) {
        super(context, cacheStore, dateUtils);
        Validation.validateNotNull(hourlyDataSource);
        Validation.validateNotNull(locationResolver);
        Validation.validateNotNull(sunInfoRepository);
        Validation.validateNotNull(dailyForecastExtractor);
        Validation.validateNotNull(hourlyDataSource);

        this.hourlyDataSource = hourlyDataSource;
        this.locationResolver = locationResolver;
        this.sunInfoRepository = sunInfoRepository;
        this.dailyForecastExtractor = dailyForecastExtractor;
        this.hourlyRepository = hourlyRepository;
    }


    @Override
    public final Forecast getForecastData(LocationEntity location, WeatherMeasureUnits weatherMeasureUnits, String language) {
        TrackerHolder.getSafeAppTracker(context).sendActionService("YrNoDailyForecastFromXmlRepository", "getDailyForecastData");
        // A location the resolver cannot complete makes the whole result null, and nothing is
        // fetched in that case.
        LocationEntity locationWithAllData = locationResolver.getLocationEntityWithAllFieldsFilled(location);
        if (locationWithAllData == null) {
            return null;
        }
        double latitude = locationWithAllData.getLatitude();
        double longitude = locationWithAllData.getLongitude();
        String locationName = locationWithAllData.getName();
        String country = locationWithAllData.getCountry();
        // Altitude is passed as null here, while the hourly repository forwards the resolved
        // altitude.
        ArrayList<YrNoWeatherProvider.ForecastEntry> forecastEntries = hourlyDataSource.getHourlyForecastConditions(latitude, longitude, null,  locationName, country);
        // getTodaySunInfo returns a range or throws a ModelException, so todaySunInfo is not null
        // when its start and end are read below.
        TimeRange todaySunInfo = sunInfoRepository.getTodaySunInfo(latitude, longitude, locationName, country);
        ArrayList<WeatherEntity> dailyForecastData = createDailyForecasts(forecastEntries);
        CalendarDate now = CalendarDate.now();
        // The next update is due two hours from now, and now is the last update.
        CalendarDate nextUpdate = CalendarDate.now().plusHours(2);
        return new Forecast(dailyForecastData, locationName, country, latitude, longitude, todaySunInfo.start, todaySunInfo.end, nextUpdate.toAndroidTime(), now.toAndroidTime(), ForecastType.Daily, dateTimeHelper);
    }

    /**
     * Picks a condition for one day from the raw entries, or returns null when none fits, in which
     * case the summarizer's own condition is kept.
     */
    private static WeatherCondition findRepresentativeCondition(CalendarDate calendarDate,
                                                               ArrayList<YrNoWeatherProvider.ForecastEntry> forecastEntries) {
        Assertions.assertNotNull(calendarDate);
        Assertions.assertNotNull(forecastEntries);

        //around 4 o'clock
        CalendarDate backupSearchStartTime = CalendarDate.of(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDayOfMonth(),
                16, 0, 0, 0);
        //around 8 o'clock
        CalendarDate backupSearchEndTime = CalendarDate.of(calendarDate.getYear(), calendarDate.getMonth(), calendarDate.getDayOfMonth(),
                20, 0, 0, 0);

        // The default window is 16:00 to 20:00 of the given day; for today, once the clock has
        // reached 13:00, it moves to five to eight hours after now through
        // plusHoursButRemainInTheSameDay, so at 14:00 today the window is 19:00 to 22:00.
        CalendarDate now = CalendarDate.now();
        CalendarDate searchStartTime = backupSearchStartTime;
        CalendarDate searchEndTime = backupSearchEndTime;
        if (calendarDate.isToday() && now.isAfterOrEqual(CalendarDate.of(now.getYear(), now.getMonth(), now.getDayOfMonth(), 13, 0, 0))) {
            searchStartTime = now.plusHoursButRemainInTheSameDay(5);
            searchEndTime = now.plusHoursButRemainInTheSameDay(8);
        }

        //search in range
        for (int i = 0; i < forecastEntries.size(); i++) {
            YrNoWeatherProvider.ForecastEntry forecastEntry = forecastEntries.get(i);
            // Only the first entry with values whose end time lies in the window, bounds included,
            // is examined, because the method returns from inside this branch either way.
            if (forecastEntry.hasValues && forecastEntry.toTime.isBetweenIncludingBounds(searchStartTime, searchEndTime)) {
                // the entry right before the next entry with values (or the last entry) holds the condition
                int j = i + 1;
                // Steps over entries without values, so j stops at the next entry with values or
                // at the list size.
                while (j < forecastEntries.size() && !forecastEntries.get(j).hasValues) {
                    j++;
                }
                YrNoWeatherProvider.ForecastEntry previousEntry = forecastEntries.get(j - 1);
                // When j - 1 is i itself, no value-less entry follows the matched one, so there is
                // no condition to take; with A (values), B and C (no values), D (values) and A
                // matched, j stops at D and C's condition is returned.
                if (previousEntry.hasValues) {
                    return null;
                }
                return previousEntry.condition;
            }
        }

        return null;
    }


    /**
     * Produces at most seven daily entities starting with today; days the summarizer returns null
     * for are left out, so the list can be shorter than seven.
     */
    private ArrayList<WeatherEntity> createDailyForecasts(ArrayList<YrNoWeatherProvider.ForecastEntry> forecastEntries) {
        Assertions.assertNotNull(forecastEntries);
        ArrayList<WeatherEntity> dailyForecasts = new ArrayList<>();
        final int DAYS_TO_FORECAST = 7;
        ArrayList<WeatherEntity> dayForecasts = hourlyRepository.createHourlyForecastData(forecastEntries);
        // Starts at today's date with the three time arguments set to zero, and plusDays moves one
        // calendar day ahead on each pass.
        CalendarDate calendarDate = CalendarDate.ofCurrentDate(0, 0, 0);
        for (int i = 0; i < DAYS_TO_FORECAST; i++) {
            WeatherEntity dailyForecast = dailyForecastExtractor.extractDailyForecast(calendarDate, dayForecasts);
            WeatherCondition better = findRepresentativeCondition(calendarDate, forecastEntries);
            // The representative condition replaces the summarized one only when both exist; a
            // condition found for a day the summarizer gave null for is dropped.
            if (better != null && dailyForecast != null) {
                dailyForecast.setWeatherCondition(better);
            }
            if (dailyForecast != null) {
                dailyForecasts.add(dailyForecast);
            }
            calendarDate = calendarDate.plusDays(1);
        }

        return dailyForecasts;
    }

}
