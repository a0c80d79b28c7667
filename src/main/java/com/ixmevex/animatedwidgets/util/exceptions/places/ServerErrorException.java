/*
 * A PlacesException subtype with only a message, so a server error can be caught apart from the
 * other places errors.
 */
package com.ixmevex.animatedwidgets.util.exceptions.places;

import com.ixmevex.animatedwidgets.util.exception.PlacesException;

/**
 * Thrown when the places service answers that the server reported an error.
 */
public class ServerErrorException extends PlacesException {

    public ServerErrorException(final String message) {
        super(message);
    }
}
