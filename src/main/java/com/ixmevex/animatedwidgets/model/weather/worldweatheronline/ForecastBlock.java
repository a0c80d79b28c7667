/*
 * Holds one forecast day's temperature range, date, hourly conditions, UV index and sunrise/sunset
 * astronomy data.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

import java.util.ArrayList;

public final class ForecastBlock {
    public double maxTemperature;
    public double minTemperature;
    public String date;
    public ArrayList<WwoHourlyCondition> hourly;
    public Integer uvIndex;
    public Astronomy astronomy;
}
