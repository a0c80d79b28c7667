/*
 * Builds a CurrentWeather for a place from two yr.no forecast entries, today's minimum and maximum
 * temperature, and today's sunrise-to-sunset range. getWeatherData is the entry point: with both
 * coordinates it calls getNowWeatherData directly, and otherwise getNowWeatherDataFromLocation
 * first geocodes the name and country. getNowWeatherData fills a missing city or country by
 * reverse geocoding and fetches the conditions and sun range. getWeather then checks the entries
 * and assembles the result, marking it as day when now lies inside the sun range.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.errors.ModelException;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.exception.GeocoderException;
import com.ixmevex.animatedwidgets.util.location.AddressLookup;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

import java.util.ArrayList;
import java.util.List;

public final class YrNoWeatherRepository extends CachedWeatherDataRepository {
    private final SunInfoRepository sunInfoSource;
    private final DateTimeHelper timeRangeChecker;
    private YrNoWeatherProvider yrNoDataSource;

    public YrNoWeatherRepository(YrNoWeatherProvider yrNoDataSource,
                                 Context ctx,
                                 LocationResolver locationResolver,
                                 AddressLookup geocoder,
                                 DateTimeHelper timeRangeChecker,
                                 SunInfoRepository sunInfoSource,
                                 CacheStore cacheStore) {
        super(ctx, locationResolver, geocoder, cacheStore);
        this.sunInfoSource = sunInfoSource;
        this.yrNoDataSource = yrNoDataSource;
        this.locationResolver = locationResolver;
        this.timeRangeChecker = timeRangeChecker;
    }

    /**
     * Never returns null. When the geocoder throws GeocoderException or finds nothing, it returns
     * a placeholder with the given coordinates and the localized unknown string as both name and
     * country, so callers can read name and country without checks.
     */
    private LocationEntity findLocation(double latitude, double longitude) {
        LocationEntity location = null;
        try {
            location = geocoder.getFromLocation(latitude, longitude);
        } catch (GeocoderException e) {
            // Falls back to an unknown location below
        }
        if (location == null) {
            // Fallback if geocoder could not get information
            location = new LocationEntity(context.getString(R.string.unknown), context.getString(R.string.unknown),
                    latitude, longitude, null, null);
        }

        return location;
    }

    public final CurrentWeather getNowWeatherData(final double latitude,
                                                  final double longitude,
                                                  final Double altitude,
                                                  final WeatherMeasureUnits units,
                                                  final String locale,
                                                  String city, String country) {
        LocationEntity location;
        // Reverse geocoding runs only when city or country is null or empty, and only the missing
        // one is replaced. Example: city Bergen with an empty country keeps Bergen and takes the
        // country from the geocoder, or the unknown string when the geocoder fails.
        if(city == null || city.length() == 0 || country == null || country.length() == 0){
            location = findLocation(latitude, longitude);
            city = (city != null && city.length() > 0) ? city : location.getName();
            country = (country != null && country.length() > 0) ? country : location.getCountry();
        }

        // Both calls receive the final city and country, so they run after the names are filled
        // in.
        ArrayList<YrNoWeatherProvider.ForecastEntry> currentConditions = this.yrNoDataSource
                .getCurrentWeatherCondition(latitude, longitude, city, country);
        TimeRange sunRange = this.sunInfoSource.
                getTodaySunInfo(latitude, longitude, city, country);

        return getWeather(latitude, longitude, altitude, units, locale, city, country, currentConditions, sunRange);
    }

    /**
     * Throws ModelException when fewer than two entries come back or when either entry fails its
     * hasValues check. Entry 0 supplies temperature, wind, pressure and humidity. Entry 1 supplies
     * the condition and the condition text.
     */
    private CurrentWeather getWeather(final double latitude, final double longitude, final Double altitude,
                                      final WeatherMeasureUnits units, final String locale, final String city,
                                      final String country, ArrayList<YrNoWeatherProvider.ForecastEntry> currentConditions,
                                      TimeRange sunRange) {
        if(currentConditions.size() < 2){
            throw new ModelException("The response from yr.no is invalid.");
        }

        YrNoWeatherProvider.ForecastEntry conditionsNow = currentConditions.get(0);
        if(!conditionsNow.hasValues){
            throw new ModelException("The response from yr.no is invalid.");
        }

        YrNoWeatherProvider.ForecastEntry conditionsHour = currentConditions.get(1);
        if(conditionsHour.hasValues){
            throw new ModelException("The response from yr.no is invalid.");
        }

        // Captured once and used as the result's timestamp; the day check below calls
        // CalendarDate.now() separately.
        CalendarDate fromTime = CalendarDate.now();

        // Min and max come from separate provider calls covering today. When the min call returns
        // Double.MAX_VALUE, the current temperature of entry 0 is used instead, and likewise for
        // the max when it returns Double.MIN_VALUE.
        double minTemperature = this.yrNoDataSource.getMinTemperatureToday(latitude, longitude, altitude, city, country);
        double maxTemperature = this.yrNoDataSource.getMaxTemperatureToday(latitude, longitude, altitude, city, country);

        if(minTemperature == Double.MAX_VALUE){
            minTemperature = conditionsNow.temperature;
        }

        if(maxTemperature == Double.MIN_VALUE){
            maxTemperature = conditionsNow.temperature;
        }

        double currentTemperature = conditionsNow.temperature;

        // Start is inclusive and end is exclusive, so a reading taken exactly at sunrise counts as
        // day and one taken exactly at sunset counts as night.
        boolean isDay =
                this.timeRangeChecker.isBetweenIncludingStartExcludingEnd(
                        CalendarDate.now(), CalendarDate.from(sunRange.start),
                        CalendarDate.from(sunRange.end));

        String conditionText = conditionsHour.conditionText;

        // The timestamp passed here is when this object was built, not a time from the forecast;
        // sunrise and sunset go in as milliseconds via toMillis(false).
        return new CurrentWeather(
                city, currentTemperature,
                minTemperature,
                maxTemperature,
                conditionText,
                country,
                fromTime.toEpochMilliseconds(),
                conditionsHour.condition,
                sunRange.start.toMillis(false),
                sunRange.end.toMillis(false),
                isDay,
                conditionsNow.windSpeed,
                conditionsNow.pressure,
                conditionsNow.humidity,
                null,
                conditionsNow.windDirectionName,
                null,
                null
        );
    }

    public final CurrentWeather getNowWeatherDataFromLocation(String cityName,
                                                              String country,
                                                              WeatherMeasureUnits units,
                                                              String locale) {
        CurrentWeather result = null;
        // Name and country are joined with a comma, so Oslo and Norway become Oslo,Norway, and
        // only the first of at most one geocoder match is used.
        String locationName = cityName + "," + country;
        List<LocationEntity> locations = geocoder.getFromLocationName(locationName, 1);
        // Name-based lookups carry no elevation, so altitude is fixed at 0.0 here.
        double altitude = 0.0;
        // When the geocoder returns null or an empty list, no weather is fetched and null is
        // returned.
        if(locations != null && locations.size() > 0){
            LocationEntity location = locations.get(0);
            result = getNowWeatherData(location.getLatitude(), location.getLongitude(),
                    altitude, units, locale, cityName, country);
        }

        return result;
    }

    @Override
    public final CurrentWeather getWeatherData(LocationEntity locationEntity, WeatherMeasureUnits units, String locale) {
        // An analytics action is sent on every call, before either lookup path.
        TrackerHolder.getSafeAppTracker(context).sendActionService("YrNoWeatherRepository", "getHourlyForecastConditions");
        CurrentWeather currentWeatherData;
        // Both coordinates must be present to skip forward geocoding; if either is missing, the
        // name and country are geocoded instead.
        if(locationEntity.getLatitude() != null && locationEntity.getLongitude() != null){
            currentWeatherData = getNowWeatherData(locationEntity.getLatitude(),
                    locationEntity.getLongitude(),
                    locationEntity.getAltitude(),
                    units, locale,
                    locationEntity.getName(),
                    locationEntity.getCountry());
        }else{
            currentWeatherData = getNowWeatherDataFromLocation(
                        locationEntity.getName(),
                        locationEntity.getCountry(),
                        units,
                        locale);
        }

        return currentWeatherData;
    }
}
