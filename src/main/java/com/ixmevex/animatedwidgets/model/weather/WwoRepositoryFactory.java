/*
 * Assembles the three worldweatheronline repositories, each from helper objects the method creates
 * itself; the factory holds no fields, so nothing is kept between calls. Each method chains
 * settings into a name formatter and a platform geocoder service. An OpenWeather location service
 * joins that geocoder service in a FallbackAddressLookup, which serves both the repository and the
 * worldweatheronline request source. Daily and hourly fallbacks come from YrNoRepositoryFactory,
 * while the current-condition fallback is assembled here from a yr.no provider, a sun-info
 * repository and a location resolver.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.weather.support.ForecastSummarizer;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WeatherResponseMapper;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WwoWeatherRepository;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.LocationNameFormatter;
import com.ixmevex.animatedwidgets.util.ContextProvider;
import com.ixmevex.animatedwidgets.util.cache.Cache;
import com.ixmevex.animatedwidgets.util.cache.Caches;
import com.ixmevex.animatedwidgets.util.cache.SharedPreferencesCache;
import com.ixmevex.animatedwidgets.util.io.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.location.FallbackAddressLookup;
import com.ixmevex.animatedwidgets.util.location.GeocoderLocationService;
import com.ixmevex.animatedwidgets.util.location.LocationFactory;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;
import com.ixmevex.animatedwidgets.util.location.OpenWeatherLocationService;

/**
 * A factory class to create weather repositories
 */
public final class WwoRepositoryFactory {

    /**
     * The same WeatherResponseMapper class is used in every method. Each repository picks its role
     * by which mapper method it calls: daily from hourly, hourly, or current conditions.
     */
    public static WwoDailyRepository createWwoDailyRepository(final Context context) {
        LocaleHelper localeHelper = new LocaleHelper();
        ContextProvider contextProvider = new ContextProvider(context);
        // Within this method, one HttpHelper serves both the OpenWeather lookup and the
        // worldweatheronline request source.
        HttpHelper httpHelper = new HttpHelper(contextProvider);
        SettingsAggregate settings = SettingsAggregateFactory.create(context);
        LocationNameFormatter formatter = new LocationNameFormatter(settings);
        GeocoderLocationService geocoderLocationService = new GeocoderLocationService(context, formatter);
        OpenWeatherLocationService openWeatherLocationService =
                new OpenWeatherLocationService(httpHelper, localeHelper);
        FallbackAddressLookup fallbackAddressLookup = new FallbackAddressLookup(geocoderLocationService,
                openWeatherLocationService);
        // CacheStore and DateTimeHelper go to the CachedForecastRepository base. DateTimeHelper
        // also goes to the mapper, so both use one instance.
        CacheStore cacheStore = new CacheStore(context);
        DateTimeHelper dateTimeHelper = new DateTimeHelper(context);
        ForecastSummarizer forecastSummarizer = new ForecastSummarizer();
        WeatherResponseMapper dailyForecastFactory = new WeatherResponseMapper(
                dateTimeHelper, context, forecastSummarizer);
        // The WWO source receives the time-based cache from Caches, alongside the settings and HTTP
        // helper.
        WwoWeatherRepository hourlyWeatherSource = new WwoWeatherRepository(fallbackAddressLookup,
                context, httpHelper, settings, Caches.getTimeBasedCache());
        // The daily fallback is the yr.no daily repository from YrNoRepositoryFactory.
        DailyForecastRepository dailyForecastSource = YrNoRepositoryFactory.createYrNoDailyForecastRepository(context);

        // The same FallbackAddressLookup is the repository's geocoder and the lookup given to the
        // request source.
        return new WwoDailyRepository(context, cacheStore, dateTimeHelper, fallbackAddressLookup,
                hourlyWeatherSource, dailyForecastFactory, dailyForecastSource);
    }

