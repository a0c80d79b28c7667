/*
 * Holds one distance constant, 5000, exposed as a boxed Double through toValue; the value is fixed
 * at declaration.
 */
package com.ixmevex.animatedwidgets.model.forecast;

/**
 * Distances after which cached weather no longer fits the device location.
 */
public enum CacheDuration {
   METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID(5000d);

   private Double value;

   CacheDuration(Double value) {
      this.value = value;
   }

   public final Double toValue() {
      return this.value;
   }
}
