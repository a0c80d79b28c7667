/*
 * Runs place autocomplete and place-detail lookups in background AsyncTasks and reports the
 * results to a PlacesSearchCallback. findPlaces and getPlaceDetails validate their input, then
 * start a new task that holds the lookup service and the callback only through weak references.
 * Each task turns a collected service, or any exception from the lookup, into a failed AsyncResult
 * rather than throwing. Autocomplete failures carry an empty list, and detail failures carry null.
 * onPostExecute chooses the success or failure callback and does nothing if the callback has been
 * collected.
 */
package com.ixmevex.animatedwidgets.activities.common.places;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.activities.app.search.PlacesSearchCallback;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.location.GooglePlaceDetailsService;
import com.ixmevex.animatedwidgets.util.location.GooglePlacesAutocomplete;
import com.ixmevex.animatedwidgets.util.location.PlaceInfo;
import com.ixmevex.animatedwidgets.util.location.PlaceSuggestion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Represents the responsibility of this class is to retrieve the list of locations based on the
 * search query and the details of a given place id in different parts of the app.
 */
public class PlaceSearchTasks {
    private static final String logTag = PlaceSearchTasks.class.getSimpleName();
    /**
     * Both services are kept strongly here and lent to each task only as weak references.
     */
    private final GooglePlacesAutocomplete placeAutocompleteUtil;
    private final GooglePlaceDetailsService placeDetailsUtil;

    /**
     * Creates an instance of {@link PlaceSearchTasks}.
     *
     * @param placeAutocompleteUtil {@link GooglePlacesAutocomplete} instance.
     * @param placeDetailsUtil      {@link GooglePlaceDetailsService} instance.
     */
    public PlaceSearchTasks(final GooglePlacesAutocomplete placeAutocompleteUtil,
                            final GooglePlaceDetailsService placeDetailsUtil) {
        Assertions.assertNotNull(placeAutocompleteUtil);
        Assertions.assertNotNull(placeDetailsUtil);

        this.placeAutocompleteUtil = placeAutocompleteUtil;
        this.placeDetailsUtil = placeDetailsUtil;
    }

    /**
     * Retrieves an {@link ArrayList<PlaceSuggestion>} based on the send query.
     *
     * @param query    - text based query of the requested location.
     * @param listener {@link PlacesSearchCallback} instance.
     */
    public void findPlaces(final String query, final PlacesSearchCallback listener) {
        // An empty query is rejected before any task starts, so a blank search never reaches the
        // autocomplete service.
        Assertions.assertNotNullOrEmpty(query);
        Assertions.assertNotNull(listener);

        new PlaceAutocompleteTask(this.placeAutocompleteUtil, listener).execute(query);
    }

    /**
     * Gets the details of a selected place.
     *
     * @param placeId  the unique string identifier of the place (from
     *                 {@link PlacesSearchCallback#onPlacesFound(ArrayList)}.
     * @param listener the {@link PlacesSearchCallback} instance.
     */
    public void getPlaceDetails(final String placeId, final PlacesSearchCallback listener) {
        // The id is expected to come from a suggestion previously delivered through onPlacesFound;
        // an empty id is rejected.
        Assertions.assertNotNullOrEmpty(placeId);
        Assertions.assertNotNull(listener);

        new PlaceDetailsTask(this.placeDetailsUtil, listener).execute(placeId);
    }

