/*
 * Carries one parsed weather response as public fields: update time, coordinates, language,
 * current conditions, nearest area, forecast days and time zone, all filled by the constructor.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

import android.text.format.Time;

import java.util.ArrayList;

/**
 * Contains information about the weather and forecast.
 */
public final class WeatherResponse {
    public Time updateTime;
    public double latitude;
    public double longitude;
    public String languageCode;
    public WwoCurrentCondition current;
    public WwoNearestArea location;
    /**
     * WeatherResponseMapper reads only the first block for current min/max, UV index and sun
     * times, and walks every block's hourly list to build forecasts.
     */
    public ArrayList<ForecastBlock> forecasts;
    public WwoTimeZone timeZone;

    public WeatherResponse(Time updateTime, double latitude, double longitude,
                           String languageCode, WwoCurrentCondition current,
                           WwoNearestArea location,
                           ArrayList<ForecastBlock> forecasts, WwoTimeZone timeZone) {
        this.updateTime = updateTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.languageCode = languageCode;
        this.current = current;
        this.location = location;
        this.forecasts = forecasts;
        this.timeZone = timeZone;
    }
}
