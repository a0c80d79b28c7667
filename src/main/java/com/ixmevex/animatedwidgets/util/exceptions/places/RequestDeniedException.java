/*
 * A PlacesException subtype with only a message, so a denied request can be caught apart from the
 * other places errors.
 */
package com.ixmevex.animatedwidgets.util.exceptions.places;

import com.ixmevex.animatedwidgets.util.exception.PlacesException;

/**
 * Thrown when the places service answers that the request was denied.
 */
public class RequestDeniedException extends PlacesException {

    public RequestDeniedException(final String message) {
        super(message);
    }
}
