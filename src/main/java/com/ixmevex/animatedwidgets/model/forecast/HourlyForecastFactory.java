/*
 * Builds the ForecastCache that serves hourly forecasts, for the whole app or for one widget, in
 * the same way as the daily factory but under the "HourlyForecastCache" key prefix. Unlike the
 * daily factory, createWeatherRepository wires the YRNO and OPEN_WEATHER repository by hand. That
 * repository is an HourlyForecastRepository fed by a YrNoWeatherProvider, a SunInfoRepository and
 * an address-lookup chain. WWO is delegated to WwoRepositoryFactory.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.weather.CachedForecastRepository;
import com.ixmevex.animatedwidgets.model.weather.HourlyForecastRepository;
import com.ixmevex.animatedwidgets.model.weather.SunInfoRepository;
import com.ixmevex.animatedwidgets.model.weather.WwoRepositoryFactory;
import com.ixmevex.animatedwidgets.model.weather.YrNoWeatherProvider;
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

/**
 * Factory class for creating an hourly forecast data cache.
 */
public final class HourlyForecastFactory {

	/**
	 * The helpers constructed with new in this method are fresh on each call. A null, DEMO or any
	 * other unlisted provider reaches the else branch and throws IllegalArgumentException.
	 */
	private static CachedForecastRepository createWeatherRepository(
			WeatherProvider weatherProvider, Context context) {
        ContextProvider contextProvider = new ContextProvider(context);
        HttpHelper httpHelper = new HttpHelper(contextProvider);
        DateTimeHelper dateTimeHelper = new DateTimeHelper(context);
        CacheStore cacheStore = new CacheStore(context);

	    CachedForecastRepository weatherRepository;
        // Both providers get the same hourly repository, built on YrNoWeatherProvider, so choosing
        // OPEN_WEATHER does not change the hourly data source here.
        if (weatherProvider == WeatherProvider.YRNO
                || weatherProvider == WeatherProvider.OPEN_WEATHER) {

            LocaleHelper localeHelper = new LocaleHelper();
            // The name formatter receives the application-wide SettingsAggregate, even when the
            // cache is built for a widget.
            SettingsAggregate settingsAggregate =
                    SettingsAggregateFactory.create(context);
            LocationNameFormatter locationNameFormatter =
                    new LocationNameFormatter(settingsAggregate);

            GeocoderLocationService geocoderLocationService =
                    new GeocoderLocationService(context, locationNameFormatter);
            OpenWeatherLocationService openWeatherLocationService =
                    new OpenWeatherLocationService(httpHelper, localeHelper);
            // The address lookup is given the geocoder service and the OpenWeather service, in
            // that order, and is passed on to the location resolver below.
            FallbackAddressLookup fallbackAddressLookup = new
                    FallbackAddressLookup(geocoderLocationService,
                    openWeatherLocationService);


            // The same persistent cache, time-based cache and converter instances go into both
            // YrNoWeatherProvider and SunInfoRepository.
            SharedPreferencesCache persistentCache = Caches
                    .getSharedPreferencesCache(context);
            Cache<Object> inMemoryCache = Caches.getTimeBasedCache();
            InputStreamConverter inputStreamConverter =
                    InputStreamConverter.getInputStreamConverter();
            YrNoWeatherProvider yrNoWeatherProvider =
                    new YrNoWeatherProvider(httpHelper, dateTimeHelper,
                            context, persistentCache, inMemoryCache,
                            inputStreamConverter,
                            TrackerHolder.getSafeAppTracker(context));
            SunInfoRepository sunInfoRepository = new SunInfoRepository(
                    httpHelper, dateTimeHelper, persistentCache,
                    inMemoryCache, inputStreamConverter,
                    TrackerHolder.getSafeAppTracker(context));

            // Fully qualified because the imported LocationResolver is the util.location type.
            // This one, from weather.support, takes the address lookup and is handed to the hourly
            // repository.
            com.ixmevex.animatedwidgets.model.weather.support.LocationResolver locationResolver =
                    new com.ixmevex.animatedwidgets.model.weather.support.LocationResolver(fallbackAddressLookup, context);

            weatherRepository = new HourlyForecastRepository(context, cacheStore,
                    dateTimeHelper, yrNoWeatherProvider, sunInfoRepository,
                    locationResolver);
        } else if (weatherProvider == WeatherProvider.WWO) {
            weatherRepository = WwoRepositoryFactory.createWwoHourlyRepository(context);
        } else {
        	throw new IllegalArgumentException("weather provider not supported");
        }

        return weatherRepository;
    }

	public static ForecastCache createForApplication(
			Context applicationContext) {

		LocationResolver locationProvider = LocationFactory
				.createApplicationLocation(applicationContext);

		SettingsAggregate settingsAggregate = SettingsAggregateFactory
				.create(applicationContext);
		WeatherProvider weatherProvider = settingsAggregate
				.getWeatherProvider();
		CachedForecastRepository weatherRepository = createWeatherRepository(weatherProvider, applicationContext);

		// This prefix differs from the daily factory's, so hourly and daily forecasts for the same
		// location and provider get distinct cache keys.
		return new ForecastCache(weatherRepository, settingsAggregate,
				locationProvider, "HourlyForecastCache");
	}

	/**
	 * Creates the instance of the {@link ForecastCache} for a widget.
	 *
	 * @param applicationContext the application context
	 * @param widgetId           the widget id
	 * @return the created instance
	 */
	public static ForecastCache createForWidget(Context applicationContext,
	                                            int widgetId) {
		// The widget's own location source and settings, including its provider, replace the
		// application-wide ones that createForApplication uses.
		LocationResolver locationProvider = LocationFactory.create(widgetId,
				applicationContext);

		WidgetSettings widgetSettings = WidgetSettingsFactory.create(
				applicationContext, widgetId);
		WeatherProvider weatherProvider = widgetSettings.getWeatherProvider();
		CachedForecastRepository weatherRepository = createWeatherRepository(
				weatherProvider, applicationContext);
		return new ForecastCache(weatherRepository, widgetSettings,
				locationProvider, "HourlyForecastCache");
	}

}
