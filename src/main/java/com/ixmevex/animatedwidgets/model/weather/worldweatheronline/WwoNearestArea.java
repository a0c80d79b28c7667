/*
 * Nearest area names; the fields stay null when nearest_area is absent.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

public final class WwoNearestArea {
    public String areaName;
    public String country;
    public String region;

    public WwoNearestArea(){}
}
