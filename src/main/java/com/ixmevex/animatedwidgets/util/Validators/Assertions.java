/*
 * Static checks that throw IllegalArgumentException with a fixed message when a condition is
 * false, an object is null, a string is null or only whitespace, or a list is null or has no
 * elements.
 */
package com.ixmevex.animatedwidgets.util.Validators;

import java.util.List;

public final class Assertions {

    public static void assertIsTrue(final boolean result) {
        if(!result){
            throw new IllegalArgumentException("The expression is False");
        }
    }

    public static <T> void assertNotNull(final T obj) {
        if(obj == null){
            throw new IllegalArgumentException("The object is null");
        }
    }

    public static <T extends String> void assertNotNullOrEmpty(final T obj) {
        // Whitespace counts as empty: "   " trims to length 0 and is rejected.
        final boolean isNullOrEmpty = obj == null || obj.trim().length() == 0;
        if(isNullOrEmpty){
            throw new IllegalArgumentException("The object is null or empty");
        }
    }

    public static <T extends List> void assertNotNullOrEmpty(final T obj) {
        // Only the size is checked, so a list holding only null elements still passes.
        final boolean isNullOrEmptyList = obj == null || obj.size() == 0;
        if(isNullOrEmptyList){
            throw new IllegalArgumentException("The list is null or empty");
        }
    }
}
