/*
 * Model-layer error that carries a message alone or a message with its cause, both passed straight
 * to AppException.
 */
package com.ixmevex.animatedwidgets.model.errors;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Model exception.
 */
public final class ModelException extends AppException {

    public ModelException(final String detailMessage) {
        super(detailMessage);
    }

    public ModelException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
