package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.weather.support.LocationResolver;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.ContextProvider;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.LocationNameFormatter;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.cache.Cache;
import com.ixmevex.animatedwidgets.util.cache.Caches;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.io.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.location.FallbackAddressLookup;
import com.ixmevex.animatedwidgets.util.location.GeocoderLocationService;
import com.ixmevex.animatedwidgets.util.location.OpenWeatherLocationService;

/**
 * Wires the yr.no hourly repository, as YrNoRepositoryFactory2 does for the daily one.
 */
public final class YrNoRepositoryFactory {

    public static HourlyForecastRepository createYrNoHourlyForecastRepository(Context context) {
        CacheStore cacheStore = new CacheStore(context);
        DateTimeHelper dateUtils = new DateTimeHelper(context);
        HttpHelper httpClient = new HttpHelper(new ContextProvider(context));
        SharedPreferencesCache sharedPreferencesCache = Caches.getSharedPreferencesCache(context);
        Cache<Object> timeBasedCache = Caches.getTimeBasedCache();
        InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();

        SunInfoRepository sunInfoRepository = new SunInfoRepository(httpClient, dateUtils, sharedPreferencesCache, timeBasedCache, inputStreamConverter, TrackerHolder.getSafeAppTracker(context));
        YrNoWeatherProvider hourlyDataSource = new YrNoWeatherProvider(httpClient, dateUtils, context, sharedPreferencesCache, timeBasedCache, inputStreamConverter, TrackerHolder.getSafeAppTracker(context));
        SettingsAggregate settings = SettingsAggregateFactory.create(context);
        GeocoderLocationService geocoderLocationService = new GeocoderLocationService(context, new LocationNameFormatter(settings));
        OpenWeatherLocationService openWeatherService = new OpenWeatherLocationService(httpClient, new LocaleHelper());
        FallbackAddressLookup fallbackAddressLookup = new FallbackAddressLookup(geocoderLocationService, openWeatherService);
        LocationResolver locationResolver = new LocationResolver(fallbackAddressLookup, context);
        return new HourlyForecastRepository(context, cacheStore, dateUtils, hourlyDataSource, sunInfoRepository, locationResolver);
    }
}
