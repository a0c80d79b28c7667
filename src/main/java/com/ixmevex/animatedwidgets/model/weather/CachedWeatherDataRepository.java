/*
 * Subclasses fetch the current weather in getWeatherData. This base class checks its
 * collaborators, round-trips a CurrentWeather through the cache store as text, and maps a
 * WeatherCondition to a localized description. The cached text is what CurrentWeather.toString
 * writes, and the CurrentWeather String constructor turns it back into an object, so both must
 * agree on the format. The context, geocoder and location resolver are protected for the
 * subclasses; the cache store stays private and is reached only through the two final cache
 * methods.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.location.AddressLookup;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

/**
 * Base of the current-condition repositories: fetches the current weather for a location and keeps
 * the last one in the cache store as the text of {@link CurrentWeather#toString()}.
 */
public abstract class CachedWeatherDataRepository {

    protected final Context context;
    protected final AddressLookup geocoder;
    /**
     * Unlike the other fields it is not final, so a subclass may replace the resolver after
     * construction; the constructor's null check covers only the first value.
     */
    protected LocationResolver locationResolver;
    private final CacheStore cacheStore;

    public CachedWeatherDataRepository(Context context, LocationResolver locationResolver, AddressLookup geocoder,
                                       CacheStore cacheStore) {
        // Every collaborator is checked before any field is assigned.
        Validation.validateNotNull(context);
        Validation.validateNotNull(locationResolver);
        Validation.validateNotNull(geocoder);
        Validation.validateNotNull(cacheStore);
        this.context = context;
        this.locationResolver = locationResolver;
        this.geocoder = geocoder;
        this.cacheStore = cacheStore;
    }

    public abstract CurrentWeather getWeatherData(LocationEntity location, WeatherMeasureUnits weatherMeasureUnits,
                                                  String locale);

    /**
     * A null file name stores nothing.
     */
    public final void cacheWeatherData(CurrentWeather currentWeather, String fileName, String key) {
        // A null currentWeather throws NullPointerException from toString before anything is
        // stored.
        this.cacheStore.cacheData(currentWeather.toString(), fileName, key);
    }

    /**
     * Returns null when nothing is stored under the file name and key.
     */
    public final CurrentWeather getWeatherCachedData(String fileName, String key) {
        String currentWeather = this.cacheStore.getCachedData(fileName, key);
        return currentWeather == null ? null : new CurrentWeather(currentWeather);
    }

    /**
     * The description of a condition in the language of the application's resources.
     */
    protected final String getWeatherDescription(WeatherCondition condition) {
        // Holds a string resource id, not text; the text is read only once, after the switch,
        // through the context.
        int description;
        // A null condition throws NullPointerException here, since switching on an enum reads its
        // ordinal.
        switch (condition) {
            // Day and night variants share one description; for example both SkyIsClearDay and
            // SkyIsClearNight give R.string.sky_is_clear.
            case SkyIsClearDay:
            case SkyIsClearNight:
                description = R.string.sky_is_clear;
                break;
            case FewCloudsDay:
            case FewCloudsNight:
                description = R.string.few_clouds;
                break;
            case ScatteredCloudsDay:
            case ScatteredCloudsNight:
                description = R.string.scatterd_clouds;
                break;
            case BrokenCloudsDay:
            case BrokenCloudsNight:
                description = R.string.broken_clouds;
                break;
            case OvercastCloudsDay:
            case OvercastCloudsNight:
                description = R.string.overcast_clouds;
                break;
            case Mist:
                description = R.string.mist;
                break;
            case Fog:
                description = R.string.fog;
                break;
            case LightIntensityDrizzle:
                description = R.string.light_intensity_drizzle;
                break;
            case Drizzle:
                description = R.string.drizzle;
                break;
            case HeavyIntensityDrizzle:
                description = R.string.heavy_intensity_drizzle;
                break;
            case LightRain:
                description = R.string.light_rain;
                break;
            case ModerateRain:
                description = R.string.moderate_rain;
                break;
            case HeavyIntensityRain:
                description = R.string.heavy_intensity_rain;
                break;
            case FreezingRain:
                description = R.string.freezing_rain;
                break;
            case LightIntensityShowerRain:
                description = R.string.light_intensity_shower_rain;
                break;
            case HeavyIntensityShowerRain:
                description = R.string.heavy_intensity_shower_rain;
                break;
            // Sleet and ShowerSleet both give the sleet text, just as LightSnow and
            // LightShowerSnow share light_snow and HeavySnow and HeavyShowerSnow share heavy_snow.
            case Sleet:
            case ShowerSleet:
                description = R.string.sleet;
                break;
            case LightSnow:
            case LightShowerSnow:
                description = R.string.light_snow;
                break;
            case Snow:
                description = R.string.snow;
                break;
            case HeavySnow:
            case HeavyShowerSnow:
                description = R.string.heavy_snow;
                break;
            case Thunderstorm:
                description = R.string.thunderstorm;
                break;
            case ThunderstormWithLightRain:
                description = R.string.thunderstorm_with_light_rain;
                break;
            case ThunderstormWithRain:
                description = R.string.thunderstorm_with_rain;
                break;
            // Every condition without a case above, NoData included, falls back to
            // R.string.no_data instead of failing.
            default:
                description = R.string.no_data;
                break;
        }
        // getString resolves the id against the context's resources, so the text follows that
        // context's locale, not the locale argument passed to getWeatherData.
        return this.context.getString(description);
    }
}
