package com.ixmevex.animatedwidgets.util;

/**
 * String utility methods.
 */
public final class StringUtils {

    /**
     * Capitalizes first character in received text.
     *
     * @param text text to capitalize first letter.
     * @return text with first letter capitalized.
     */
    public static String capitalizeFirstLetter(final String text) {
        String returnValue;
        // Null or empty input returns an empty string. Only the first character changes; the rest
        // keep their case.
        if (text == null || text.length() == 0) {
            returnValue = "";
        } else {
            char[] arr = text.toCharArray();
            arr[0] = Character.toUpperCase(arr[0]);
            returnValue = new String(arr);
        }

        return returnValue;
    }

    /**
     * Capitalizes all words in received text.
     *
     * @param text text to capitalize.
     * @return text capitalized each word.
     */
    public static String titleize(final String text) {
        // text must not be null. Letters after whitespace are uppercased and all others kept, so
        // "hello wORLD" becomes "Hello WORLD".
        char[] c = text.toCharArray();
        int length = text.length();
        boolean convertNextToUppercase = true;
        for (int i = 0; i < length; i++) {
            if (Character.isWhitespace(c[i])) {
                convertNextToUppercase = true;
            } else {
                if (convertNextToUppercase) {
                    c[i] = Character.toUpperCase(c[i]);
                    convertNextToUppercase = false;
                }
            }
        }

        return new String(c);
    }
}
