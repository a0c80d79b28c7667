package com.ixmevex.animatedwidgets.activities.app.search;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;
import com.ixmevex.animatedwidgets.util.location.PlaceSuggestion;

/**
 * This interface contains completion callbacks for different location's operations, invoked by the location
 * repository and by the list adapters such as {@link LocationsAdapter}
 */
public interface SearchLocationsListener {

    /**
     * Completion callback for a location delete
     * operation executed successfully.
     *
     * @param location a non-null location.
     */
    void onAfterDeleteLocation(@NonNull LocationItem location);

    /**
     * Completion callback for a location delete
     * operation that failed.
     *
     * @param location a non-null location.
     * @param e        a non-null exception
     */
    void onAfterDeleteLocationFailed(@NonNull LocationItem location, @NonNull Exception e);

    /**
     * Completion callback for an operation that stores a location in the cache
     * executed successfully.
     *
     * @param location a non-null location.
     */
    void onLocationAddedInCache(@NonNull LocationItem location);

    /**
     * Completion callback for an operation that stores a location in the cache
     * that failed.
     *
     * @param location a non-null location.
     * @param e        a non-null exception
     */
    void onLocationAddedInCacheFailed(@NonNull LocationItem location, @NonNull Exception e);

    /**
     * Callback invoked when a user select a location in the list.
     *
     * @param location a location
     */
    void onLocationSelectedInList(@NonNull LocationItem location);

    /**
     * Callback invoked when a user select a place from the search list.
     *
     * @param place a place
     */
    void onPlaceSelectedInList(@NonNull PlaceSuggestion place);

    /**
     * Callback invoked when a user delete a location from the list.
     *
     * @param location a location
     */
    void onDeleteLocation(@NonNull LocationItem location);
}
