/*
 * Builds a daily forecast from worldweatheronline hourly data. When that gives fewer than seven
 * days, it appends later days from a second daily repository, and that same repository replaces
 * the whole result when the worldweatheronline request throws HttpException. getForecastData takes
 * coordinates from the entity or from a one-result geocoder lookup. createDailyForecast fetches
 * and maps the response, and getRemainingDailyForecasts queries the other source and keeps only
 * days after a cutoff. Only the coordinate path merges extra days; the geocoded path returns the
 * worldweatheronline days alone.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WeatherResponse;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WeatherResponseMapper;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WwoWeatherRepository;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.location.AddressLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link CachedForecastRepository} which builds the daily forecast from the
 * worldweatheronline hourly data, adds missing days from another daily forecast repository and
 * falls back to that repository when the request fails.
 */
public final class WwoDailyRepository extends CachedForecastRepository {

    private final WwoWeatherRepository hourlyWeatherSource;
    private final WeatherResponseMapper dailyForecastFactory;
    private final AddressLookup locationGeocoder;
    /**
     * Serves two roles: the source of days beyond the worldweatheronline range, and the full
     * replacement on HttpException.
     */
    private final DailyForecastRepository dailyForecastSource;

    public WwoDailyRepository(final Context context, final CacheStore cacheStore, final DateTimeHelper dateTimeHelper,
                              final AddressLookup locationGeocoder,
                              final WwoWeatherRepository hourlyWeatherSource,
                              final WeatherResponseMapper dailyForecastFactory,
                              final DailyForecastRepository dailyForecastSource) {
        super(context, cacheStore, dateTimeHelper);
        Validation.validateNotNull(locationGeocoder);
        Validation.validateNotNull(hourlyWeatherSource);
        Validation.validateNotNull(dailyForecastFactory);
        Validation.validateNotNull(dailyForecastSource);

        this.locationGeocoder = locationGeocoder;
        this.hourlyWeatherSource = hourlyWeatherSource;
        this.dailyForecastFactory = dailyForecastFactory;
        this.dailyForecastSource = dailyForecastSource;
    }

    /**
     * Sunrise, sunset and the days all come from one response. The Forecast takes its area name
     * and country from the response, not from the arguments. getRemainingDailyForecasts later
     * queries the other source under those names.
     */
    private Forecast createDailyForecast(final double latitude, final double longitude,
                                         final String language, final String location, final String country) {
        WeatherResponse response =
                hourlyWeatherSource.getHourlyWeatherData(latitude, longitude, language, location, country);
        TimeRange sunInfo = dailyForecastFactory.getSunInfo(response);
        ArrayList<WeatherEntity> data = dailyForecastFactory.createDailyForecastDataFromHourly(response);

        // lastUpdate is the current time and nextUpdate is one hour later. normalize(false) rolls
        // an hour of 24 into the next day, so 23:40 becomes 00:40 of the following day.
        Time now = new Time();
        now.setToNow();
        Time nextUpdate = new Time();
        nextUpdate.set(now);
        nextUpdate.hour++;
        nextUpdate.normalize(false);

        return new Forecast(data, response.location.areaName, response.location.country, latitude, longitude,
                            sunInfo.start, sunInfo.end, nextUpdate, now, ForecastType.Daily, dateTimeHelper);
    }

