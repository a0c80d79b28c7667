/*
 * Names the two unit systems; toString gives the same text as the constant's name, for example
 * "METRIC".
 */
package com.ixmevex.animatedwidgets.model.entities;

public enum WeatherMeasureUnits {
   METRIC("METRIC"),
   IMPERIAL("IMPERIAL");

   private String value;

   WeatherMeasureUnits(String value) {
      this.value = value;
   }


   @Override
   public final String toString() {
      return this.value;
   }
}
