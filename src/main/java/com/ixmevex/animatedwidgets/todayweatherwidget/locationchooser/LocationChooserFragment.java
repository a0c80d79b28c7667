/*
 * Lets the user pick the location a weather widget shows: either automatic detection or one of the
 * saved places listed below. Places are added through a search screen and removed through a
 * long-press action mode. Every choice becomes one LocationTasks task, which writes the widget
 * settings or the shared location store off the main thread and then refreshes the list and the
 * auto-detect button. The settings and store objects are built afresh in onResume and
 * onLocationAdded, and each task uses the pair that is current when it starts. Any saved change
 * sets a flag, and onPause then asks TodayWeatherWidgetService to reload this widget's
 * configuration.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.ActivityRequestCode;
import com.ixmevex.animatedwidgets.activities.common.IntentKey;
import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;
import com.ixmevex.animatedwidgets.activities.dialogs.searchplace.SearchPlaceActivity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

public final class LocationChooserFragment extends Fragment {
    /**
     * Non-null while the contextual delete mode is open; set by ItemLongClickListener and cleared
     * in onDestroyActionMode, so its null check decides whether a new mode is started.
     */
    ActionMode actionMode;
    /**
     * Package-visible so the listeners and setUseCurrentLocation can reach it; its state is
     * overwritten after each task from the stored settings.
     */
    RadioButton autoDetectButton;
    /**
     * Comes from the arguments or the saved state and is written back in onSaveInstanceState, so
     * it survives recreation.
     */
    private int widgetId;
    private WidgetSettings locationSettings;
    private SettingsAggregate locationRepository;
    private Context context;
    private ListView listView;
    private RelativeLayout gpsLayout;
    /**
     * Set by setUpdateWidget after a change is saved and consumed in onPause, so several changes
     * in one visit trigger a single widget reload.
     */
    private boolean widgetUpdateNeeded;
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(final ActionMode mode,
                                           final MenuItem item) {
            boolean consumed = false;

            switch (item.getItemId()) {
                case R.id.menu_remove:
                    TrackerHolder.getSafeAppTracker(LocationChooserFragment.this)
                            .sendActionUi("LocationChooserFragment",
                                    "deleteLocation");
                    // The long-press listener stored the item as the mode's tag; finishing the
                    // mode right after the task starts also clears actionMode through
                    // onDestroyActionMode.
                    LocationItem locationItem = (LocationItem) mode.getTag();
                    new LocationTasks.RemoveLocationTask(locationItem,
                            listView,
                            LocationChooserFragment.this,
                            locationSettings,
                            locationRepository).execute();
                    mode.finish();
                    consumed = true;
                    break;
            }

            return consumed;
        }

        @Override
        public boolean onCreateActionMode(final ActionMode mode,
                                          final Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.choose_location_context_menu, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode,
                                           final Menu menu) {
            // Returning false says the menu needs no change when the mode is invalidated.
            return false;
        }
    };

    public LocationChooserFragment() {
    }

    public static LocationChooserFragment newInstance(final int widgetId) {
        LocationChooserFragment locationChooserFragment =
                new LocationChooserFragment();

        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        locationChooserFragment.setArguments(args);

        return locationChooserFragment;
    }

    /**
     * Does nothing when no mode is open; each choice calls it so a pending delete selection does
     * not outlive the change.
     */
    public void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful search result is handled; a cancelled search or another request code
        // leaves the list unchanged.
        if (requestCode == ActivityRequestCode.SEARCH_PLACE.toValue()
                && resultCode == android.app.Activity.RESULT_OK) {
            LocationEntity location =
                    data.getParcelableExtra(
                            IntentKey.LOCATION_ENTITY.toValue());
            onLocationAdded(location);
        }
    }

    public void onChooseAutomaticallyDetectLocation() {
        TrackerHolder.getSafeAppTracker(this)
                .sendActionUi("LocationChooserFragment",
                        "onChooseAutomaticallyDetectLocation");
        finishActionMode();

        new LocationTasks.DetectLocationTask(listView,
                this,
                locationSettings,
                locationRepository).execute();
    }

    public void onChooseLocation(final LocationItem item) {
        TrackerHolder.getSafeAppTracker(this)
                .sendActionUi("LocationChooserFragment",
                        "onChooseLocation");
        finishActionMode();

        // SetLocationTask takes a LocationEntity, so the list item's fields are copied into a new
        // one.
        LocationEntity locationEntity = new LocationEntity(item.getName(),
                item.getCountry(), item.getLatitude(), item.getLongitude(),
                item.getAltitude(), item.getCountryFullName());

        new LocationTasks.SetLocationTask(locationEntity,
                this.listView, this, locationSettings,
                locationRepository).execute();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        TrackerHolder.getSafeAppTracker(this)
                .sendScreenView("LocationChooserFragment");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state takes precedence over the arguments; both store the id under the same key.
        if (savedInstanceState != null) {
            widgetId = savedInstanceState.getInt("widgetId");
        } else {
            Bundle arguments = getArguments();
            widgetId = arguments.getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Kept for building the service intent in onPause.
        this.context = getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,
                                    final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.choose_location_menu, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.fragment_choose_location, container, false);

        TextView emptyListView = (TextView) view.findViewById(R.id.empty_list);

        listView = (ListView) view.findViewById(R.id.locations_list);

        // The ListView shows this view whenever it has no adapter or the adapter reports no items,
        // including before the first load finishes.
        listView.setEmptyView(emptyListView);

        autoDetectButton =
                (RadioButton) view.findViewById(R.id.automatically_detect_location);
        gpsLayout =
                (RelativeLayout) view.findViewById(R.id.gps_location_layout);

        // All four listeners hold this fragment and call back into it; the list gets its adapter
        // only when a LoadLocationsTask finishes.
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));
        autoDetectButton.setOnClickListener(new AutoDetectClickListener(this));
        listView.setOnItemClickListener(new ItemClickListener(this));
        gpsLayout.setOnClickListener(new GpsLayoutClickListener(this));

        return view;
    }

    public void onLocationAdded(final LocationEntity location) {
        TrackerHolder.getSafeAppTracker(this)
                .sendActionUi("LocationChooserFragment",
                        "onLocationAdded");

        // Fresh settings and store objects are built here too, since onActivityResult is delivered
        // before onResume, which would otherwise create them.
        this.locationSettings = WidgetSettingsFactory
                .create(getActivity().getApplicationContext(), widgetId);

        this.locationRepository = SettingsAggregateFactory
                .create(getActivity().getApplicationContext());

        // The load task is started before the add task; the add task's onPostExecute updates the
        // adapter that a LoadLocationsTask installs.
        new LocationTasks.LoadLocationsTask(this, locationSettings,
                listView, getActivity().getLayoutInflater(),
                locationRepository).execute();

        new LocationTasks.AddLocationTask(location, listView,
                this, locationSettings, locationRepository).execute();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
            case R.id.menu_add:

                Intent intent =
                        new Intent(getActivity(), SearchPlaceActivity.class);
                // The result comes back through onActivityResult with the same request code.
                startActivityForResult(intent,
                        ActivityRequestCode.SEARCH_PLACE.toValue());
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onPause() {
        // Sends an update only if a task reported a saved change during this visit; the service
        // gets this single widget id as an array under the standard app-widget extra.
        if (this.widgetUpdateNeeded) {
            Intent updateIntent = new Intent(context,
                    TodayWeatherWidgetService.class);
            updateIntent.setAction("OnReloadConfiguration");
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    new int[]{widgetId});
            getActivity().startService(updateIntent);
            this.widgetUpdateNeeded = false;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recreated on every resume, and the list reloaded, so what is shown matches the stored
        // state whenever the screen returns.
        this.locationSettings = WidgetSettingsFactory
                .create(context, widgetId);

        this.locationRepository = SettingsAggregateFactory
                .create(getActivity().getApplicationContext());

        new LocationTasks.LoadLocationsTask(this, locationSettings,
                listView, getActivity().getLayoutInflater(),
                locationRepository).execute();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt("widgetId", widgetId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from the tasks' onPostExecute; the null check covers a task finishing after the
     * fragment is detached, and the cast requires every host activity to implement
     * ChildFragmentUpdateListener.
     */
    public void setUpdateWidget() {
        this.widgetUpdateNeeded = true;

        if (getActivity() != null) {
            ((ChildFragmentUpdateListener) getActivity())
                    .onUpdateChildFragment();
        }
    }

    /**
     * Called after each task with the stored auto-detect flag, so the button shows what was
     * actually saved.
     */
    public void setUseCurrentLocation(final boolean automaticDetection) {
        this.autoDetectButton.setChecked(automaticDetection);
    }

    /**
     * Both this check and the one in stopProgress skip the call when the fragment has no activity,
     * as when a task outlives the screen.
     */
    public void startProgress() {
        if (this.isAdded()) {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }
    }

    public void stopProgress() {
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }
}
