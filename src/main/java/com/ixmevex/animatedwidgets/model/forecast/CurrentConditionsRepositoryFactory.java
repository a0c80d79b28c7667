/*
 * Builds a CurrentConditionsRepository in one of two ways. The application version reads the saved
 * provider once and picks a data source for it. DEMO gets a stub source with address lookup, YRNO
 * and OPEN_WEATHER share one repository, and WWO gets its own. The widget version takes the source
 * the widget's settings already hold, plus a location resolver for that widget id. Both pass the
 * same cache prefix, so the application and a widget with the same last location and provider
 * share cache entries.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.weather.CachedWeatherDataRepository;
import com.ixmevex.animatedwidgets.model.weather.StubWeatherDataSource;
import com.ixmevex.animatedwidgets.model.weather.WeatherRepositoryFactory;
import com.ixmevex.animatedwidgets.model.weather.WwoRepositoryFactory;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.ContextProvider;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.LocationNameFormatter;
import com.ixmevex.animatedwidgets.util.location.FallbackAddressLookup;
import com.ixmevex.animatedwidgets.util.location.GeocoderLocationService;
import com.ixmevex.animatedwidgets.util.location.LocationFactory;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;
import com.ixmevex.animatedwidgets.util.location.OpenWeatherLocationService;

/**
 * Creates the current conditions of the application screen or of a widget, with the repository of
 * the weather provider chosen there.
 */
public final class CurrentConditionsRepositoryFactory {

    public static CurrentConditionsRepository create(Context applicationContext) {
        LocationResolver locationResolver = LocationFactory.createApplicationLocation(applicationContext);
        SettingsAggregate settingsAggregate = SettingsAggregateFactory.create(applicationContext);
        // Read once at creation; a later provider change takes effect only for repositories
        // created afterwards.
        WeatherProvider weatherProvider = settingsAggregate.getWeatherProvider();

        CachedWeatherDataRepository currentConditionSource;
        if (weatherProvider == WeatherProvider.DEMO) {
            HttpHelper httpHelper = new HttpHelper(new ContextProvider(applicationContext));
            // The stub source still gets a working address lookup built from the geocoder service
            // and the OpenWeather-based service, plus its own CacheStore.
            FallbackAddressLookup addressLookup = new FallbackAddressLookup(
                    new GeocoderLocationService(applicationContext, new LocationNameFormatter(settingsAggregate)),
                    new OpenWeatherLocationService(httpHelper, new LocaleHelper()));
            currentConditionSource = new StubWeatherDataSource(applicationContext, locationResolver,
                    addressLookup, new CacheStore(applicationContext));
        } else if (weatherProvider == WeatherProvider.YRNO || weatherProvider == WeatherProvider.OPEN_WEATHER) {
            currentConditionSource = WeatherRepositoryFactory.createForApplication(applicationContext);
        } else if (weatherProvider == WeatherProvider.WWO) {
            currentConditionSource = WwoRepositoryFactory.createWwoCurrentCondition(applicationContext);
        } else {
            // A null provider also lands here, since none of the comparisons match, and the
            // message then ends in null.
            throw new IllegalArgumentException("The weather provider is not supported: " + weatherProvider);
        }

        return new CurrentConditionsRepository(currentConditionSource, settingsAggregate, locationResolver,
                "CurrentWeatherCache");
    }

    /**
     * Uses the repository that WidgetSettingsFactory picked for the widget's provider.
     */
    public static CurrentConditionsRepository create(Context applicationContext, int widgetId) {
        WidgetSettings widgetSettings = WidgetSettingsFactory.create(applicationContext, widgetId);
        // The widget's settings serve both as the source of the data repository and as the
        // settings object the repository reads and writes.
        return new CurrentConditionsRepository(widgetSettings.getCurrentConditionSource(), widgetSettings,
                LocationFactory.create(widgetId, applicationContext), "CurrentWeatherCache");
    }
}