    private static class PlaceAutocompleteTask extends
            AsyncTask<String, Void, AsyncResult<ArrayList<PlaceSuggestion>>> {
        private static final String logTag = PlaceSearchTasks.class.getSimpleName() +
                "." +
                PlaceAutocompleteTask.class.getSimpleName();
        /**
         * If the service is collected before doInBackground runs, the task reports a failure
         * instead of searching.
         */
        private final WeakReference<GooglePlacesAutocomplete> placeAutocompleteUtilRef;

        private final WeakReference<PlacesSearchCallback> listenerRef;

        private PlaceAutocompleteTask(final GooglePlacesAutocomplete placeAutocompleteUtil,
                                      final PlacesSearchCallback listener) {
            Assertions.assertNotNull(placeAutocompleteUtil);
            Assertions.assertNotNull(listener);

            this.placeAutocompleteUtilRef = new WeakReference<>(placeAutocompleteUtil);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<ArrayList<PlaceSuggestion>> doInBackground(final String... params) {
            Assertions.assertNotNull(params);
            // Exactly one query string per execution is expected.
            Assertions.assertIsTrue(params.length == 1);
            ArrayList<PlaceSuggestion> result = null;
            AsyncResult<ArrayList<PlaceSuggestion>> taskResult;

            final GooglePlacesAutocomplete placeAutocompleteUtil = this.placeAutocompleteUtilRef.
                    get();
            // A collected service yields an empty suggestion list plus an
            // IllegalArgumentException, so the callback never receives a null list.
            if (placeAutocompleteUtil == null) {
                final ArrayList<PlaceSuggestion> locations = new ArrayList<>();
                final IllegalArgumentException placeUtilsIsNullException =
                        new IllegalArgumentException("The placeAutocompleteUtil is null");
                taskResult = new AsyncResult<>(locations, placeUtilsIsNullException);

                return taskResult;
            }

            try {
                final String query = params[0];
                // The service call runs on the background thread, so it may block without freezing
                // the UI.
                result = placeAutocompleteUtil.getLocations(query);
                taskResult = new AsyncResult<>(result, null);

                return taskResult;

            } catch (final Exception ex) {
                // Any exception from the lookup is paired with an empty list, the same shape as
                // the missing-service case.
                final ArrayList<PlaceSuggestion> locations = new ArrayList<>();
                taskResult = new AsyncResult<>(locations, ex);
                return taskResult;
            }
        }

        @Override
        protected void onPostExecute(final AsyncResult<ArrayList<PlaceSuggestion>> result) {
            // Asserts that doInBackground returned a result; every path in it creates one.
            Assertions.assertNotNull(result);
            super.onPostExecute(result);

            // A collected callback makes the result be dropped without any call.
            final PlacesSearchCallback listener = this.listenerRef.get();
            if (listener != null) {
                if (result.hasFailed()) {
                    listener.onPlacesFoundFailed(result.getResult(),
                            result.getException());
                } else {
                    listener.onPlacesFound(result.getResult());
                }
            }
        }
    }

    /**
     * Fetches the details of a single place id and reports a PlaceInfo, or a failure, to the
     * callback.
     */
    private static class PlaceDetailsTask extends AsyncTask<String, Void, AsyncResult<PlaceInfo>> {
        private static final String logTag = PlaceSearchTasks.class.getSimpleName() +
                "." +
                PlaceDetailsTask.class.getSimpleName();
        private final WeakReference<GooglePlaceDetailsService> placeDetailsUtilRef;
        private final WeakReference<PlacesSearchCallback> listenerRef;

        private PlaceDetailsTask(final GooglePlaceDetailsService placeDetailsUtil,
                                 final PlacesSearchCallback listener) {

            Assertions.assertNotNull(placeDetailsUtil);
            Assertions.assertNotNull(listener);

            this.placeDetailsUtilRef = new WeakReference<>(placeDetailsUtil);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<PlaceInfo> doInBackground(final String... params) {
            Assertions.assertNotNull(params);
            // Exactly one place id per execution is expected.
            Assertions.assertIsTrue(params.length == 1);
            PlaceInfo result;
            AsyncResult<PlaceInfo> taskResult;

            final GooglePlaceDetailsService placeDetailsUtil = this.placeDetailsUtilRef.get();
            if (placeDetailsUtil == null) {
                final RuntimeException placeDetailsUtilIsNullException =
                        new IllegalArgumentException("The placeDetailsUtil is null");
                // Unlike autocomplete, there is no empty value for a single place, so the failure
                // carries null as its result.
                taskResult = new AsyncResult<>(null, placeDetailsUtilIsNullException);
                return taskResult;
            }
            try {
                // params[0] is the place id that getPlaceDetails validated as non-empty.
                result = placeDetailsUtil.getPlaceDetails(params[0]);
                taskResult = new AsyncResult<>(result, null);
                return taskResult;
            } catch (final Exception ex) {
                // An exception from the lookup also gives a null PlaceInfo together with the
                // exception.
                taskResult = new AsyncResult<>(null, ex);
                return taskResult;
            }
        }

        @Override
        protected void onPostExecute(final AsyncResult<PlaceInfo> result) {
            Assertions.assertNotNull(result);
            super.onPostExecute(result);

            final PlacesSearchCallback listener = this.listenerRef.get();
            if (listener != null) {
                if (result.hasFailed()) {
                    // On failure the callback receives null as the place, so it must rely on the
                    // exception and not the result.
                    listener.onPlacesDetailsRetrievedFailed(result.getResult(),
                            result.getException());
                } else {
                    listener.onPlacesDetailsRetrieved(result.getResult());
                }
            }
        }
    }
}
