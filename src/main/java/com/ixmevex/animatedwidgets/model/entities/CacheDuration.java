/*
 * Enum of refresh intervals stored as a number of minutes, with -1 marking Manual. toValue and
 * toRefreshInterval convert to and from that stored number; toMilliseconds turns it into a span
 * for time comparisons.
 */
package com.ixmevex.animatedwidgets.model.entities;

/**
 * How long weather data is kept before it is fetched again, in minutes. Manual keeps it until the
 * user refreshes.
 */
public enum CacheDuration {
   FifteenMinutes(15),
   OneHour(60),
   Manual(-1);

   private long value;

   CacheDuration(long value) {
      this.value = value;
   }

   /**
    * Inverse of toValue; any other number throws IllegalArgumentException.
    */
   public static CacheDuration toRefreshInterval(long value) {
      for (CacheDuration cacheDuration : CacheDuration.values()) {
         if (cacheDuration.value == value) {
            return cacheDuration;
         }
      }
      throw new IllegalArgumentException("The cache duration is not valid: " + value);
   }

   /**
    * Manual gives a span so long that no refresh falls due, yet short enough that adding it to a
    * stored time does not overflow.
    */
   public final long toMilliseconds() {
      // Example: OneHour gives 60 * 60 * 1000 = 3,600,000 ms, and FifteenMinutes gives 900,000 ms.
      return this == Manual ? Long.MAX_VALUE / 2 : this.value * 60 * 1000;
   }

   public final long toValue() {
      return this.value;
   }
}
