package com.ixmevex.animatedwidgets.model.forecast;

import android.location.Location;

import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.weather.CachedForecastRepository;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

/**
 * Fetches the forecast data from the forecast repository and saves it in the
 * cache.
 */
public final class ForecastCache {

    private final WeatherSettings settings;
    private final CachedForecastRepository weatherRepository;
    private final LocationResolver locationProvider;
    private final String cacheKeyPrefix;
    /**
     * Forecasts are always requested in metric; this class never reads
     * settings.getWeatherMeasureUnit().
     */
    private final static WeatherMeasureUnits defaultMeasureUnit = WeatherMeasureUnits.METRIC;
	
	public ForecastCache(CachedForecastRepository weatherRepository,
	                     WeatherSettings settings, LocationResolver locationProvider,
	                     String cacheKeyPrefix) {
		this.weatherRepository = weatherRepository;
		this.settings = settings;
		this.locationProvider = locationProvider;
		this.cacheKeyPrefix = cacheKeyPrefix;
	}

    /**
     * Constructs the cache key. If the location or the country are not present
     * a null string is returned.
     *
     * @return the cache name or null if the location and country are not
     * present
     */
	private String buildCacheKey() {
		String location = null;
		String country = null;

		if (settings.getLastLocation() != null) {
			location = settings.getLastLocation().getName();
			country = settings.getLastLocation().getCountry();
		}

        // The key is null when no last location is stored. It depends only on the last location,
        // not on the location actually fetched.
        if (location == null || country == null) {
            return null;
        } else {
            String weatherProviderString =
                    settings.getWeatherProvider().toString();
            // Example: prefix "DailyForecastCache", location "Paris", country "FR" and provider
            // string "YRNO" give "dailyforecastcache_paris_fr_yrno".
            return (cacheKeyPrefix + "_" + location + "_" + country + "_" +
                    weatherProviderString)
                    .toLowerCase();
        }
    }

    /**
     * Fetches the forecast data from the repository and caches it. If the
     * current location is used and it is not available, null is returned.
     *
     * @param updateLastLocation whether the last location is updated from
     *                           the fetched forecast
     * @return the fetched forecast or null
     */
    public final Forecast getForecastData(boolean updateLastLocation) {
        Forecast forecast;

        if (settings.isUseCurrentLocation()) {
            String languageCode = settings.getLanguage();

            Location location = locationProvider.getCurrentLocation();

            // Without a device fix nothing is fetched or cached, and the caller gets null.
            if(location == null) {
                return null;
            } else {
                // The device entity carries only coordinates; name, country and full country name
                // are null.
                LocationEntity deviceLocationEntity = new LocationEntity(null,
                        null, location.getLatitude(), location.getLongitude(),
                        location.getAltitude(), null);

                forecast = weatherRepository.getForecastData
                        (deviceLocationEntity, defaultMeasureUnit,
                                languageCode);
            }
        } else {
            LocationEntity locationEntity = settings.getUserSelectedLocation();
            String languageCode = settings.getLanguage();
            forecast = weatherRepository.getForecastData(locationEntity,
                    defaultMeasureUnit,
                    languageCode);
        }

        if (forecast != null) {
            // The forecast's place is stored before the key is built below, so the key names the
            // place just fetched.
            if (updateLastLocation) {
                LocationEntity importedLocationEntity = new LocationEntity
                        (forecast.getLocation(), forecast.getCountry(),
                                null, null, null, null);

                settings.setLastLocation(importedLocationEntity);
            }

            String fileName = buildCacheKey();
            String key = "forecastData";

            weatherRepository.cacheWeatherData(forecast, fileName, key);
        }

        return forecast;
    }

    /**
     * Gets the cached forecast.
     *
     * @return the forecast
     */
    public final Forecast getLastKnownForecastData() {
        // Uses the same key as getForecastData, so it finds that data only while the last location
        // and provider are unchanged.
        String fileName = buildCacheKey();
        String key = "forecastData";

        return weatherRepository.getWeatherCachedData(fileName, key);
    }
}
