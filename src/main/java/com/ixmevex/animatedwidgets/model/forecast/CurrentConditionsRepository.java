/*
 * Fetches current weather for either the device position or the user's chosen place, always in
 * metric. It then records the place the answer names as the last location and caches the answer
 * under a key built from that place. Reading the cache uses the same key, so
 * getLastKnownCurrentWeatherData returns whatever the most recent successful fetch for that place
 * and provider stored. The settings object is shared state: the fetch writes to it and the key
 * builder reads it back.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.location.Location;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.weather.CachedWeatherDataRepository;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

/**
 * Fetches the current weather of the settings' place from the current-condition repository,
 * names that place as the last location and caches the weather, as ForecastCache does for
 * forecasts.
 */
public final class CurrentConditionsRepository {

    private final CachedWeatherDataRepository weatherRepository;
    private final WeatherSettings settings;
    private final LocationResolver locationProvider;
    /**
     * Lowercased with the rest of the key, so its case does not matter.
     */
    private final String cacheKeyPrefix;

    public CurrentConditionsRepository(CachedWeatherDataRepository weatherRepository,
                                       WeatherSettings settings, LocationResolver locationProvider,
                                       String cacheKeyPrefix) {
        this.weatherRepository = weatherRepository;
        this.settings = settings;
        this.locationProvider = locationProvider;
        this.cacheKeyPrefix = cacheKeyPrefix;
    }

    /**
     * Same form as the forecast cache key; null while no last location is stored.
     */
    private String buildCacheKey() {
        LocationEntity lastLocation = settings.getLastLocation();
        if (lastLocation == null || lastLocation.getName() == null || lastLocation.getCountry() == null) {
            return null;
        }
        // For example, prefix CurrentWeatherCache, name Lyon and country FR give
        // currentweathercache_lyon_fr_ followed by the provider's text in lowercase.
        return (cacheKeyPrefix + "_" + lastLocation.getName() + "_" + lastLocation.getCountry() + "_"
                + settings.getWeatherProvider().toString()).toLowerCase();
    }

    /**
     * Fetches the current weather and caches it. Null when the current location is used and no
     * device fix is available.
     */
    public final CurrentWeather getTodayWeatherData() {
        LocationEntity locationEntity;
        if (settings.isUseCurrentLocation()) {
            Location location = locationProvider.getCurrentLocation();
            if (location == null) {
                return null;
            }
            // Only coordinates are known for a device fix; name and country come from the weather
            // answer below.
            locationEntity = new LocationEntity(null, null, location.getLatitude(), location.getLongitude(),
                    location.getAltitude(), null);
        } else {
            locationEntity = settings.getUserSelectedLocation();
        }

        // Stored in metric like the forecasts; the screens convert to the chosen units.
        CurrentWeather currentWeather = weatherRepository.getWeatherData(locationEntity,
                WeatherMeasureUnits.METRIC, settings.getLanguage());
        if (currentWeather != null) {
            // Must come before the caching call, since buildCacheKey reads this last location; the
            // other order would file the answer under the previous place. The altitude is not
            // kept.
            settings.setLastLocation(new LocationEntity(currentWeather.getLocation(), currentWeather.getCountry(),
                    locationEntity.getLatitude(), locationEntity.getLongitude(), null, null));
            weatherRepository.cacheWeatherData(currentWeather, buildCacheKey(), "currentWeatherData");
        }
        return currentWeather;
    }

    /**
     * The weather cached for the last location and provider, or null.
     */
    public final CurrentWeather getLastKnownCurrentWeatherData() {
        // The section name must match the one used when caching in getTodayWeatherData.
        return weatherRepository.getWeatherCachedData(buildCacheKey(), "currentWeatherData");
    }
}
