package com.ixmevex.animatedwidgets.model.errors;

import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Represents the exception that occurs during the cache read or write operations.
 */
public final class CacheException extends AppException {
    /**
     * Ctor.
     *
     * @param message message associated with this exception.
     * @param cause   cause associated with this exception (e.g Json parser).
     */
    public CacheException(final String message, final Throwable cause) {
        // The cause is chained so the underlying failure, such as a JSON parse error, stays
        // visible in stack traces.
        super(message, cause);
    }
}
