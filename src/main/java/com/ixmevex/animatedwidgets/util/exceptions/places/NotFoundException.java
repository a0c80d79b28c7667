/*
 * A PlacesException subtype with only a message, so this status answer can be caught apart from
 * the other places errors.
 */
package com.ixmevex.animatedwidgets.util.exceptions.places;

import com.ixmevex.animatedwidgets.util.exception.PlacesException;

/**
 * Thrown when the places service answers that the place was not found.
 */
public class NotFoundException extends PlacesException {

    public NotFoundException(final String message) {
        super(message);
    }
}
