/*
 * Throws IllegalArgumentException with the caller's own message when the given object is null.
 */
package com.ixmevex.animatedwidgets.util.assertions;

public final class MessageAssertions {

    public static <T> void assertNotNull(final T obj, final String errorMessage) {
        if(obj == null){
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
