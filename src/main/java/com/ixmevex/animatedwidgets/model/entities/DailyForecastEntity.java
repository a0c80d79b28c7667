/*
 * A weather entry covering one day, with no fields or behavior beyond WeatherEntity. Both
 * constructors hand everything to the base class: one from individual values, one from a JSON
 * object. The type marks the entries of a daily forecast. Forecast rebuilds cached entries as this
 * class whenever its type is not Hourly, and DailyWidgetUpdater casts list entries to it.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import org.json.JSONObject;

/**
 * One day of a forecast, summarised from the hours of that day.
 */
public class DailyForecastEntity extends WeatherEntity {

   /**
    * The first twenty arguments are those of WeatherEntity, in its order. The last four are sun
    * and moon times of the day; no source provides them yet (the only caller passes null) and they
    * are not kept.
    */
   public DailyForecastEntity(String humidityUnit,
                              Double windDirectionDeg,
                              WeatherCondition weatherCondition,
                              String cloudsDescription,
                              Double maxTemperature,
                              Double humidity,
                              String windDescription,
                              Double cloudsPercent,
                              Double precipitation,
                              String pressureUnit,
                              Double windSpeed,
                              String precipitationUnit,
                              Time from,
                              Time to,
                              String precipitationType,
                              String windDirectionCode,
                              Double minTemperature,
                              String windDirectionDescription,
                              String weatherDescription,
                              Double pressure,
                              Time sunrise,
                              Time sunset,
                              Time moonrise,
                              Time moonset) {
      // The base constructor takes the first twenty values in this exact order. Swapping two
      // arguments of the same type, such as the min and max temperature, would compile and
      // silently store them in the wrong fields.
      super(humidityUnit, windDirectionDeg, weatherCondition, cloudsDescription, maxTemperature, humidity,
            windDescription, cloudsPercent, precipitation, pressureUnit, windSpeed, precipitationUnit, from, to,
            precipitationType, windDirectionCode, minTemperature, windDirectionDescription, weatherDescription,
            pressure);
   }

   /**
    * Reads the form written by toJsonObject.
    */
   public DailyForecastEntity(JSONObject jsonObject) {
      // All field reading happens in the WeatherEntity constructor that takes a JSONObject, so its
      // handling of missing keys applies here unchanged.
      super(jsonObject);
   }
}
