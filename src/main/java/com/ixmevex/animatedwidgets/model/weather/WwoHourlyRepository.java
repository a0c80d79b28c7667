/*
 * Fetches an hourly forecast from worldweatheronline. When that request throws HttpException, it
 * returns the forecast from another hourly repository instead. getForecastData takes coordinates
 * from the entity or from a one-result geocoder lookup on "name,country". createHourlyForecast
 * then performs the request, maps the hours and sun times, and stamps the update times. Unlike the
 * daily variant, no entries from the other source are merged in.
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
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.location.AddressLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link CachedForecastRepository} which gets the hourly forecast from the
 * worldweatheronline service and falls back to the yr.no hourly repository when the request fails.
 */
public final class WwoHourlyRepository extends CachedForecastRepository {

    private final WwoWeatherRepository hourlyWeatherSource;
    private final WeatherResponseMapper hourlyForecastFactory;
    private final AddressLookup locationGeocoder;
    /**
     * Answers the original request, with the same location, units and locale, when the
     * worldweatheronline call throws HttpException.
     */
    private final HourlyForecastRepository hourlyForecastSource;

    public WwoHourlyRepository(final Context context, final CacheStore cacheStore, final DateTimeHelper dateTimeHelper,
                               final AddressLookup locationGeocoder,
                               final WwoWeatherRepository hourlyWeatherSource,
                               final WeatherResponseMapper hourlyForecastFactory,
                               final HourlyForecastRepository hourlyForecastSource) {
        super(context, cacheStore, dateTimeHelper);
        Validation.validateNotNull(locationGeocoder);
        Validation.validateNotNull(hourlyWeatherSource);
        Validation.validateNotNull(hourlyForecastFactory);
        Validation.validateNotNull(hourlyForecastSource);

        this.locationGeocoder = locationGeocoder;
        this.hourlyWeatherSource = hourlyWeatherSource;
        this.hourlyForecastFactory = hourlyForecastFactory;
        this.hourlyForecastSource = hourlyForecastSource;
    }

    /**
     * The Forecast takes its area name and country from the response. The location and country
     * arguments only go into the request.
     */
    private Forecast createHourlyForecast(final double latitude, final double longitude,
                                         final String language, final String location, final String country) {
        WeatherResponse response =
                hourlyWeatherSource.getHourlyWeatherData(latitude, longitude, language, location, country);
        TimeRange sunInfo = hourlyForecastFactory.getSunInfo(response);
        ArrayList<WeatherEntity> data = hourlyForecastFactory.createHourlyForecastData(response);

        // The forecast is marked as updated now and due one hour later. normalize(false) rolls an
        // hour of 24 into the next day, so 23:15 becomes 00:15 tomorrow.
        Time now = new Time();
        now.setToNow();
        Time nextUpdate = new Time();
        nextUpdate.set(now);
        nextUpdate.hour++;
        nextUpdate.normalize(false);

        return new Forecast(data, response.location.areaName, response.location.country, latitude, longitude,
                sunInfo.start, sunInfo.end, nextUpdate, now, ForecastType.Hourly, dateTimeHelper);
    }

    /**
     * Returns null when the entity has no coordinates and the geocoder returns null or no match.
     * weatherMeasureUnits reaches only the fallback. Exceptions other than HttpException,
     * including any from the fallback, reach the caller.
     */
    @Override
    public final Forecast getForecastData(final LocationEntity location, final WeatherMeasureUnits weatherMeasureUnits,
                                          final String locale) {
        Forecast result = null;
        try {
            if (location.getLatitude() != null && location.getLongitude() != null) {
                result = createHourlyForecast(location.getLatitude(),
                        location.getLongitude(), locale, location.getName(), location.getCountry());
            }
            else {
                String locationName = location.getName();
                String country = location.getCountry();
                // Only one match is requested, and only its coordinates are used; the saved name
                // and country are passed on.
                List<LocationEntity> addresses = locationGeocoder.getFromLocationName(locationName + "," + country, 1);
                if (addresses != null && addresses.size() > 0) {
                    LocationEntity address = addresses.get(0);
                    // The geocoded coordinates are unboxed here, so an address without them throws
                    // NullPointerException rather than falling back.
                    double lat = address.getLatitude();
                    double lon = address.getLongitude();
                    result = createHourlyForecast(lat, lon, locale, locationName, country);
                }
            }
        } catch (HttpException exception) {
            // The failure is recorded in analytics before the fallback runs, so it is logged even
            // when the fallback succeeds.
            TrackerHolder.getSafeAppTracker(context)
                    .sendActionService("Exception", Arrays.toString(exception.getStackTrace()));

            result = hourlyForecastSource.getForecastData(location, weatherMeasureUnits, locale);
        }

        return result;
    }
}
