/*
 * Lists wind speed units, each with a fixed integer code used to store and restore it.
 */
package com.ixmevex.animatedwidgets.model.entities;

public enum WindSpeedUnit {
   MPH(1),
   KMH(2),
   MS(3),
   KNOTS(4),
   BEAUFORT(5);

   private int value;

   WindSpeedUnit(int value) {
      this.value = value;
   }

   /**
    * Scans the constants in declaration order and returns the one with a matching code; a code
    * outside 1 to 5, such as 0, throws IllegalArgumentException.
    */
   public static WindSpeedUnit toWindSpeedUnit(int value) {
      for (WindSpeedUnit windSpeedUnit : WindSpeedUnit.values()) {
         if (windSpeedUnit.value == value) {
            return windSpeedUnit;
         }
      }
      throw new IllegalArgumentException("The wind speed unit is not valid: " + value);
   }

   /**
    * Gives the code, not the name, so KMH yields "2"; passing Integer.parseInt of that text to
    * toWindSpeedUnit returns the same constant.
    */
   @Override
   public final String toString() {
      return Integer.toString(this.value);
   }

   public final int toValue() {
      return this.value;
   }
}
