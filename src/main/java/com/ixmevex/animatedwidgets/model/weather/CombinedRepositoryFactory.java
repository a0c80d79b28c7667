/*
 * Passes the context and widget id straight to WeatherRepositoryFactory.createForWidget and
 * returns its repository as is; it builds nothing of its own.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

/**
 * The current-condition repository of the OPEN_WEATHER provider: the yr.no weather with the
 * platform geocoder and the OpenWeatherMap location service combined in its address lookup.
 */
public final class CombinedRepositoryFactory {

    public static CachedWeatherDataRepository createForWidget(Context context, int widgetId) {
        return WeatherRepositoryFactory.createForWidget(context, widgetId);
    }
}
