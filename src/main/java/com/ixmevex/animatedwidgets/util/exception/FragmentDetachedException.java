/*
 * An AppException subtype with only a message constructor, so callers can catch this failure apart
 * from other app errors.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when the fragment a background task reports to is gone or detached.
 */
public class FragmentDetachedException extends AppException {

    public FragmentDetachedException(final String message) {
        super(message);
    }
}
