package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

/**
 * Time zone of the requested location, taken from the first time_zone entry.
 */
public final class WwoTimeZone {
    //Local time at the requested location
    public String localTime;
    //Offset from UTC to the local time
    public double utcOffset;

    public WwoTimeZone(){}
}
