package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixmevex.animatedwidgets.util.exception.LocationResolutionException;

/**
 * <p>Provides a simple way of retrieving the current location.
 * This class will check if Google Play Services is available on the device and will automatically choose the
 * appropriate location providers to use. If Google Play services is not available, it will automatically fallback
 * to "raw" Android location APIs.</p>
 */
public final class LocationResolver {
    private final LocationClient primaryClient;
    private final LocationClient googlePlayClient;
    private final Context context;

    /**
     * Initializes a new instance of the {@link LocationResolver} class with the specified context, specified primary and Google
     * Play services clients.
     */
    public LocationResolver(Context context, LocationClient primaryClient, LocationClient googlePlayClient) {
        this.context = context;
        this.primaryClient = primaryClient;
        this.googlePlayClient = googlePlayClient;
    }

    /**
     * Gets the location from the Google Play services client, using the primary client if that attempt fails.
     *
     * @return The location.
     */
    private Location getLocationWithFallback() {
        Location location;

        try {
            location = this.googlePlayClient.getLocation();
        } catch (LocationResolutionException e) {
            // Rethrown without trying the other client, so the caller can act on the resolution.
            throw e;
        } catch (Exception e) {
            // Any other failure tries the primary client. If that also fails, the first client's
            // exception is thrown, not the primary's.
            try {
                location = this.getPrimaryLocation();
            } catch (Exception e2) {
                throw e;
            }
        }

        return location;
    }

    /**
     * Gets the location from the primary client.
     *
     * @return The location.
     */
    private Location getPrimaryLocation() {
        return this.primaryClient.getLocation();
    }

    /**
     * Gets the current location, trying the Google Play services client first when Google Play services is available.
     *
     * @return The current location.
     */
    public final Location getCurrentLocation() {
        // Without Google Play services only primaryClient is used and googlePlayClient is never
        // called.
        int googlePlayServicesAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
        boolean isGooglePlayServicesAvailable = googlePlayServicesAvailability == ConnectionResult.SUCCESS;
        Location location = isGooglePlayServicesAvailable
                ? this.getLocationWithFallback()
                : this.getPrimaryLocation();
        return location;
    }

    /**
     * Determines whether the distance between the current location and specified location is farther than specified distance.
     *
     * @param latitude        The specified location latitude.
     * @param longitude       The specified location longitude.
     * @param distanceInMeter The distance in meters.
     * @return <c>true</c> if the distance between the current location and specified location is farther than specified distance; otherwise, <c>false</c>.
     */
    public final boolean isDistanceBetweenCurrentLocationAndLocationFartherThanDistance(double latitude, double longitude, double distanceInMeter) {
        // Any failure, including no obtainable location, yields false, so an unknown location
        // counts as "not farther".
        boolean result = false;

        try {
            Location currentLocation = this.getCurrentLocation();

            float[] distanceResults = new float[1];
            // distanceBetween writes the distance in meters to results[0]; a one-element array is
            // enough for that.
            Location.distanceBetween(latitude, longitude,
                    currentLocation.getLatitude(),
                    currentLocation.getLongitude(),
                    distanceResults);
            // Strict comparison: a distance exactly equal to distanceInMeter gives false.
            result = distanceResults[0] > distanceInMeter;
        } catch (Exception e) {
        }
        return result;
    }
}
