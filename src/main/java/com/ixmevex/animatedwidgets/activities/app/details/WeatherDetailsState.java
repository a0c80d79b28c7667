package com.ixmevex.animatedwidgets.activities.app.details;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.Forecast;

/**
 * Define the state of the WeatherDetailsFragment.
*/
final class WeatherDetailsState{
    CurrentWeather location;
    Forecast forecast;
    Forecast currentWeather;

    /**
     * Argument order is location, current weather, forecast, unlike field order; both Forecast
     * arguments are easy to swap.
     */
    WeatherDetailsState(final CurrentWeather _location, final Forecast _currentWeather,
                        final Forecast _forecast
                        ){

        location = _location;
        forecast = _forecast;
        currentWeather = _currentWeather;
    }
}
