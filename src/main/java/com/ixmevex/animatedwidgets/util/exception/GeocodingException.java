/*
 * A GeocoderException subtype that always takes the underlying failure as its cause.
 */
package com.ixmevex.animatedwidgets.util.exception;

/**
 * Thrown when the geocoding service fails or answers with an invalid response.
 */
public class GeocodingException extends GeocoderException {

    public GeocodingException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
