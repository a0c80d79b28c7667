/*
 * Subclasses supply getForecastData. The base class turns a Forecast into text with toString to
 * store it, and rebuilds one from that text with the DateTimeHelper it was built with.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;

/**
 * Base of the forecast repositories: fetches a forecast for a location and keeps the last one in
 * the cache store as the text of {@link Forecast#toString()}.
 */
public abstract class CachedForecastRepository {

    protected final Context context;
    /**
     * Shared with subclasses and passed to every Forecast rebuilt from the cache, so both use the
     * same date handling.
     */
    protected final DateTimeHelper dateTimeHelper;
    private final CacheStore cacheStore;

    public CachedForecastRepository(Context context, CacheStore cacheStore, DateTimeHelper dateTimeHelper) {
        this.context = context;
        this.cacheStore = cacheStore;
        this.dateTimeHelper = dateTimeHelper;
    }

    /**
     * Fetches the forecast; null when the location cannot be resolved.
     */
    public abstract Forecast getForecastData(LocationEntity location, WeatherMeasureUnits weatherMeasureUnits,
                                             String language);

    /**
     * A null file name stores nothing.
     */
    public final void cacheWeatherData(Forecast forecast, String fileName, String key) {
        // toString is called first, so a null forecast throws NullPointerException before the
        // cache store is reached.
        this.cacheStore.cacheData(forecast.toString(), fileName, key);
    }

    /**
     * Returns null when nothing is stored under the file name and key.
     */
    public final Forecast getWeatherCachedData(String fileName, String key) {
        String forecast = this.cacheStore.getCachedData(fileName, key);
        // A null text maps to null. Any other stored text must be in the form the Forecast text
        // constructor reads, so a change to toString must keep entries written earlier readable.
        return forecast == null ? null : new Forecast(forecast, this.dateTimeHelper);
    }
}
