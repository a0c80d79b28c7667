/*
 * Reads and changes the saved locations held by a SettingsAggregate away from the main thread, and
 * reports each outcome to a listener or callback. Each public method checks its arguments and then
 * starts a new one-shot AsyncTask with the shared settings and the caller's listener. The task
 * does the settings work in doInBackground and wraps the location plus any exception in an
 * AsyncResult instead of throwing. onPostExecute then calls the matching success or failure
 * method. Tasks hold the settings and the listener only through weak references: a collected
 * listener gets no call, and collected settings turn into a failure result. The tasks are static
 * nested classes, so none of them keeps a reference to the repository.
 */
package com.ixmevex.animatedwidgets.activities.common.places;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.activities.app.search.LocationsCacheCallback;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsListener;
import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The responsibility of this class is to operate on the locations.
 */
public class LocationRepository {
    private static final String logTag = LocationRepository.class.getSimpleName();
    /**
     * Shared by every task this repository starts; each task receives it through a weak reference.
     */
    private final SettingsAggregate settingsAggregate;

    /**
     * Creates an instance of {@link LocationRepository}.
     *
     * @param settingsAggregate {@link SettingsAggregate} implementation instance.
     */
    public LocationRepository(final SettingsAggregate settingsAggregate) {
        Assertions.assertNotNull(settingsAggregate);
        this.settingsAggregate = settingsAggregate;
    }

    /**
     * Sets a new default location from the given location.
     *
     * @param location the {@link LocationEntity} instance.
     * @param listener the instance of {@link SearchLocationsListener} to which the caller class
     *                 will be notified.
     */
    public void addDefaultLocation(final LocationEntity location,
                                   final SearchLocationsListener listener) {
        Assertions.assertNotNull(location);
        Assertions.assertNotNull(listener);

        // A new task is built per call because an AsyncTask instance can be executed only once.
        new AddDefaultLocationTask(this.settingsAggregate, listener).execute(location);
    }

    /**
     * Deletes an existing location.
     *
     * @param location the {@link LocationItem} instance.
     * @param listener {@link SearchLocationsListener} instance.
     */
    public void deleteLocation(final LocationItem location,
                               final SearchLocationsListener listener) {
        Assertions.assertNotNull(location);
        Assertions.assertNotNull(listener);

        new DeleteLocationTask(this.settingsAggregate, listener).execute(location);
    }

    /**
     * Returns the cached locations.
     *
     * @param callback {@link LocationsCacheCallback} instance.
     */
    public void getCachedLocations(final LocationsCacheCallback callback) {
        Assertions.assertNotNull(callback);

        // Runs with no parameters; the callback receives the whole stored list.
        new CachedLocationsTask(this.settingsAggregate, callback).execute();
    }

    /**
     * Sets a given location as default.
     *
     * @param location the {@link LocationItem} instance.
     * @param listener {@link SearchLocationsListener} instance.
     */
    public void setDefaultLocation(final LocationItem location,
                                   final SearchLocationsListener listener) {
        Assertions.assertNotNull(location);
        Assertions.assertNotNull(listener);

        new SetDefaultLocationTask(this.settingsAggregate, listener).execute(location);
    }


