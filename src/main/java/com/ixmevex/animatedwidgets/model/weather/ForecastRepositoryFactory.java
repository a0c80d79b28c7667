/*
 * Returns the daily repository from YrNoRepositoryFactory, typed as its CachedForecastRepository
 * base; each call runs that whole wiring again.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

/**
 * The daily forecast repository of the OPEN_WEATHER provider. As for its hourly forecast
 * (HourlyForecastFactory), the forecast data comes from yr.no.
 */
public final class ForecastRepositoryFactory {

    public static CachedForecastRepository create(Context context) {
        return YrNoRepositoryFactory.createYrNoDailyForecastRepository(context);
    }
}
