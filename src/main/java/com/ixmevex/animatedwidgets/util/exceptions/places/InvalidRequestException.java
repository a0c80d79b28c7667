/*
 * A PlacesException subtype with only a message, so this status answer can be caught apart from
 * the other places errors.
 */
package com.ixmevex.animatedwidgets.util.exceptions.places;

import com.ixmevex.animatedwidgets.util.exception.PlacesException;

/**
 * Thrown when the places service answers that the request is invalid.
 */
public class InvalidRequestException extends PlacesException {

    public InvalidRequestException(final String message) {
        super(message);
    }
}
