/*
 * Builds the yr.no daily and hourly forecast repositories by constructing every collaborator
 * directly. These are a cache store, a date helper, an HTTP helper, two caches from Caches, a
 * sun-info repository, a yr.no weather provider, and a location resolver whose address lookup
 * joins a geocoder-based service with an OpenWeather location service. The daily method hands its
 * hourly repository the same provider, resolver and sun-info repository it uses itself. This class
 * keeps nothing between calls, so each call builds new repository objects.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.weather.support.ForecastSummarizer;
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
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.location.FallbackAddressLookup;
import com.ixmevex.animatedwidgets.util.location.GeocoderLocationService;
import com.ixmevex.animatedwidgets.util.location.OpenWeatherLocationService;
import com.ixmevex.animatedwidgets.util.io.InputStreamConverter;

/**
 * Wires the yr.no daily and hourly repositories by hand.
 */
public final class YrNoRepositoryFactory {

    /**
     * One HttpHelper, one pair of caches and one YrNoWeatherProvider are shared, so the daily
     * repository and the hourly one it wraps read through the same cached data.
     */
    public static DailyForecastRepository createYrNoDailyForecastRepository(Context context) {
        // Only the daily method checks the context; the hourly method passes it on unchecked.
        Validation.validateNotNull(context);
        CacheStore cacheStore = new CacheStore(context);
        DateTimeHelper dateUtils = new DateTimeHelper(context);
        ContextProvider contextProvider = new ContextProvider(context);
        // One HttpHelper serves the sun-info repository, the weather provider and the OpenWeather
        // location service, so all network calls of this wiring go through the same client.
        HttpHelper httpClient = new HttpHelper(contextProvider);
        SharedPreferencesCache sharedPreferencesCache = Caches.getSharedPreferencesCache(context);
        Cache<Object> timeBasedCache = Caches.getTimeBasedCache();

        // Obtained from a static accessor rather than constructed, unlike the other helpers.
        InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();

        // Each of the two data sources asks TrackerHolder for its tracker separately; both get the
        // same caches, converter and HTTP helper.
        SunInfoRepository sunInfoRepository = new SunInfoRepository(httpClient, dateUtils, sharedPreferencesCache, timeBasedCache, inputStreamConverter, TrackerHolder.getSafeAppTracker(context));
        YrNoWeatherProvider hourlyDataSource = new YrNoWeatherProvider(httpClient, dateUtils, context, sharedPreferencesCache, timeBasedCache, inputStreamConverter, TrackerHolder.getSafeAppTracker(context));
        // Passed only to the OpenWeather location service.
        LocaleHelper localeHelper = new LocaleHelper();
        // The settings must exist before the LocationNameFormatter, which takes them, and that
        // formatter before the geocoder service.
        SettingsAggregate settings = SettingsAggregateFactory.create(context);
        LocationNameFormatter locationNameFormatter = new LocationNameFormatter(settings);
        GeocoderLocationService geocoderLocationService = new GeocoderLocationService(context, locationNameFormatter);
        OpenWeatherLocationService openWeatherService = new OpenWeatherLocationService(httpClient, localeHelper);
        // The address lookup combines the platform geocoder and the OpenWeather service; the
        // resolver used by both repositories goes through it.
        FallbackAddressLookup fallbackAddressLookup = new FallbackAddressLookup(geocoderLocationService, openWeatherService);
        LocationResolver locationResolver = new LocationResolver(fallbackAddressLookup, context);
        // Used only by the daily repository; the hourly one is built without it.
        ForecastSummarizer forecastExtractor = new ForecastSummarizer();
        // The same location resolver and sun-info repository are given to both repositories.
        HourlyForecastRepository hourlyRepository = new HourlyForecastRepository(context, cacheStore, dateUtils, hourlyDataSource, sunInfoRepository, locationResolver);
        // The hourly repository is built first because the daily one takes it as its last
        // argument, and the provider passed here is the same one the hourly repository holds.
        return new DailyForecastRepository(context, cacheStore, dateUtils, hourlyDataSource, locationResolver, sunInfoRepository,  forecastExtractor, hourlyRepository);
    }

    /**
     * Wires the hourly repository alone, built as the daily one builds its own.
     */
    public static HourlyForecastRepository createYrNoHourlyForecastRepository(Context context) {
        // Builds the same collaborators as the daily method except the forecast summarizer; a
        // change to one wiring is not seen by the other.
        CacheStore cacheStore = new CacheStore(context);
        DateTimeHelper dateUtils = new DateTimeHelper(context);
        HttpHelper httpClient = new HttpHelper(new ContextProvider(context));
        SharedPreferencesCache sharedPreferencesCache = Caches.getSharedPreferencesCache(context);
        Cache<Object> timeBasedCache = Caches.getTimeBasedCache();
        InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();

        SunInfoRepository sunInfoRepository = new SunInfoRepository(httpClient, dateUtils, sharedPreferencesCache, timeBasedCache, inputStreamConverter, TrackerHolder.getSafeAppTracker(context));
        YrNoWeatherProvider hourlyDataSource = new YrNoWeatherProvider(httpClient, dateUtils, context, sharedPreferencesCache, timeBasedCache, inputStreamConverter, TrackerHolder.getSafeAppTracker(context));
        // The settings are created before the LocationNameFormatter that takes them, which is
        // built inline in the geocoder service's constructor call.
        SettingsAggregate settings = SettingsAggregateFactory.create(context);
        GeocoderLocationService geocoderLocationService = new GeocoderLocationService(context, new LocationNameFormatter(settings));
        OpenWeatherLocationService openWeatherService = new OpenWeatherLocationService(httpClient, new LocaleHelper());
        FallbackAddressLookup fallbackAddressLookup = new FallbackAddressLookup(geocoderLocationService, openWeatherService);
        LocationResolver locationResolver = new LocationResolver(fallbackAddressLookup, context);
        // Unlike in the daily method, the resolver and sun-info repository built here belong to
        // this hourly repository alone.
        return new HourlyForecastRepository(context, cacheStore, dateUtils, hourlyDataSource, sunInfoRepository, locationResolver);
    }
}