    /**
     * Never fails outward: any exception, including a null forecast from the other source, yields
     * an empty list. The result is not capped, so the merged list can go past seven entries.
     */
    private ArrayList<WeatherEntity> getRemainingDailyForecasts(final int remainingDays, final Forecast existingForecast,
                                                                final LocationEntity location,
                                                                final WeatherMeasureUnits weatherMeasureUnits,
                                                                final String locale) {
        Assertions.assertNotNull(existingForecast);
        Assertions.assertNotNull(location);

        ArrayList<WeatherEntity> result = null;
        try {
            // The query location is rebuilt from the existing forecast's name, country and
            // coordinates, with the full country name taken from the caller's entity.
            LocationEntity correctLocation = new LocationEntity(existingForecast.getLocation(),
                    existingForecast.getCountry(), existingForecast.getLatitude(), existingForecast.getLongitude(),
                    null, location.getCountryFullName());
            Forecast dailyforecastFromRep = dailyForecastSource.getForecastData(correctLocation,
                    weatherMeasureUnits, locale);
            ArrayList<WeatherEntity> forecastData = dailyforecastFromRep.getForecastData();
            result = new ArrayList<>();

            // A null list from the other source leaves the result empty.
            if (forecastData != null) {
                Time maxLastFetch = new Time();
                maxLastFetch.setToNow();
                // Adding days can overrun the month; normalize rolls it over. For example, day 30
                // of a 30-day month plus 2 becomes the 2nd of the next month.
                maxLastFetch.monthDay += remainingDays;
                maxLastFetch.hour = 23;
                maxLastFetch.minute = 59;
                maxLastFetch.second = 59;
                maxLastFetch.normalize(true); //ignore the isDst

                for (WeatherEntity weatherEntity : forecastData) {
                    // Only entries starting strictly after the cutoff are kept, so days already
                    // covered by worldweatheronline are not added again.
                    if (dateTimeHelper.isAfter(weatherEntity.getFrom(), maxLastFetch)) {
                        result.add(weatherEntity);
                    }
                }
            }

        }
        catch(Exception exception) { // any failure here just means no extra days are added
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns null when the entity has no coordinates and the geocoder finds nothing. Exceptions
     * other than HttpException propagate. The fallback call sits in the catch block, so its own
     * exceptions propagate as well.
     */
    @Override
    public final Forecast getForecastData(final LocationEntity location, final WeatherMeasureUnits weatherMeasureUnits,
                                          final String locale) {
        Forecast result = null;
        try {
            if (location.getLatitude() != null && location.getLongitude() != null) {
                result = createDailyForecast(location.getLatitude(), location.getLongitude(), locale,
                        location.getName(), location.getCountry());
                ArrayList<WeatherEntity> forecastData = result.getForecastData();
                // For example, 3 days (today to today+2) give remainingDays 2. That sets the
                // cutoff at today+2 23:59:59, so days from today+3 onward are appended. An empty
                // list gives -1, which moves the cutoff to yesterday. From 23:00 no hours of today
                // are left, the days start with tomorrow and the cutoff is one day later.
                int remainingDays = forecastData.size() - 1;
                Time today = new Time();
                today.setToNow();
                // The isEmpty test must come first, because get(0) on an empty list would throw.
                if (!forecastData.isEmpty() && !dateTimeHelper.areInTheSameDay(forecastData.get(0).getFrom(), today)) {
                    remainingDays++;
                }
                // Lists of seven or more days are left as they are. Shorter lists get every later
                // day the other source returns.
                if (forecastData.size() < 7) {
                    forecastData.addAll(getRemainingDailyForecasts(remainingDays, result, location,
                            weatherMeasureUnits, locale));
                }
                // A new Forecast is built around the extended list. It copies location,
                // coordinates, sun times, both update times and the type from the one just
                // created.
                result = new Forecast(forecastData, result.getLocation(), result.getCountry(), result.getLatitude(),
                        result.getLongitude(), result.getSunrise(), result.getSunset(), result.getNextUpdate(),
                        result.getLastUpdate(), ForecastType.Daily, dateTimeHelper);
            }
            else {
                String locationName = location.getName();
                String country = location.getCountry();
                // Only the first match is used. The saved name and country go into the request,
                // and no extra days are merged on this path.
                List<LocationEntity> addresses = locationGeocoder.getFromLocationName(locationName + "," + country, 1);
                if (addresses != null && addresses.size() > 0) {
                    LocationEntity address = addresses.get(0);
                    double lat = address.getLatitude();
                    double lon = address.getLongitude();
                    result = createDailyForecast(lat, lon, locale, locationName, country);
                }
            }
        } catch (HttpException exception) {
            // The stack trace is sent to analytics before the other daily repository answers the
            // original request with the same arguments.
            TrackerHolder.getSafeAppTracker(context)
                    .sendActionService("Exception", Arrays.toString(exception.getStackTrace()));

            result = dailyForecastSource.getForecastData(location, weatherMeasureUnits, locale);
        }

        return result;
    }
}
