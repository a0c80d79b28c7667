/*
 * Lists the selectable pressure units, each with a fixed integer code for storage; toValue and
 * toPressureUnit convert between a constant and its code.
 */
package com.ixmevex.animatedwidgets.model.entities;

public enum PressureUnit {
   MBAR(1),
   HPA(2),
   ATM(3),
   MMHG(4),
   INHG(5),
   KPA(6),
   PSI(7);

   /**
    * The stored code, independent of declaration order, so constants can be reordered without
    * changing saved settings.
    */
   private int value;

   PressureUnit(int value) {
      this.value = value;
   }

   /**
    * Inverse of toValue. Only the codes 1 to 7 map to a constant; any other code throws
    * IllegalArgumentException.
    */
   public static PressureUnit toPressureUnit(int value) {
      for (PressureUnit pressureUnit : PressureUnit.values()) {
         if (pressureUnit.value == value) {
            return pressureUnit;
         }
      }
      throw new IllegalArgumentException("The pressure unit is not valid: " + value);
   }

   public final int toValue() {
      return this.value;
   }
}
