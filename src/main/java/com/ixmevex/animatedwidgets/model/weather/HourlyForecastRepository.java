/*
 * Turns raw forecast entries into hourly WeatherEntity items and serves them as an hourly
 * Forecast. getForecastData completes the location, fetches entries using the resolved altitude
 * along with today's sun times, and passes the entries through createHourlyForecastData, which the
 * daily repository also calls. That method pairs each entry carrying measured values with a later
 * value-less entry ending at the same time. The value-less partner supplies the period, condition
 * and precipitation amount, and the valued entry supplies temperature, wind, pressure, humidity
 * and cloudiness.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.HourlyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.weather.support.LocationResolver;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.ArrayList;

public final class HourlyForecastRepository extends CachedForecastRepository {

    private final SunInfoRepository sunInfoRepository;
    private final LocationResolver locationResolver;
    private final YrNoWeatherProvider hourlyDataSource;


    public HourlyForecastRepository(
            Context context,
            CacheStore cacheStore,
            DateTimeHelper dateUtils,
            YrNoWeatherProvider hourlyDataSource,
            SunInfoRepository sunInfoRepository,
            LocationResolver locationResolver) {
        super(context, cacheStore, dateUtils);
        Validation.validateNotNull(hourlyDataSource);
        Validation.validateNotNull(locationResolver);
        Validation.validateNotNull(sunInfoRepository);
        this.hourlyDataSource = hourlyDataSource;
        this.sunInfoRepository = sunInfoRepository;
        this.locationResolver = locationResolver;
    }


    /**
     * location must be non-null, because the resolver rejects null. Returns null when the
     * resolver cannot complete it. Sun-info errors propagate to the caller.
     */
    @Override
    public final Forecast getForecastData(LocationEntity location, WeatherMeasureUnits weatherMeasureUnits, String language) {
        TrackerHolder.getSafeAppTracker(context).sendActionService("YrNoHourlyForecastRepository", "getHourlyForecastData");
        LocationEntity locationWithAllData = locationResolver.getLocationEntityWithAllFieldsFilled(location);
        if (locationWithAllData == null) {
            return null;
        }
        double latitude = locationWithAllData.getLatitude();
        double longitude = locationWithAllData.getLongitude();
        Double altitude = locationWithAllData.getAltitude();
        String locationName = locationWithAllData.getName();
        String country = locationWithAllData.getCountry();
        // Unlike the daily repository, the resolved altitude is forwarded; it is a boxed Double,
        // so it can be null.
        ArrayList<YrNoWeatherProvider.ForecastEntry> forecastEntries = hourlyDataSource.getHourlyForecastConditions(latitude, longitude, altitude, locationName, country);
        TimeRange todaySunInfo = sunInfoRepository.getTodaySunInfo(latitude, longitude, locationName, country);
        // The entries are used in the provider's order, and the pairing in
        // createHourlyForecastData depends on that order of valued and value-less entries.
        ArrayList<WeatherEntity> hourlyForecastData = createHourlyForecastData(forecastEntries);

        CalendarDate now = CalendarDate.now();
        CalendarDate nextUpdate = CalendarDate.now().plusHours(2);
        return new Forecast(hourlyForecastData, locationName, country, latitude, longitude, todaySunInfo.start,
                todaySunInfo.end, nextUpdate.toAndroidTime(), now.toAndroidTime(), ForecastType.Hourly, dateTimeHelper);
    }


    /**
     * Looks forward from the valued entry for a value-less one with the same end time, stepping
     * over value-less entries that end earlier; with valued A ending 12:00 followed by value-less
     * B 10:00 to 11:00 and C 11:00 to 12:00, B is skipped and C is returned.
     */
    private static YrNoWeatherProvider.ForecastEntry findMatchingNextEntry(ArrayList<YrNoWeatherProvider.ForecastEntry> forecastEntries,
                                                                           int currentLoopPosition) {
        YrNoWeatherProvider.ForecastEntry fromEntry = forecastEntries.get(currentLoopPosition);
        for (int j = currentLoopPosition + 1; j < forecastEntries.size(); j++) {
            YrNoWeatherProvider.ForecastEntry toEntry = forecastEntries.get(j);

            //An entry with values or one ending later than fromEntry ends the search without a match.
            if (toEntry.hasValues || toEntry.toTime.isAfter(fromEntry.toTime)) {
                return null;
            }

            // A later entry ending earlier than fromEntry neither matches nor stops the search, so
            // the loop goes on to the next one.
            if (fromEntry.toTime.isEqual(toEntry.toTime)) {
                return toEntry;
            }
        }
        return null;
    }


    /**
     * An empty list gives an empty result and a null list throws NullPointerException at size();
     * each valued entry yields at most one item, and only when it has a partner.
     */
    public final ArrayList<WeatherEntity> createHourlyForecastData(ArrayList<YrNoWeatherProvider.ForecastEntry> forecastEntries) {
        ArrayList<WeatherEntity> hourlyWeathers = new ArrayList<>();
        for (int i = 0; i < forecastEntries.size(); i++) {
            YrNoWeatherProvider.ForecastEntry fromEntry = forecastEntries.get(i);
            // Only valued entries start a pair; value-less entries are reached only as partners
            // through findMatchingNextEntry.
            if (!fromEntry.hasValues) {
                continue;
            }
            YrNoWeatherProvider.ForecastEntry toEntry = findMatchingNextEntry(forecastEntries, i);
            if (toEntry == null) {
                continue;
            }
            // The entity spans the partner's from and to times; the one temperature fills all
            // three temperature arguments, and the precipitation amount comes from the partner
            // while its unit comes from the valued entry.
            HourlyForecastEntity hourlyForecastEntity = new HourlyForecastEntity(
                    toEntry.fromTime.toAndroidTime(),
                    toEntry.toTime.toAndroidTime(),
                    toEntry.condition,
                    toEntry.conditionText,
                    toEntry.precipitation,
                    fromEntry.precipitationUnit,
                    null,
                    fromEntry.windDirectionDeg,
                    fromEntry.windDirectionName,
                    null,
                    fromEntry.windSpeed,
                    null,
                    fromEntry.temperature,
                    fromEntry.temperature,
                    fromEntry.temperature,
                    fromEntry.pressure,
                    fromEntry.pressureUnit,
                    fromEntry.humidity,
                    fromEntry.humidityUnit,
                    fromEntry.cloudiness,
                    null);
            hourlyWeathers.add(hourlyForecastEntity);

        }

        return hourlyWeathers;
    }

}
