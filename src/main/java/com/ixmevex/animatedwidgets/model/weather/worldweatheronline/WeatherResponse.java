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
    public String countryName;
    public WwoCurrentCondition current;
    public WwoNearestArea location;
    public ArrayList<ForecastBlock> forecasts;
    public WwoTimeZone city;

    public WeatherResponse(Time updateTime, double latitude, double longitude,
                           String countryName, WwoCurrentCondition current,
                           WwoNearestArea location,
                           ArrayList<ForecastBlock> forecasts, WwoTimeZone city) {
        this.updateTime = updateTime;
        this.latitude = latitude;
        this.longitude = longitude;
        this.countryName = countryName;
        this.current = current;
        this.location = location;
        this.forecasts = forecasts;
        this.city = city;
    }
}
