/*
 * An AppException subtype that always takes the underlying failure as its cause, distinct from
 * ImageNotFoundException.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when an image cannot be read.
 */
public class ImageIoException extends AppException {

    public ImageIoException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
