/*
 * An AppException subtype that always takes a cause; InputStreamConverter wraps a failed read's
 * IOException in it.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when an HTTP request fails (an I/O error or an HTTP error status).
 */
public class HttpException extends AppException {

    public HttpException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
