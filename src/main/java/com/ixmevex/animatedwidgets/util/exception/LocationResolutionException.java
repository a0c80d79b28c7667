/*
 * A LocationServicesConnectionException subtype: a catch of the parent also takes it, and
 * getConnectionResult gives the result whose resolution can be started.
 */
package com.ixmevex.animatedwidgets.util.exception;

import com.google.android.gms.common.ConnectionResult;

/**
 * Thrown when the Google Play location services connection failed with a result that has a
 * resolution the user can start.
 */
public class LocationResolutionException extends LocationServicesConnectionException {

    public LocationResolutionException(final String message, final ConnectionResult connectionResult) {
        super(message, connectionResult);
    }
}
