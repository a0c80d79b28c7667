/*
 * One hour of a forecast day, filled from an hourly array item; most fields are required, while
 * utcTime may be null and description falls back to empty.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

public final class WwoHourlyCondition {
    public String time;
    public String description;
    public int weatherCode;
    public Double humidity;
    public Double pressure;
    public Double precipMM;
    public String windDirection;
    public double tempC;
    public Double feelsLikeC;
    public Double windSpeedKmph;
    public Double windSpeedMiles;
    public Double windDegree;
    public Double cloudCover;
    //Date in UTC
    public String utcDate;
    //Time in UTC when available, otherwise null.
    public String utcTime;
}
