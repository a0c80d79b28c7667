/*
 * Joins coordinates, units and language into the query string. Any units other than IMPERIAL, null
 * included, give metric, and the language code goes in unencoded, so a null one becomes the text
 * "null".
 */
package com.ixmevex.animatedwidgets.model.weather;

import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;

/**
 * Builds the OpenWeatherMap current weather URL for coordinates.
 */
public final class WeatherUrlBuilder {

    public static String constructUrl(double latitude, double longitude, WeatherMeasureUnits units,
                                      String languageCode) {
        return "http://api.openweathermap.org/data/2.5/weather?appid=YOUR_OPENWEATHERMAP_APP_ID&mode=json"
                + "&lat=" + latitude + "&lon=" + longitude
                + "&units=" + (units == WeatherMeasureUnits.IMPERIAL ? "imperial" : "metric")
                + "&lang=" + languageCode;
    }
}