    /**
     * Builds the same helpers as createWwoDailyRepository, but the fallback is the yr.no hourly
     * repository.
     */
    public static WwoHourlyRepository createWwoHourlyRepository(final Context context) {
        LocaleHelper localeHelper = new LocaleHelper();
        ContextProvider contextProvider = new ContextProvider(context);
        HttpHelper httpHelper = new HttpHelper(contextProvider);
        SettingsAggregate settings = SettingsAggregateFactory.create(context);
        LocationNameFormatter formatter = new LocationNameFormatter(settings);
        GeocoderLocationService geocoderLocationService = new GeocoderLocationService(context, formatter);
        OpenWeatherLocationService openWeatherLocationService =
                new OpenWeatherLocationService(httpHelper, localeHelper);
        FallbackAddressLookup fallbackAddressLookup = new FallbackAddressLookup(geocoderLocationService,
                openWeatherLocationService);
        CacheStore cacheStore = new CacheStore(context);
        DateTimeHelper dateTimeHelper = new DateTimeHelper(context);
        ForecastSummarizer forecastSummarizer = new ForecastSummarizer();
        WeatherResponseMapper hourlyForecastFactory = new WeatherResponseMapper(
                dateTimeHelper, context, forecastSummarizer);
        HourlyForecastRepository yrNoHourlySource = YrNoRepositoryFactory.createYrNoHourlyForecastRepository(context);
        WwoWeatherRepository hourlyWeatherSource = new WwoWeatherRepository(fallbackAddressLookup,
                context, httpHelper, settings, Caches.getTimeBasedCache());

        return new WwoHourlyRepository(context, cacheStore, dateTimeHelper, fallbackAddressLookup,
                hourlyWeatherSource, hourlyForecastFactory, yrNoHourlySource);
    }

    /**
     * Unlike the other two methods, this one also needs a LocationResolver for the
     * CachedWeatherDataRepository base and the yr.no fallback, and it builds that fallback here.
     */
    public static WwoCurrentConditionRepository createWwoCurrentCondition(final Context context) {
        LocaleHelper localeHelper = new LocaleHelper();
        ContextProvider contextProvider = new ContextProvider(context);
        HttpHelper httpHelper = new HttpHelper(contextProvider);
        LocationResolver locationResolver = LocationFactory.createApplicationLocation(context);
        SettingsAggregate settings = SettingsAggregateFactory.create(context);
        LocationNameFormatter formatter = new LocationNameFormatter(settings);
        GeocoderLocationService geocoderLocationService = new GeocoderLocationService(context, formatter);
        OpenWeatherLocationService openWeatherLocationService =
                new OpenWeatherLocationService(httpHelper, localeHelper);
        FallbackAddressLookup fallbackAddressLookup = new FallbackAddressLookup(geocoderLocationService,
                openWeatherLocationService);
        CacheStore cacheStore = new CacheStore(context);
        DateTimeHelper dateTimeHelper = new DateTimeHelper(context);
        ForecastSummarizer forecastSummarizer = new ForecastSummarizer();
        WeatherResponseMapper currentConditionFactory = new WeatherResponseMapper(
                dateTimeHelper, context, forecastSummarizer);
        // The request source gets its own Caches.getTimeBasedCache() call, separate from the local
        // timeBasedCache below.
        WwoWeatherRepository hourlyWeatherSource = new WwoWeatherRepository(fallbackAddressLookup,
                context, httpHelper, settings, Caches.getTimeBasedCache());
        // The shared-preferences cache, time-based cache, stream converter and analytics tracker
        // go to both SunInfoRepository and YrNoWeatherProvider.
        SharedPreferencesCache sharedPreferencesCache = Caches.getSharedPreferencesCache(context);
        Cache<Object> timeBasedCache = Caches.getTimeBasedCache();
        InputStreamConverter inputStreamConverter = InputStreamConverter.getInputStreamConverter();
        SunInfoRepository sunInfoSource = new SunInfoRepository(httpHelper, dateTimeHelper,
                sharedPreferencesCache, timeBasedCache,
                inputStreamConverter, TrackerHolder.getSafeAppTracker(context));
        YrNoWeatherProvider provider = new YrNoWeatherProvider(httpHelper, dateTimeHelper, context,
                sharedPreferencesCache, timeBasedCache,
                inputStreamConverter, TrackerHolder.getSafeAppTracker(context));
        // The yr.no fallback reuses this method's location resolver, address lookup, date helper
        // and CacheStore, and it gets sun times from sunInfoSource.
        YrNoWeatherRepository yrNoSource = new YrNoWeatherRepository(provider, context, locationResolver,
                fallbackAddressLookup, dateTimeHelper, sunInfoSource, cacheStore);

        // One LocationResolver instance serves both this repository and its yr.no fallback.
        return new WwoCurrentConditionRepository(context, locationResolver, fallbackAddressLookup,
                cacheStore, currentConditionFactory, hourlyWeatherSource, yrNoSource);
    }
}
