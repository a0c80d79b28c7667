/*
 * Tags a forecast as holding daily or hourly entries.
 */
package com.ixmevex.animatedwidgets.model.entities;

/**
 * Whether the entries of a Forecast are HourlyForecastEntity or DailyForecastEntity.
 */
public enum ForecastType {
   Daily,
   Hourly
}
