/*
 * Sends each address query to the primary lookup and, only when it throws a GeocoderException,
 * repeats the same call with the same arguments on the fallback. Any other exception from the
 * primary, and a null or empty answer, reaches the caller without the fallback being tried; an
 * exception thrown by the fallback also reaches the caller.
 */
package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.util.exception.GeocoderException;

import java.util.List;

public final class FallbackAddressLookup implements AddressLookup {

    private final AddressLookup primary;
    private final AddressLookup fallback;

    public FallbackAddressLookup(AddressLookup primary, AddressLookup fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public final LocationEntity getFromLocation(double latitude, double longitude) {
        LocationEntity result;
        try {
            result = primary.getFromLocation(latitude, longitude);
        } catch (GeocoderException exception) {
            // The primary's exception is dropped here, so the caller sees only the fallback's
            // outcome.
            result = fallback.getFromLocation(latitude, longitude);
        }
        return result;
    }

    @Override
    public final List<LocationEntity> getFromLocationName(String locationName, int maxResults) {
        List<LocationEntity> result;
        try {
            result = primary.getFromLocationName(locationName, maxResults);
        } catch (GeocoderException exception) {
            result = fallback.getFromLocationName(locationName, maxResults);
        }
        return result;
    }
}
