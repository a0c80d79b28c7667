/*
 * Current conditions parsed from the first current_condition entry; tempC and weatherCode are
 * required there, and the other fields come from optional lookups.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

public final class WwoCurrentCondition {
    public Double feelsLikeC;
    public Double humidity;
    public String observationTime;
    public Double pressure;
    public double tempC;
    public String description;
    public Integer visibility;
    public int weatherCode;
    public String windDirection;
    public Double windSpeedKmph;
    public Double windSpeedMiles;
    public Double cloudCover;
}
