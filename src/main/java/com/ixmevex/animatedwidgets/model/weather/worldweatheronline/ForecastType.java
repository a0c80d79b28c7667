/*
 * Forecast interval options; the value is sent as the tp query parameter.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

public enum ForecastType {
    HOURLY(1);

    private final int value;

    private ForecastType(int value){
        this.value = value;
    }

    public final int toValue(){
        return this.value;
    }
}
