/*
 * An AppException subtype that always takes a cause, distinct from HttpException, so a catch can
 * tell a request that could not be built from one that failed.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when an HTTP request cannot be built (e.g. a malformed URL).
 */
public class HttpRequestException extends AppException {

    public HttpRequestException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
