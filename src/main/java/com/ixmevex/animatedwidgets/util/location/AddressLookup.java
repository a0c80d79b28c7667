package com.ixmevex.animatedwidgets.util.location;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;

import java.util.List;

/**
 * The abstraction layer for address location.
 */
public interface AddressLookup {

    /**
     * Returns a list of addresses for a location name.
     *
     * @param locationName The location name.
     * @param maxResults   The max number of results.
     * @return A location entities list.
     */
    List<LocationEntity> getFromLocationName(String locationName, int maxResults);

    /**
     * Returns an address for a location
     *
     * @param latitude  The location latitude.
     * @param longitude The location longitude.
     * @return A location entity.
     */
    LocationEntity getFromLocation(double latitude, double longitude);
}