    /**
     * Deletes a saved location given as a list item. The automatic "current location" entry is
     * refused and reported as a failure.
     */
    private static class DeleteLocationTask extends
            AsyncTask<LocationItem, Void, AsyncResult<LocationItem>> {
        private static final String logTag = LocationRepository.class.getSimpleName() + "." +
                DeleteLocationTask.class.getSimpleName();
        /**
         * Weak references let the settings and the listener be collected while the task is still
         * pending, without the task keeping them alive.
         */
        private final WeakReference<SettingsAggregate> settingsRef;
        private final WeakReference<SearchLocationsListener> listenerRef;

        private DeleteLocationTask(final SettingsAggregate settings,
                                   final SearchLocationsListener listener) {
            super();

            Assertions.assertNotNull(settings);
            Assertions.assertNotNull(listener);

            this.settingsRef = new WeakReference<>(settings);
            this.listenerRef = new WeakReference<>(listener);

        }

        @Override
        protected AsyncResult<LocationItem> doInBackground(final LocationItem... params) {
            Assertions.assertNotNull(params);
            // The task handles exactly one location per execution; passing zero or several fails
            // this assertion.
            Assertions.assertIsTrue(params.length == 1);

            AsyncResult<LocationItem> taskResult;

            final LocationItem resultLocation = params[0];
            final SettingsAggregate settings = this.settingsRef.get();
            // The settings were collected before the background work ran. The outcome is reported
            // as a failure that still carries the requested item, so the listener knows which
            // deletion did not happen.
            if (settings == null) {
                final RuntimeException settingsIsNullException =
                        new IllegalArgumentException("The applicationSettingsAggregate is null");
                taskResult = new AsyncResult<>(resultLocation, settingsIsNullException);
                return taskResult;
            }

            try {
                // The automatic-detection entry is not a stored location. Trying to delete it
                // returns a failure instead of calling removeLocation.
                if (resultLocation.isAutomaticallyDetectCurrentLocation()) {
                    final RuntimeException emptyOrNullLocationIdException = new
                            IllegalArgumentException("'Based on your current Location' cannot " +
                            "be deleted");
                    taskResult = new AsyncResult<>(resultLocation, emptyOrNullLocationIdException);
                    return taskResult;
                }

                // The settings work with LocationEntity, so the item's name, country, coordinates,
                // altitude and full country name are copied into a new entity before removal.
                final LocationEntity location = new LocationEntity(
                        resultLocation.getName(),
                        resultLocation.getCountry(),
                        resultLocation.getLatitude(),
                        resultLocation.getLongitude(),
                        resultLocation.getAltitude(),
                        resultLocation.getCountryFullName());

                settings.removeLocation(location);
                // No exception is attached, so this is reported through the success callback.
                taskResult = new AsyncResult<>(resultLocation, null);
                return taskResult;


            } catch (final Exception ex) {
                // Any exception from the settings becomes a failure result paired with the same
                // item, so nothing is thrown across threads.
                taskResult = new AsyncResult<>(resultLocation, ex);
                return taskResult;
            }
        }

        @Override
        protected void onPostExecute(final AsyncResult<LocationItem> result) {
            super.onPostExecute(result);

            // A listener that has been collected in the meantime is skipped silently, and the
            // outcome is discarded.
            final SearchLocationsListener listener = this.listenerRef.get();
            if (listener != null) {
                if (result.hasFailed()) {
                    listener.onAfterDeleteLocationFailed(result.getResult(), result.getException());
                } else {
                    listener.onAfterDeleteLocation(result.getResult());
                }
            }
        }
    }

