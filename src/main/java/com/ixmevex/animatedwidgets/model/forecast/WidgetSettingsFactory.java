/*
 * Builds the WidgetSettings for one widget id together with the current-condition repository of
 * the widget's weather provider. It opens the storage-layer settings store, seeded with the
 * application settings, and reads the widget's stored entry once to get its provider. The
 * repository is picked from that provider. The returned object keeps the store and rereads it on
 * each getter call, while the repository stays fixed.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.weather.CombinedRepositoryFactory;
import com.ixmevex.animatedwidgets.model.weather.CachedWeatherDataRepository;
import com.ixmevex.animatedwidgets.model.weather.DataStoreFactory;
import com.ixmevex.animatedwidgets.model.weather.StubWeatherDataSource;
import com.ixmevex.animatedwidgets.model.weather.WeatherRepositoryFactory;
import com.ixmevex.animatedwidgets.model.weather.WidgetDataStore;
import com.ixmevex.animatedwidgets.model.weather.WidgetSettingsStore;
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
 * Creates the settings of a widget together with the current condition
 * repository of its weather provider.
 */
public final class WidgetSettingsFactory {

	public static WidgetSettings create(Context applicationContext, int
	widgetId) {

		LocaleHelper localeHelper = new LocaleHelper();

		WidgetDataStore dataStore = DataStoreFactory.create
				(applicationContext);

		// Fully qualified because the storage-layer store shares its simple name with the imported
		// model WidgetSettingsStore. The model store below wraps it.
		com.ixmevex.animatedwidgets.storage.WidgetSettingsStore
				internalWidgetSettingsStore =
				new com.ixmevex.animatedwidgets.storage.WidgetSettingsStore
						(applicationContext, dataStore.retrieveApplicationSettings());
		WidgetSettingsStore settingsStore = new
				WidgetSettingsStore(internalWidgetSettingsStore);

		ContextProvider contextProvider = new ContextProvider(
				applicationContext);
		HttpHelper httpHelper = new HttpHelper(contextProvider);

		// Fully qualified because WidgetSettings in this package is the wrapper class being built.
		// This entity holds the stored values and is read once to choose the provider.
		com.ixmevex.animatedwidgets.model.entities.WidgetSettings settings = settingsStore
				.getTodayWeatherWidgetSettings(widgetId);

		LocationResolver locationResolver = LocationFactory.create
				(widgetId, applicationContext);

		SettingsAggregate settingsAggregate = SettingsAggregateFactory
				.create(applicationContext);
		LocationNameFormatter locationNameFormatter =
				new LocationNameFormatter(settingsAggregate);

		// The geocoder and OpenWeather services are combined into one fallback lookup. Within this
		// method, only the DEMO stub receives it together with locationResolver.
		GeocoderLocationService geocoderLocationService =
				new GeocoderLocationService(applicationContext, locationNameFormatter);
		OpenWeatherLocationService openWeatherLocationService =
				new OpenWeatherLocationService(httpHelper, localeHelper);
		FallbackAddressLookup fallbackAddressLookup = new
				FallbackAddressLookup(geocoderLocationService,
				openWeatherLocationService);

		CachedWeatherDataRepository currentConditionSource;
		CacheStore cacheStore = new CacheStore(applicationContext);
		// DEMO gets a stub source, YRNO and OPEN_WEATHER get widget-specific repositories keyed by
		// widgetId, and WWO gets an application-level one. Any other provider, including null,
		// throws with the provider named in the message.
		if (settings.getWeatherProvider() == WeatherProvider.DEMO) {
			currentConditionSource =
					new StubWeatherDataSource(applicationContext, locationResolver,
							fallbackAddressLookup, cacheStore);
		} else if (settings.getWeatherProvider() == WeatherProvider.YRNO) {
			currentConditionSource = WeatherRepositoryFactory.createForWidget(
					applicationContext, widgetId);
		} else if (settings.getWeatherProvider() == WeatherProvider.WWO) {
            currentConditionSource = WwoRepositoryFactory.createWwoCurrentCondition(applicationContext);
		} else if (settings.getWeatherProvider() == WeatherProvider
				.OPEN_WEATHER) {
			currentConditionSource =
					CombinedRepositoryFactory.createForWidget(
							applicationContext, widgetId);
		} else {
			throw new IllegalArgumentException(
					"The weather provider is not supported: " + settings
							.getWeatherProvider());
		}

		// The widget id and store are kept so that each getter reads the current stored entry. A
		// later provider change through setWeatherProvider does not replace this repository.
		return new WidgetSettings(widgetId, settingsStore, currentConditionSource);
	}
}
