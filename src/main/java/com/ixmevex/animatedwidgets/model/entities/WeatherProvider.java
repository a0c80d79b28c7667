/*
 * Names the weather data sources; toString returns text equal to each constant's name, for example
 * "YRNO".
 */
package com.ixmevex.animatedwidgets.model.entities;

public enum WeatherProvider {
   OPEN_WEATHER("OPEN_WEATHER"),
   DEMO("DEMO"),
   YRNO("YRNO"),
   WWO("WWO");

   private String value;

   WeatherProvider(String value) {
      this.value = value;
   }


   @Override
   public final String toString() {
      return this.value;
   }
}
