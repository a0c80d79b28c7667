/*
 * Base type of the places service failures: the nested PlaceDetailsException and the status
 * subtypes in the exceptions.places package extend it, so one catch covers every places error.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when the places service fails or answers with an error status.
 */
public class PlacesException extends AppException {

    /**
     * The status subtypes use this constructor, since they carry only a message.
     */
    public PlacesException(final String message) {
        super(message);
    }

    public PlacesException(final String message, final Throwable throwable) {
        super(message, throwable);
    }

    /**
     * Thrown when the details of a place cannot be retrieved.
     */
    public static class PlaceDetailsException extends PlacesException {

        public PlaceDetailsException(final String message, final Throwable throwable) {
            super(message, throwable);
        }
    }
}
