/*
 * Assembles a YrNoWeatherRepository together with every helper it depends on, and the two public
 * methods differ only in the LocationResolver they pass in. createRepository builds new HTTP,
 * locale, settings, geocoding, cache-store and date helpers on each call, and it takes the caches
 * and the stream converter from static accessors. It hands one HttpHelper, one DateTimeHelper and
 * the same caches to both the sun-info repository and the forecast provider, so both data sources
 * share them.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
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
import com.ixmevex.animatedwidgets.util.location.LocationFactory;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;
import com.ixmevex.animatedwidgets.util.location.OpenWeatherLocationService;

public final class WeatherRepositoryFactory {
    /**
     * Returns a new repository on every call, and nothing is reused between calls apart from what
     * the static accessors return.
     */
    private static YrNoWeatherRepository createRepository(final Context context,
                                                          LocationResolver locationResolver) {
        LocaleHelper localeHelper = new LocaleHelper();
        ContextProvider contextProvider = new ContextProvider(context);
        HttpHelper httpHelper = new HttpHelper(contextProvider);
        SettingsAggregate settings = SettingsAggregateFactory.create(context);
        LocationNameFormatter locationNameFormatter = new LocationNameFormatter(settings);
        GeocoderLocationService geocoder = new GeocoderLocationService(context, locationNameFormatter);
        OpenWeatherLocationService fallbackGeocoder = new OpenWeatherLocationService(httpHelper, localeHelper);
        // The Geocoder-based service, given the settings-driven name formatter, and the
        // OpenWeather-based service, given the shared HttpHelper, are combined into one
        // FallbackAddressLookup that the repository uses as its AddressLookup.
        FallbackAddressLookup addressLookup = new FallbackAddressLookup(geocoder, fallbackGeocoder);
        CacheStore cacheStore = new CacheStore(context);
        DateTimeHelper timeRangeChecker = new DateTimeHelper(context);
        SharedPreferencesCache sharedPreferencesCache = Caches.getSharedPreferencesCache(context);
        Cache<Object> timeBasedCache = Caches.getTimeBasedCache();
        InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();

        // The sun-info repository and the forecast provider receive identical HTTP, date, cache
        // and converter instances, and each asks TrackerHolder for its own tracker reference.
        SunInfoRepository sunInfoRepository =  new SunInfoRepository(httpHelper,
                timeRangeChecker, sharedPreferencesCache,
                timeBasedCache, inputStreamConverter, TrackerHolder.getSafeAppTracker(context));

        YrNoWeatherProvider yrNoWeatherProvider = new YrNoWeatherProvider(
                httpHelper, timeRangeChecker, context, sharedPreferencesCache,
                timeBasedCache, inputStreamConverter, TrackerHolder.getSafeAppTracker(context));

        YrNoWeatherRepository weatherRepository = new YrNoWeatherRepository(
                yrNoWeatherProvider,
                context,
                locationResolver,
                addressLookup,
                timeRangeChecker,
                sunInfoRepository,
                cacheStore);

        return weatherRepository;
    }

    public static YrNoWeatherRepository createForApplication(Context ctx){
        // The resolver comes from LocationFactory.createApplicationLocation and is not tied to any
        // widget id.
        LocationResolver locationResolver = LocationFactory.createApplicationLocation(ctx);
        return WeatherRepositoryFactory.createRepository(ctx, locationResolver);
    }

    public static YrNoWeatherRepository createForWidget(Context ctx, int widgetId){
        // The resolver is created for this widget id, and everything else matches
        // createForApplication.
        LocationResolver locationResolver = LocationFactory.create(widgetId, ctx);
        return WeatherRepositoryFactory.createRepository(ctx, locationResolver);
    }
}
