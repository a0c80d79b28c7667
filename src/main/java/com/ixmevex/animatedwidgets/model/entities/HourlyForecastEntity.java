/*
 * Adds a per-hour temperature to the shared weather fields of WeatherEntity. The full constructor
 * sets the temperature directly. loadData, the JSON reading step, reads the parent's keys first
 * and then the temperature key. toJsonObject mirrors that by adding the temperature to the
 * parent's object, so an entity written out and read back keeps its hourly value.
 */
package com.ixmevex.animatedwidgets.model.entities;

import android.text.format.Time;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One hour of a forecast: the WeatherEntity values plus the temperature of that hour.
 */
public class HourlyForecastEntity extends WeatherEntity {
   /**
    * Primitive, unlike the nullable minimum and maximum temperatures, so an hourly entry always
    * carries a number.
    */
   private double temperature;

   public HourlyForecastEntity(Time from,
                               Time to,
                               WeatherCondition weatherCondition,
                               String weatherDescription,
                               Double precipitation,
                               String precipitationUnit,
                               String precipitationType,
                               Double windDirectionDeg,
                               String windDirectionDescription,
                               String windDirectionCode,
                               Double windSpeed,
                               String windDescription,
                               double temperature,
                               Double minTemperature,
                               Double maxTemperature,
                               Double pressure,
                               String pressureUnit,
                               Double humidity,
                               String humidityUnit,
                               Double cloudsPercent,
                               String cloudsDescription) {
      // The values go to the parent in its own parameter order, not this constructor's; many
      // neighbours share the type Double or String, so a swapped pair would still compile.
      super(humidityUnit, windDirectionDeg, weatherCondition, cloudsDescription, maxTemperature, humidity,
            windDescription, cloudsPercent, precipitation, pressureUnit, windSpeed, precipitationUnit, from, to,
            precipitationType, windDirectionCode, minTemperature, windDirectionDescription, weatherDescription,
            pressure);
      this.temperature = temperature;
   }

   /**
    * Reads the form written by toJsonObject.
    */
   public HourlyForecastEntity(JSONObject jsonObject) {
      super(jsonObject);
   }

   public double getTemperatureValue() {
      return this.temperature;
   }

   @Override
   protected void loadData(JSONObject jsonObject) throws JSONException {
      super.loadData(jsonObject);
      // getDouble throws JSONException when the key is absent or not a number, so cached data
      // without a temperature fails to load rather than reading as zero.
      this.temperature = jsonObject.getDouble("temperature");
   }

   @Override
   public JSONObject toJsonObject() {
      JSONObject jsonObject = super.toJsonObject();
      try {
         jsonObject.put("temperature", this.temperature);
      } catch (JSONException jsonException) {
         // Only a non-finite temperature fails; the key is then left out.
      }
      return jsonObject;
   }
}
