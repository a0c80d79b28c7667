/*
 * An AppException subtype raised with a message alone, or with the failure that stopped the fix as
 * its cause; it is distinct from LocationDisabledException.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when no location fix can be acquired.
 */
public class LocationAcquiringException extends AppException {

    public LocationAcquiringException(final String message) {
        super(message);
    }

    public LocationAcquiringException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
