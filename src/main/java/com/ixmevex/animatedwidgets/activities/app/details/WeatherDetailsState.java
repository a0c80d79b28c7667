package com.ixmevex.animatedwidgets.activities.app.details;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.Forecast;

/**
 * Define the state of the WeatherDetailsFragment.
*/
final class WeatherDetailsState{
    CurrentWeather currentWeather;
    Forecast hourlyForecast;
    Forecast dailyForecast;

    /**
     * Argument order is current weather, daily forecast, hourly forecast, unlike field order; both
     * Forecast arguments are easy to swap.
     */
    WeatherDetailsState(final CurrentWeather _currentWeather, final Forecast _dailyForecast,
                        final Forecast _hourlyForecast
                        ){

        currentWeather = _currentWeather;
        hourlyForecast = _hourlyForecast;
        dailyForecast = _dailyForecast;
    }
}
