/*
 * Static argument checks that throw IllegalArgumentException when a condition is false, a value is
 * null, or a string is null or only whitespace; one null check also puts the argument's name in
 * its message.
 */
package com.ixmevex.animatedwidgets.util.Validators;

public final class Validation {

    public static void validateIsTrue(final boolean result) {
        if(!result){
            throw new IllegalArgumentException("The expression is False");
        }
    }

    /**
     * The name goes straight into the message, so passing "unitConverter" yields "The argument:
     * unitConverter cannot be null."
     */
    public static <T> void validateNotNull(final T obj, final String argumentName) {
        if(obj == null){
            throw new IllegalArgumentException("The argument: "
                    + argumentName + " cannot be null.");
        }
    }

    public static <T> void validateNotNull(final T obj) {
        if(obj == null){
            throw new IllegalArgumentException("The argument is null");
        }
    }

    public static <T extends String> void validateNotNullOrEmpty(final T obj) {
        final boolean isNullOrEmpty = obj == null || obj.trim().length() == 0;
        if(isNullOrEmpty){
            throw new IllegalArgumentException("The object is null or empty");
        }
    }
}
