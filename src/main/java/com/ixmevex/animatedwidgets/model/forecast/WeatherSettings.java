/*
 * Settings that ForecastCache reads to choose the location source, provider, language and
 * cache-key location, and to write back the last location. WidgetSettings and SettingsAggregate
 * both implement it.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;

public interface WeatherSettings {
	boolean isUseCurrentLocation();

	WeatherProvider getWeatherProvider();

	void setWeatherProvider(WeatherProvider provider);

	LocationEntity getLastLocation();

	void setLastLocation(LocationEntity lastLocation);

	WeatherMeasureUnits getWeatherMeasureUnit();

	String getLanguage();

	LocationEntity getUserSelectedLocation();
}
