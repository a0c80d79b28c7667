/*
 * An AppException subtype with only a message, so a missing connection can be caught apart from
 * failed requests.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when no network connection is available.
 */
public class NoInternetException extends AppException {

    public NoInternetException(final String message) {
        super(message);
    }
}
