package com.ixmevex.animatedwidgets.util;

/**
 * Utility methods for int arrays.
 */
public final class IntArrayUtils {

    /**
     * Gets a string representing the int array instance.
     *
     * @param arr The int array.
     * @return A string representing the int array instance.
     */
    public static String toString(final int[] arr) {
        // An empty array returns null, not an empty string. {1, 2, 3} gives "1 2 3".
        String str = null;
        if (arr == null) {
            str = "null array";
        } else {
            for (int each : arr) {
                if (str == null) {
                    str = String.valueOf(each);
                } else {
                    str += " " + each;
                }
            }
        }
        return str;
    }
}
