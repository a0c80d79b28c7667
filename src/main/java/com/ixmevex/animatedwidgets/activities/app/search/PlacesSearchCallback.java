package com.ixmevex.animatedwidgets.activities.app.search;

import android.support.annotation.NonNull;

import com.ixmevex.animatedwidgets.util.location.PlaceInfo;
import com.ixmevex.animatedwidgets.util.location.PlaceSuggestion;

import java.util.ArrayList;

/**
 * This interface contains completion callbacks for {@link #onPlacesFound(ArrayList)}, {@link #onPlacesFoundFailed(ArrayList, Exception)},
 * {@link #onPlacesDetailsRetrieved(PlaceInfo)} and {@link #onPlacesDetailsRetrievedFailed(PlaceInfo, Exception)}
 * implemented by {@link SearchLocationFragment}.
 */
public interface PlacesSearchCallback {
    /**
     * Completion callback for a places search operation
     * executed successfully.
     *
     * @param places the found places
     */
    void onPlacesFound(@NonNull ArrayList<PlaceSuggestion> places);

    /**
     * Completion callback for a places search operation that failed.
     *
     * @param e                 a non-null exception
     * @param placesFromService the found places
     */
    void onPlacesFoundFailed(@NonNull ArrayList<PlaceSuggestion> placesFromService, @NonNull Exception e);

    /**
     * Completion callback for a place details retrieval
     * executed successfully.
     *
     * @param place a place
     */
    void onPlacesDetailsRetrieved(@NonNull PlaceInfo place);

    /**
     * Completion callback for a place details retrieval
     * that failed.
     *
     * @param place       a non-null location.
     * @param e           a non-null exception
     */
    void onPlacesDetailsRetrievedFailed(@NonNull PlaceInfo place, @NonNull Exception e);
}
