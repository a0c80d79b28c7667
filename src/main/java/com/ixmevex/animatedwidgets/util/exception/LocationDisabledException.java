/*
 * An AppException subtype with only a message, so switched-off providers can be caught apart from
 * a failed fix.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when every location provider is switched off.
 */
public class LocationDisabledException extends AppException {

    public LocationDisabledException(final String message) {
        super(message);
    }
}
