/*
 * An AppException that keeps the connection result next to the message, with no cause;
 * LocationResolutionException extends it for results that have a resolution.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.errors.AppException;

/**
 * Thrown when the Google Play location services cannot be connected. Carries the connection
 * result (may be null).
 */
public class LocationServicesConnectionException extends AppException {
    /**
     * Stored as given, so callers of getConnectionResult must allow for null.
     */
    private final ConnectionResult connectionResult;

    public LocationServicesConnectionException(final String message, final ConnectionResult connectionResult) {
        super(message);
        this.connectionResult = connectionResult;
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }
}