    /**
     * Stores a newly found location and makes it the user's selected location in a single
     * background step.
     */
    private static class AddDefaultLocationTask extends
            AsyncTask<LocationEntity, Void, AsyncResult<LocationEntity>> {
        private static final String logTag = LocationRepository.class.getSimpleName() + "." +
                AddDefaultLocationTask.class.getSimpleName();
        private final WeakReference<SettingsAggregate> settingsRef;
        private final WeakReference<SearchLocationsListener> listenerRef;


        private AddDefaultLocationTask(final SettingsAggregate settings,
                                       final SearchLocationsListener listener) {
            Assertions.assertNotNull(settings);
            Assertions.assertNotNull(listener);

            this.settingsRef = new WeakReference<>(settings);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<LocationEntity> doInBackground(final LocationEntity... params) {
            Assertions.assertNotNull(params);
            Assertions.assertIsTrue(params.length == 1);

            AsyncResult<LocationEntity> taskResult;

            final LocationEntity resultLocation = params[0];
            final SettingsAggregate settings = this.settingsRef.get();
            if (settings == null) {
                final RuntimeException settingsIsNullException =
                        new IllegalArgumentException("The applicationSettingsAggregate is null");
                taskResult = new AsyncResult<>(resultLocation, settingsIsNullException);
                return taskResult;
            }

            try {
                // The location is added before it is selected. If addLocation throws,
                // setUserSelectedLocation is never reached and the previous selection remains.
                settings.addLocation(resultLocation);
                settings.setUserSelectedLocation(resultLocation);

                taskResult = new AsyncResult<>(resultLocation, null);
                return taskResult;
            } catch (final Exception ex) {
                // A failure at either step is reported with the entity that was passed in.
                taskResult = new AsyncResult<>(resultLocation, ex);
                return taskResult;
            }
        }

        @Override
        protected void onPostExecute(final AsyncResult<LocationEntity> result) {
            super.onPostExecute(result);

            final SearchLocationsListener listener = this.listenerRef.get();
            if (listener != null) {
                // The entity is wrapped in a LocationItem so the listener gets the same callback
                // shape that SetDefaultLocationTask produces. The wrapping happens before the
                // branch, so a failure is reported with an item as well.
                final LocationItem locationItem = new LocationItem(result.getResult());
                if (result.hasFailed()) {
                    listener.onLocationAddedInCacheFailed(locationItem, result.getException());
                } else {
                    listener.onLocationAddedInCache(locationItem);
                }
            }
        }
    }

    /**
     * Makes an existing list item the default. The automatic-detection item switches the settings
     * to detection, and any other item is stored and selected.
     */
    private static class SetDefaultLocationTask extends
            AsyncTask<LocationItem, Void, AsyncResult<LocationItem>> {
        private static final String logTag = LocationRepository.class.getSimpleName() + "." +
                SetDefaultLocationTask.class.getSimpleName();
        private final WeakReference<SettingsAggregate> settingsRef;
        private final WeakReference<SearchLocationsListener> listenerRef;

        private SetDefaultLocationTask(final SettingsAggregate settings,
                                       final SearchLocationsListener listener) {
            Assertions.assertNotNull(settings);
            Assertions.assertNotNull(listener);

            this.settingsRef = new WeakReference<>(settings);
            this.listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected AsyncResult<LocationItem> doInBackground(final LocationItem... params) {
            Assertions.assertNotNull(params);
            // As in the other tasks, exactly one item is expected.
            Assertions.assertIsTrue(params.length == 1);

            AsyncResult<LocationItem> taskResult;

            final LocationItem resultLocation = params[0];
            final SettingsAggregate settings = this.settingsRef.get();
            if (settings == null) {
                final RuntimeException settingsIsNullException =
                        new IllegalArgumentException("The applicationSettingsAggregate is null");
                taskResult = new AsyncResult<>(resultLocation, settingsIsNullException);
                return taskResult;
            }

            try {
                // Choosing the automatic entry only calls setAutomaticallyDetectLocation; no
                // entity is built or added for it.
                if (resultLocation.isAutomaticallyDetectCurrentLocation()) {
                    settings.setAutomaticallyDetectLocation();
                } else {
                    final LocationEntity locationEntity = new LocationEntity(
                            resultLocation.getName(),
                            resultLocation.getCountry(),
                            resultLocation.getLatitude(),
                            resultLocation.getLongitude(),
                            resultLocation.getAltitude(),
                            resultLocation.getCountryFullName());
                    // Adds the item before selecting it, in the same order as
                    // AddDefaultLocationTask, and with the same result when addLocation throws.
                    settings.addLocation(locationEntity);
                    settings.setUserSelectedLocation(locationEntity);
                }
                taskResult = new AsyncResult<>(resultLocation, null);
                return taskResult;

            } catch (final Exception ex) {
                taskResult = new AsyncResult<>(resultLocation, ex);
                return taskResult;

            }
        }

        @Override
        protected void onPostExecute(final AsyncResult<LocationItem> result) {
            super.onPostExecute(result);

            final SearchLocationsListener listener = this.listenerRef.get();
            if (listener != null) {
                if (result.hasFailed()) {
                    // Uses the same listener methods as AddDefaultLocationTask, so callers handle
                    // "added" and "set as default" in one place.
                    listener.onLocationAddedInCacheFailed(result.getResult(), result.getException());
                } else {
                    listener.onLocationAddedInCache(result.getResult());
                }
            }
        }
    }

    /**
     * Loads the full list of saved locations for a LocationsCacheCallback.
     */
    private static class CachedLocationsTask extends
            AsyncTask<Void, Void, AsyncResult<ArrayList<LocationEntity>>> {
        private static final String logTag = LocationRepository.class.getSimpleName() + "." +
                CachedLocationsTask.class.getSimpleName();
        private final WeakReference<SettingsAggregate> settingsRef;
        private final WeakReference<LocationsCacheCallback> callbackRef;

        private CachedLocationsTask(final SettingsAggregate settings,
                                    final LocationsCacheCallback callback) {
            Assertions.assertNotNull(settings);
            Assertions.assertNotNull(callback);

            this.settingsRef = new WeakReference<>(settings);
            this.callbackRef = new WeakReference<>(callback);

        }

        @Override
        protected AsyncResult<ArrayList<LocationEntity>> doInBackground(final Void... params) {
            ArrayList<LocationEntity> result = null;
            AsyncResult<ArrayList<LocationEntity>> taskResult;

            final SettingsAggregate settings = this.settingsRef.get();
            // Collected settings give an empty list with the error, not null, so the callback can
            // iterate over the result on either path.
            if (settings == null) {
                final ArrayList<LocationEntity> locations = new ArrayList<>();
                final RuntimeException settingsIsNullException =
                        new IllegalArgumentException("The applicationSettingsAggregate is null");
                taskResult = new AsyncResult<>(locations, settingsIsNullException);
                return taskResult;
            }

            try {
                // The list is passed on exactly as getLocations returns it.
                result = settings.getLocations();
                taskResult = new AsyncResult<>(result, null);
                return taskResult;
            } catch (final Exception ex) {
                // A thrown exception also produces an empty list, paired with the exception.
                final ArrayList<LocationEntity> locations = new ArrayList<>();
                taskResult = new AsyncResult<>(locations, ex);
                return taskResult;

            }
        }

        @Override
        protected void onPostExecute(final AsyncResult<ArrayList<LocationEntity>> result) {
            super.onPostExecute(result);

            final LocationsCacheCallback callback = this.callbackRef.get();
            if (callback != null) {
                if (result.hasFailed()) {
                    // On failure the callback still receives a list (empty on the failure paths
                    // above) together with the exception.
                    callback.onCachedLocationsRetrievedWithError(result.getResult(),
                            result.getException());
                } else {
                    callback.onCachedLocationsRetrieved(result.getResult());
                }
            }
        }
    }
}
