/*
 * Sunrise, sunset, moonrise and moonset of one forecast day, as text.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

public final class Astronomy {
    public String sunrise;
    public String sunset;
    public String moonrise;
    public String moonset;

    public Astronomy(){}
}
