/*
 * Constant names do not always match their values; for example HURICANE gives "hurricane" and
 * RAIN_NIGHT_BACK gives "rain_night_background". Images must therefore be found through toValue,
 * not name().
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

/**
 * Images of the scale animation; the value is the icon file name without ".png".
 */
public enum ScaleImage {
    LIGHT_RAIN("light_rain"),
    RAIN_DAY_BACKGROUND("rain_day_background"),
    RAIN_NIGHT_BACK("rain_night_background"),
    HEAVY_RAIN("heavy_rain"),
    EMPTY(""),
    SNOW("snow"),
    HEAVY_SNOW("heavy_snow"),
    SLEET("sleet"),
    NO_DATA("no_data"),
    HURICANE("hurricane"),
    COLD("cold"),
    HAIL("hail");

    private final String value;

    ScaleImage(final String value) {
        this.value = value;
    }

    public String toValue() {
        return this.value;
    }
}
