/*
 * A PlacesException subtype with only a message, so a used-up quota can be caught apart from the
 * other places errors.
 */
package com.ixmevex.animatedwidgets.util.exceptions.places;

import com.ixmevex.animatedwidgets.util.exception.PlacesException;

/**
 * Thrown when the places service answers that the request quota is used up.
 */
public class OverQueryLimitException extends PlacesException {

    public OverQueryLimitException(final String message) {
        super(message);
    }
}
