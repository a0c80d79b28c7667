/*
 * An AppException subtype that always takes a cause, distinct from ImageIoException, so a missing
 * image can be told from an unreadable one.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when an image cannot be found.
 */
public class ImageNotFoundException extends AppException {

    public ImageNotFoundException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
