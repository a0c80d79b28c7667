package com.ixmevex.animatedwidgets.activities.app.search;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.model.entities.LocationEntity;

import java.util.ArrayList;

/**
 * This interface contains completion callbacks for {@link #onCachedLocationsRetrieved(ArrayList)} and
 * {@link #onCachedLocationsRetrievedWithError(ArrayList, Exception)} in case of error, implemented by
 * {@link SearchLocationFragment}
 */
public interface LocationsCacheCallback {
    /**
     * Completion callback for a retrieval of the cached locations executed
     * successfully.
     *
     * @param locations a non-null collection of locations.
     */
    void onCachedLocationsRetrieved(@NonNull ArrayList<LocationEntity> locations);

    /**
     * Completion callback for a retrieval of the cached locations
     * that failed.
     *
     * @param locations a non-null collection of locations.
     * @param e         a non-null exception
     */
    void onCachedLocationsRetrievedWithError(@NonNull ArrayList<LocationEntity> locations, @NonNull Exception e);
}
