/*
 * A checked exception carrying the message of the failed decode, thrown by Base64.decode.
 */
package com.ixmevex.animatedwidgets.util.billing;

/**
 * Thrown when a string is not valid base64.
 */
public final class Base64DecodingException extends Exception {

    public Base64DecodingException(final String message) {
        super(message);
    }
}
