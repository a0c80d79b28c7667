/*
 * Runs every change to the widget's location choice as an AsyncTask: the write to the widget
 * settings or the location store happens in doInBackground, and the full list is then read back
 * and handed to the fragment on the main thread. BaseLocationTask holds the shared settings,
 * store, fragment and list. It turns stored entities into list items with the widget's current
 * location checked, and refreshes the existing adapter after each change. LoadLocationsTask
 * creates the adapter instead of updating it, so a load must finish before the other tasks can
 * refresh the list. Tasks that change what the widget shows call setUpdateWidget before the
 * refresh.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;

import java.util.ArrayList;

public final class LocationTasks {

    public static final class LoadLocationsTask
            extends BaseLocationTask<Object, Object, LocationsResult> {

        private LayoutInflater inflater;

        public LoadLocationsTask(
                final LocationChooserFragment chooser,
                final WidgetSettings widgetSettings,
                final ListView listView,
                final LayoutInflater inflater,
                final SettingsAggregate repository) {
            super(widgetSettings, chooser, repository, listView);
            this.inflater = inflater;
        }

        @Override
        protected LocationsResult doInBackground(final Object... params) {
            return super.getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult result) {

            // A new adapter replaces any earlier one, which is why this task skips the base
            // onPostExecute, since that one expects an adapter to be present already.
            LocationAdapter adapter = new LocationAdapter(this.chooser,
                    result.locations, inflater);
            this.listView.setAdapter(adapter);
            this.chooser.setUseCurrentLocation(result.useCurrentLocation);
            this.chooser.stopProgress();
        }
    }

    public static final class AddLocationTask
            extends BaseLocationTask<Object, Object, LocationsResult> {

        private LocationEntity location;

        public AddLocationTask(final LocationEntity location,
                               final ListView listView,
                               final LocationChooserFragment chooser,
                               final WidgetSettings widgetSettings,
                               final SettingsAggregate locationRepository) {

            super(widgetSettings, chooser, locationRepository, listView);

            this.location = location;
        }

        @Override
        protected LocationsResult doInBackground(final Object... params) {
            // The place is saved to the shared store and also made the widget's location, so a
            // newly added place is selected at once.
            this.repository.addLocation(this.location);
            this.settings.setLocation(this.location);

            return super.getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult result) {
            this.chooser.setUpdateWidget();
            super.onPostExecute(result);
        }
    }

    public static final class RemoveLocationTask
            extends BaseLocationTask<Object, Object, LocationsResult> {

        private LocationItem item;

        public RemoveLocationTask(final LocationItem item,
                                  final ListView listView,
                                  final LocationChooserFragment chooser,
                                  final WidgetSettings widgetSettings,
                                  final SettingsAggregate locationRepository) {
            super(widgetSettings, chooser, locationRepository, listView);
            this.item = item;
        }

        @Override
        protected LocationsResult doInBackground(final Object... params) {
            // If the removed place is the one the widget uses, the widget is switched to automatic
            // detection before the place is deleted.
            if (item.isChecked()) {
                this.settings.setAutomaticallyDetectLocation();
            }

            // removeLocation takes an entity, so the item's fields are copied into a new one.
            LocationEntity location = new LocationEntity(this.item.getName(),
                    this.item.getCountry(), this.item.getLatitude(),
                    this.item.getLongitude(), this.item.getAltitude(),
                    this.item.getCountryFullName());
            this.repository.removeLocation(location);

            return super.getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult result) {
            // Only removing the selected place changes what the widget shows, so other removals do
            // not trigger a widget reload.
            if (item.isChecked()) {
                this.chooser.setUpdateWidget();
            }
            super.onPostExecute(result);
        }
    }

    public static final class SetLocationTask
            extends BaseLocationTask<Object, Object, LocationsResult> {

        private LocationEntity location;

        public SetLocationTask(final LocationEntity location,
                               final ListView listView,
                               final LocationChooserFragment chooser,
                               final WidgetSettings widgetSettings,
                               final SettingsAggregate locationRepository) {
            super(widgetSettings, chooser, locationRepository, listView);
            this.location = location;
        }

        @Override
        protected LocationsResult doInBackground(final Object... params) {
            // Only the widget settings change; the store's list of places stays as it was.
            this.settings.setLocation(this.location);

            return super.getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult result) {
            this.chooser.setUpdateWidget();
            super.onPostExecute(result);
        }
    }

    public static final class DetectLocationTask
            extends BaseLocationTask<Object, Object, LocationsResult> {

        public DetectLocationTask(final ListView listView,
                                  final LocationChooserFragment chooser,
                                  final WidgetSettings widgetSettings,
                                  final SettingsAggregate locationRepository) {

            super(widgetSettings, chooser, locationRepository, listView);
        }

        @Override
        protected LocationsResult doInBackground(final Object... params) {
            // The saved places are kept; only the widget's mode changes.
            this.settings.setAutomaticallyDetectLocation();

            return super.getLocationData();
        }

        @Override
        protected void onPostExecute(final LocationsResult result) {
            chooser.setUpdateWidget();
            super.onPostExecute(result);
        }
    }

    /**
     * Result is bounded by LocationsResult so the shared onPostExecute can read its list and flag
     * for every subclass.
     */
    public abstract static class BaseLocationTask<Params, Progress, Result extends LocationsResult>
            extends AsyncTask<Params, Progress, Result> {

        protected WidgetSettings settings;
        protected LocationChooserFragment chooser;
        protected ListView listView;
        protected final SettingsAggregate repository;

        public BaseLocationTask(final WidgetSettings widgetSettings,
                                final LocationChooserFragment chooser,
                                final SettingsAggregate locationRepository,
                                final ListView listView) {

            this.chooser = chooser;
            this.settings = widgetSettings;
            this.repository = locationRepository;
            this.listView = listView;
        }

        protected LocationItem convertToLocationUi(
                final LocationEntity location,
                final boolean checked) {

            // Built from the entity so the altitude is kept.
            LocationItem item = new LocationItem(location);
            item.setIsChecked(checked);
            return item;
        }

        /**
         * Keeps the store's order and checks every entry that isSameLocation matches with the
         * widget location, so duplicates of one place are all checked; a null list yields an empty
         * list. Example: a store of Paris/FR and Lyon/FR with the widget set to paris/fr gives
         * Paris checked and Lyon unchecked.
         */
        protected ArrayList<LocationItem> convertToLocationsUi(
                final ArrayList<LocationEntity> locations,
                final LocationEntity widgetLocation) {

            ArrayList<LocationItem> locationsResult = new ArrayList<>();

            if (locations != null) {
                for (LocationEntity entity : locations) {

                    // A null widget location leaves every item unchecked.
                    if (widgetLocation != null && isSameLocation(widgetLocation,
                            entity)) {
                        LocationItem item = convertToLocationUi(entity, true);
                        locationsResult.add(item);
                    } else {
                        LocationItem item = convertToLocationUi(entity, false);
                        locationsResult.add(item);
                    }
                }
            }

            return locationsResult;
        }

        /**
         * Runs on the background thread after each subclass's write, so the list and flag reflect
         * the stored state just changed.
         */
        protected LocationsResult getLocationData() {
            LocationsResult result = new LocationsResult();

            ArrayList<LocationItem> locations = this.getLocations();
            result.locations = locations;
            result.useCurrentLocation =
                    this.settings.isDetectingAutomaticallyLocation();

            return result;
        }

        protected ArrayList<LocationItem> getLocations() {
            final LocationEntity widgetLocation =
                    this.settings.getWidgetLocation();

            final ArrayList<LocationEntity> locations =
                    this.repository.getLocations();

            ArrayList<LocationItem> locationsUi =
                    this.convertToLocationsUi(locations, widgetLocation);

            return locationsUi;
        }

        /**
         * Names are compared ignoring case, and countries count only when at least one side has
         * one; coordinates and altitude are not compared. Example: Oslo/null against oslo/null is
         * the same place, and so is Oslo/NO against oslo/no. Oslo/NO against Oslo/null is not,
         * because a country present on only one side fails sameCountry.
         */
        protected boolean isSameLocation(final LocationEntity locationOne,
                                         final LocationEntity locationTwo) {
            boolean result = locationOne.getName()
                    .equalsIgnoreCase(locationTwo.getName());

            boolean isEmptyCountry = locationOne.getCountry() == null
                    && locationTwo.getCountry() == null;

            if (!isEmptyCountry) {
                boolean sameCountry = locationOne.getCountry() != null
                        && locationTwo.getCountry() != null
                        && locationOne.getCountry()
                        .equalsIgnoreCase(locationTwo.getCountry());

                result = result && sameCountry;
            }

            return result;
        }

        /**
         * Shared refresh for the tasks that change data: it expects the list to already hold a
         * LocationAdapter from an earlier LoadLocationsTask, replaces that adapter's data, syncs
         * the auto-detect button and hides the progress indicator.
         */
        @Override
        protected void onPostExecute(final LocationsResult result) {
            LocationAdapter adapter =
                    (LocationAdapter) this.listView.getAdapter();
            adapter.setLocations(result.locations);
            this.chooser.setUseCurrentLocation(result.useCurrentLocation);
            this.chooser.stopProgress();
        }

        /**
         * Runs on the main thread before doInBackground, so progress is shown before any write
         * starts.
         */
        @Override
        protected void onPreExecute() {
            this.chooser.startProgress();
            super.onPreExecute();
        }
    }

    /**
     * Carries the place list, with its check marks, and the stored auto-detect flag from
     * doInBackground to onPostExecute.
     */
    public final static class LocationsResult {
        public ArrayList<LocationItem> locations;
        public boolean useCurrentLocation;
    }
}
