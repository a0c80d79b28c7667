/*
 * Fetches current weather for a saved location from the worldweatheronline source and maps it to a
 * CurrentWeather, switching to a yr.no repository when that request throws HttpException.
 * getWeatherData takes coordinates either from the LocationEntity or from a one-result geocoder
 * lookup on "name,country", then calls createCurrentWeather, which runs the request, maps the
 * response and may swap in a localized description. The geocoder and context fields come from
 * CachedWeatherDataRepository.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WeatherResponse;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WeatherResponseMapper;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WwoWeatherRepository;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.location.AddressLookup;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

import java.util.Arrays;
import java.util.List;

/**
 * Implementation of {@link CachedWeatherDataRepository} which gets the current condition from the
 * worldweatheronline service and falls back to another repository when the request fails.
 */
public final class WwoCurrentConditionRepository extends CachedWeatherDataRepository {

    private final WeatherResponseMapper weatherDataFactory;
    private final WwoWeatherRepository currentConditionsSource;
    /**
     * Gets the same location, units and locale, and replaces the whole result, when the
     * worldweatheronline request throws HttpException.
     */
    private final YrNoWeatherRepository fallbackRepository;

    public WwoCurrentConditionRepository(final Context context, final LocationResolver locationResolver,
                                         final AddressLookup locationGeocoder, final CacheStore cacheStore,
                                         final WeatherResponseMapper weatherDataFactory,
                                         final WwoWeatherRepository currentConditionsSource,
                                         final YrNoWeatherRepository fallbackRepository) {
        super(context, locationResolver, locationGeocoder, cacheStore);
        Validation.validateNotNull(weatherDataFactory);
        Validation.validateNotNull(currentConditionsSource);
        Validation.validateNotNull(fallbackRepository);

        this.weatherDataFactory = weatherDataFactory;
        this.currentConditionsSource = currentConditionsSource;
        this.fallbackRepository = fallbackRepository;
    }

    /**
     * The caller's location name and country go unchanged to both the request and the mapper. Any
     * HttpException from the request propagates to getWeatherData, which handles the fallback.
     */
    private CurrentWeather createCurrentWeather(final double latitude, final double longitude, final String locale,
                                               final String location, final String country) {
        WeatherResponse response = currentConditionsSource.getCurrentConditions(latitude, longitude, locale,
                location, country);
        CurrentWeather currentWeather = weatherDataFactory.createCurrentWeatherData(response, location, country, locale);
        // Only when the locale passes the "th" test is the mapped description replaced with
        // getWeatherDescription's text for the weather condition. A null locale makes contains
        // throw NullPointerException.
        if ("th".contains(locale)) {
            String thaiDescription = getWeatherDescription(currentWeather.getWeatherCondition());
            currentWeather.setWeatherDescription(thaiDescription);
        }
        return currentWeather;
    }

    /**
     * Returns null when the entity has no coordinates and the geocoder returns null or no match.
     * weatherMeasureUnits reaches only the fallback. Exceptions other than HttpException are not
     * caught and reach the caller.
     */
    @Override
    public final CurrentWeather getWeatherData(final LocationEntity location,
                                               final WeatherMeasureUnits weatherMeasureUnits, final String locale) {
        CurrentWeather result = null;
        try {
            if (location.getLatitude() != null && location.getLongitude() != null) {
                result = createCurrentWeather(location.getLatitude(), location.getLongitude(), locale,
                        location.getName(), location.getCountry());
            }
            else {
                String locationName = location.getName();
                String country = location.getCountry();
                // Only one match is requested, and only its coordinates are used. The saved name
                // and country are passed on in place of the geocoded ones.
                List<LocationEntity> addresses = geocoder.getFromLocationName(locationName + "," + country, 1);
                if (addresses != null && addresses.size() > 0) {
                    LocationEntity address = addresses.get(0);
                    // The geocoded coordinates are unboxed here, so an address without latitude or
                    // longitude throws NullPointerException instead of falling back.
                    double lat = address.getLatitude();
                    double lon = address.getLongitude();
                    result = createCurrentWeather(lat, lon, locale, locationName, country);
                }
            }
        } catch (HttpException exception) {
            // The stack trace is sent as an analytics action before the fallback runs, so the
            // failure is recorded even when the fallback succeeds.
            TrackerHolder.getSafeAppTracker(context)
                    .sendActionService("Exception", Arrays.toString(exception.getStackTrace()));
            result = fallbackRepository.getWeatherData(location, weatherMeasureUnits, locale);
        }

        return result;
    }
}
