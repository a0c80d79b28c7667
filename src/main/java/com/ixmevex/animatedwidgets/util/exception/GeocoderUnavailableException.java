/*
 * A GeocoderException subtype with only a message, so a catch of its parent also takes it.
 */
package com.ixmevex.animatedwidgets.util.exception;

/**
 * Thrown when the device has no geocoder.
 */
public class GeocoderUnavailableException extends GeocoderException {

    public GeocoderUnavailableException(final String message) {
        super(message);
    }
}
