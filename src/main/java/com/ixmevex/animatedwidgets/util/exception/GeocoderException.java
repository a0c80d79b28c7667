/*
 * Base type of the geocoder failures: GeocoderUnavailableException and GeocodingException extend
 * it, so one catch of this type covers both, with or without a cause.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when an address lookup fails; the fallback lookup runs on it and its subclasses.
 */
public class GeocoderException extends AppException {

    public GeocoderException(final String message) {
        super(message);
    }

    public GeocoderException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
