/*
 * Builds the ForecastCache that serves daily forecasts, either for the whole app or for one
 * widget. Each entry point gets a location source and a settings object, then reads the weather
 * provider from those settings. It lets createWeatherRepository pick the matching daily repository
 * and wraps all three in a ForecastCache under the "DailyForecastCache" key prefix. The repository
 * is fixed when the cache is built.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.weather.CachedForecastRepository;
import com.ixmevex.animatedwidgets.model.weather.ForecastRepositoryFactory;
import com.ixmevex.animatedwidgets.model.weather.WwoRepositoryFactory;
import com.ixmevex.animatedwidgets.model.weather.YrNoRepositoryFactory;
import com.ixmevex.animatedwidgets.util.location.LocationFactory;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

/**
 * Factory class for creating a daily forecast data cache.
 */
public final class DailyForecastFactory {

	/**
	 * Maps the provider to its daily repository by identity comparison. Any other value, including
	 * DEMO (which WidgetSettingsFactory accepts) and null, falls to the else branch and throws
	 * IllegalArgumentException.
	 */
	private static CachedForecastRepository createWeatherRepository(
			WeatherProvider weatherProvider, Context context) {
		CachedForecastRepository weatherRepository;

		if (weatherProvider == WeatherProvider.YRNO) {
			weatherRepository = YrNoRepositoryFactory.createYrNoDailyForecastRepository(context);
		} else if (weatherProvider == WeatherProvider.OPEN_WEATHER) {
			weatherRepository = ForecastRepositoryFactory.create(context);
		} else if (weatherProvider == WeatherProvider.WWO) {
			weatherRepository = WwoRepositoryFactory.createWwoDailyRepository(context);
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

		// ForecastCache prefixes its cache keys with this string. For example, location Oslo and
		// country NO give dailyforecastcache_oslo_no_ plus the lowercased provider text. The
		// widget id is not part of the key.
		return new ForecastCache(weatherRepository, settingsAggregate,
				locationProvider, "DailyForecastCache");
	}

	public static ForecastCache createForWidget(Context applicationContext,
	                                            int widgetId) {
		LocationResolver locationProvider = LocationFactory.create(widgetId,
				applicationContext);

		WidgetSettings widgetSettings = WidgetSettingsFactory.create(
				applicationContext, widgetId);

		WeatherProvider weatherProvider = widgetSettings.getWeatherProvider();

		CachedForecastRepository weatherRepository = createWeatherRepository(
				weatherProvider, applicationContext);
		return new ForecastCache(weatherRepository, widgetSettings,
				locationProvider, "DailyForecastCache");
	}

}
