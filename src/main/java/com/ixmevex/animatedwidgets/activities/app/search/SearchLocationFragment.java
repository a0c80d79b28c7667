/*
 * Lets the user choose a location, either from saved locations or from a Places text search,
 * inside one RecyclerView whose adapter is swapped between LocationsAdapter (saved list) and
 * PlaceSearchAdapter (search results). Typing triggers a delayed search through a Handler; an
 * empty box reloads the saved list. Slow work goes to LocationRepository and PlaceSearchTasks,
 * which report back through the three callback interfaces this class implements; the callbacks
 * check isAdded before touching views or resources. Picking a search result fetches its details
 * and stores it as the default location; onLocationAddedInCache then finishes the activity with
 * RESULT_OK.
 */
package com.ixmevex.animatedwidgets.activities.app.search;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.places.LocationRepository;
import com.ixmevex.animatedwidgets.activities.common.places.PlaceSearchAdapter;
import com.ixmevex.animatedwidgets.activities.common.places.PlaceSearchTasks;
import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;
import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.exception.HttpRequestException;
import com.ixmevex.animatedwidgets.util.exception.NoInternetException;
import com.ixmevex.animatedwidgets.util.exception.PlacesException.PlaceDetailsException;
import com.ixmevex.animatedwidgets.util.location.GooglePlaceDetailsService;
import com.ixmevex.animatedwidgets.util.location.GooglePlacesAutocomplete;
import com.ixmevex.animatedwidgets.util.location.PlaceFactory;
import com.ixmevex.animatedwidgets.util.location.PlaceInfo;
import com.ixmevex.animatedwidgets.util.location.PlaceSuggestion;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.ArrayList;

/**
 * A fragment with a list of locations.
 */
public final class SearchLocationFragment extends Fragment
        implements LocationsCacheCallback, SearchLocationsListener, PlacesSearchCallback {

    private LocationRepository locationController;
    private SettingsAggregate preferences;
    private RelativeLayout searchActionView;
    private ProgressBar progressBar;
    /**
     * Created in onCreateOptionsMenu, not onCreateView, so it is null until the options menu
     * exists; getSearchText guards that case.
     */
    EditText searchInput;
    ImageButton clearSearchButton;
    private Context appContext;
    /**
     * Created in onCreateView and shared by all delayed searches, so
     * removeCallbacksAndMessages(null) can cancel a pending one.
     */
    Handler handler;
    private RecyclerView locationsList;
    /**
     * Null until the first onCachedLocationsRetrieved; while search results are shown it still
     * refers to the last saved-locations adapter, not the one on screen.
     */
    private LocationsAdapter adapter;
    private Toolbar toolbar;
    private boolean startedFromWidget;
    private int widgetId;
    private PlaceSearchTasks placesController;
    private CoordinatorLayout coordinatorLayout;
    TextView messageView;


    /**
     * Shows progress and returns; the repository answers through onCachedLocationsRetrieved or
     * onCachedLocationsRetrievedWithError, which hide it again.
     */
    private void loadCachedLocations() {
        showProgress();
        locationController.getCachedLocations(this);
    }

    private void showMessage(int resourceId) {
        String message = appContext.getString(resourceId);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * showErrors is true only for the keyboard search key: a blank query then shows a snackbar and
     * a message and does not search. With showErrors false, as in typing and onResume, a blank
     * query reloads the saved locations instead; for example the clear button sets "" and leads
     * here with no delay.
     */
    private void searchPlaces(boolean showErrors) {
        String error = null;
        String text = getSearchText();

        boolean canSearch = true;
        if (showErrors && (text == null || text.trim().length() == 0)) {
            canSearch = false;
            error = appContext.getString(R.string.enter_location);
        }

        if (error != null) {
            Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG).show();
            showMessage(R.string.enter_location);
        }

        if (canSearch) {
            boolean searchTextIsBlank = getSearchText().trim().length() == 0;
            if (searchTextIsBlank) {
                loadCachedLocations();
            } else {
                showProgress();
                placesController.findPlaces(getSearchText(), SearchLocationFragment.this);
            }
        }
    }

    /**
     * Returns "" before the options menu has created the search box, so callers can trim the
     * result without a null check.
     */
    final String getSearchText() {
        if (searchInput != null) {
            return searchInput.getText().toString();
        }
        return "";
    }

    private void showProgress() {
        // The progress bar also comes from the menu action view, so both progress helpers skip
        // silently until the menu exists.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The argument keys must match those read in onCreate, or the defaults there are used.
     */
    public static SearchLocationFragment newInstance(final boolean startedFromWidget,
                                                     final int widgetId) {
        SearchLocationFragment fragment = new SearchLocationFragment();
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        args.putBoolean("StartedFromWidget", startedFromWidget);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAfterDeleteLocation(@NonNull final LocationItem location) {
        Validation.validateNotNull(location);

        // Callbacks can arrive after the fragment has left its activity, when getString and the
        // views are no longer usable; isAdded skips the UI work then.
        if (isAdded()) {
            adapter.removeLocation(location);
        }
    }

    @Override
    public void onAfterDeleteLocationFailed(@NonNull final LocationItem location,
                                            @NonNull final Exception e) {
        Validation.validateNotNull(location);
        Validation.validateNotNull(e);

        if (isAdded()) {
            // The swiped row was hidden; showing the list again brings it back.
            adapter.notifyDataSetChanged();
            String error = getString(R.string.location_error);
            Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCachedLocationsRetrieved(@NonNull final ArrayList<LocationEntity> locations) {
        Validation.validateNotNull(locations);

        if (isAdded()) {
            Validation.validateNotNull(locations);
            // Builds a fresh list: a fixed current-location entry at index 0, then one item per
            // cached entity in the order given.
            ArrayList<LocationItem> items = new ArrayList<>();

            // The first entry stands for the automatically detected current location
            String currentLocationTitle = getString(R.string.based_on_your_current_location);
            String currentLocationDescription = getString(R.string.gps_location_description);
            // Preference read once per load; it decides whether the current-location entry or a
            // saved location is the selected one.
            boolean useCurrentLocation = preferences.isUseCurrentLocation();
            items.add(new LocationItem(currentLocationTitle, currentLocationDescription, null, null,
                    useCurrentLocation, true, currentLocationDescription));

            LocationEntity userSelectedLocation = preferences.getUserSelectedLocation();
            for (LocationEntity entity : locations) {
                LocationItem item = new LocationItem(entity);
                // A saved location is checked only when the current-location preference is off and
                // it matches the user-selected location, so at most the matching entries are
                // marked.
                if (!useCurrentLocation && entity.isSameLocation(userSelectedLocation)) {
                    item.setIsChecked(true);
                } else {
                    item.setIsChecked(false);
                }
                items.add(item);
            }

            // A new adapter replaces whatever the list showed, including search results, so
            // returning to an empty box always restores the saved list.
            adapter = new LocationsAdapter(items, this);
            locationsList.setAdapter(adapter);
            hideProgress();
        }
    }

    @Override
    public void onCachedLocationsRetrievedWithError(@NonNull final ArrayList<LocationEntity> locations,
                                                    @NonNull final Exception e) {
        Validation.validateNotNull(locations);
        Validation.validateNotNull(e);

        if (isAdded()) {
            // A failed load still shows whatever locations came back, through the same path as a
            // success.
            onCachedLocationsRetrieved(locations);
            hideProgress();
        }
    }

    /**
     * Called to do initial creation of a fragment. This is called after {@link
     * Fragment#onAttach(Activity)} and before {@link Fragment#onCreateView(LayoutInflater,
     * ViewGroup, Bundle)}.
     * <p>
     * <p>Note that this can be called while the fragment's activity is still in the process of being
     * created. As such, you can not rely on things like the activity's content view hierarchy being
     * initialized at this point. If you want to do work once the activity itself is created, see
     * {@link Activity#onCreate(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state,
     *                           this is the state.
     */
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        TrackerHolder.getSafeAppTracker(this).sendScreenView("SearchLocationsFragment");

        super.onCreate(savedInstanceState);
        // Without this the options menu is never built and the search box, clear button and
        // progress bar stay null.
        this.setHasOptionsMenu(true);

        // The application context is kept for strings and factories so these long-lived helpers do
        // not hold the activity.
        appContext = getActivity().getApplicationContext();

        Bundle args = getArguments();
        // Defaults apply when the arguments lack a key: not started from a widget and an invalid
        // widget id.
        startedFromWidget = args.getBoolean("StartedFromWidget", false);
        widgetId = args.getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);

        preferences = SettingsAggregateFactory.create(appContext);
        locationController = new LocationRepository(preferences);

        GooglePlacesAutocomplete autocomplete = PlaceFactory.create(appContext);
        GooglePlaceDetailsService placeDetailsService = PlaceFactory.createPlaceDetails(appContext);
        placesController = new PlaceSearchTasks(autocomplete, placeDetailsService);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);

        MenuItem search = menu.findItem(R.id.menu_search_location);

        // The search widgets live in the menu item's action view in the toolbar, so all of them
        // are looked up from it.
        searchActionView = (RelativeLayout)
                MenuItemCompat.getActionView(search);

        clearSearchButton = (ImageButton) searchActionView.findViewById(R.id.clear_search_button);
        searchInput = (EditText) searchActionView.findViewById(R.id.search_location);
        searchInput.requestFocus();
        progressBar = (ProgressBar) searchActionView.findViewById(R.id.progressBarSearch);

        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires afterTextChanged, which hides the clear button and reloads the
                // saved locations at once.
                searchInput.setText("");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = getSearchText();
                boolean showClearButton = text != null && text.length() != 0;
                if (showClearButton) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                }

                // Any earlier message, such as no results, is cleared as soon as the text changes.
                messageView.setVisibility(View.GONE);
                messageView.setText("");

                // Empty text runs at once (delay 0); non-empty text waits 600 ms. Because each
                // change first cancels the pending run, typing "Par" with 100 ms between keys
                // starts only one search, 600 ms after the "r".
                long delay = 0;
                if (text != null && text.length() != 0) {
                    // Delay the search while the user is still typing
                    delay = 600;
                }

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchPlaces(false);
                    }
                }, delay);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // Only the search key is consumed; returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    messageView.setVisibility(View.GONE);
                    messageView.setText("");
                    searchPlaces(true);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_search_location, container, false);

        toolbar = (Toolbar) root.findViewById(R.id.main_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);

        coordinatorLayout = (CoordinatorLayout)
                root.findViewById(R.id.coordinator_layout);
        handler = new Handler();

        locationsList = (RecyclerView) root.findViewById(R.id.locations);
        locationsList.setHasFixedSize(true);

        // Starts with an empty results adapter; onResume then loads either saved locations or
        // search results.
        PlaceSearchAdapter adapter =
                new PlaceSearchAdapter(new ArrayList<PlaceSuggestion>(), this);
        locationsList.setAdapter(adapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        locationsList.setLayoutManager(linearLayoutManager);

        messageView = (TextView) root.findViewById(R.id.search_location_message);

        return root;
    }

    @Override
    public void onDeleteLocation(@NonNull final LocationItem location) {
        Validation.validateNotNull(location);
        if (isAdded()) {
            // The repository answers through onAfterDeleteLocation or onAfterDeleteLocationFailed
            // on this fragment.
            locationController.deleteLocation(location, SearchLocationFragment.this);
        }
    }

    @Override
    public void onLocationAddedInCache(@NonNull final LocationItem location) {
        Validation.validateNotNull(location);

        if (isAdded()) {

            // The intent carries no data; the caller sees only the RESULT_OK code.
            Intent returnIntent = new Intent();
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onLocationAddedInCacheFailed(@NonNull final LocationItem location,
                                             @NonNull final Exception e) {
        Validation.validateNotNull(location);
        Validation.validateNotNull(e);

        if (isAdded()) {
            String error = getString(R.string.location_error);
            Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLocationSelectedInList(@NonNull final LocationItem location) {
        Validation.validateNotNull(location);

        if (isAdded()) {
            // The repository reports the outcome through this fragment's listener callbacks.
            locationController.setDefaultLocation(location, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPlaceSelectedInList(@NonNull final PlaceSuggestion place) {
        Validation.validateNotNull(place);

        if (isAdded()) {
            showProgress();
            // The suggestion's reference is what the details request needs; the answer comes
            // through onPlacesDetailsRetrieved or onPlacesDetailsRetrievedFailed.
            placesController.getPlaceDetails(place.getReference(), this);
        }
    }

    @Override
    public void onPlacesDetailsRetrieved(@NonNull final PlaceInfo place) {
        Validation.validateNotNull(place);
        if (isAdded()) {
            LocationEntity newLocation = new LocationEntity(
                    place.getName(),
                    place.getCountryCode(),
                    place.getLatitude(),
                    place.getLongitude(),
                    null,
                    place.getCountry()
            );
            // Stores the found place as the default location; the outcome arrives through this
            // fragment's listener callbacks.
            locationController.addDefaultLocation(newLocation, this);
            hideProgress();
        }
    }

    @Override
    public void onPlacesDetailsRetrievedFailed(@NonNull final PlaceInfo place,
                                               @NonNull final Exception e) {

        String error = "";
        if (isAdded()) {
            // No internet gets its own message; HTTP, place-details and general app errors share
            // the cannot-retrieve message.
            if (e instanceof NoInternetException) {
                error = getResources().getString(R.string.error_enable_internet);
            } else if (e instanceof HttpRequestException) {
                error = getResources().getString(R.string.error_cannot_retrieve_locations);
            } else if (e instanceof PlaceDetailsException) {
                error = getResources().getString(R.string.error_cannot_retrieve_locations);
            } else if (e instanceof AppException) {
                error = getResources().getString(R.string.error_cannot_retrieve_locations);
            }

            Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG).show();
            hideProgress();
        }
    }

    @Override
    public void onPlacesFound(@NonNull final ArrayList<PlaceSuggestion> places) {
        Validation.validateNotNull(places);

        if (isAdded()) {
            PlaceSearchAdapter adapter = new PlaceSearchAdapter(places, this);
            locationsList.setAdapter(adapter);
            // With no results the empty adapter still replaces the list, and a message explains
            // the empty screen.
            if (places.size() == 0) {
                showMessage(R.string.no_location_found);
            }
            hideProgress();
        }
    }

    @Override
    public void onPlacesFoundFailed(@NonNull final ArrayList<PlaceSuggestion> placesFromService,
                                    @NonNull final Exception e) {

        if (isAdded()) {
            String error = "";
            // Same exception-to-message mapping as for a failed details request.
            if (e instanceof NoInternetException) {
                error = getResources().getString(R.string.error_enable_internet);
            } else if (e instanceof HttpRequestException) {
                error = getResources().getString(R.string.error_cannot_retrieve_locations);
            } else if (e instanceof PlaceDetailsException) {
                error = getResources().getString(R.string.error_cannot_retrieve_locations);
            } else if (e instanceof AppException) {
                error = getResources().getString(R.string.error_cannot_retrieve_locations);
            }

            if (isAdded()) {
                Snackbar.make(coordinatorLayout, error, Snackbar.LENGTH_LONG).show();
                // Shows whatever suggestions came with the failure through onPlacesFound, which
                // also shows the no-results message when the list is empty and hides progress.
                onPlacesFound(placesFromService);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reruns the search for text still in the box, for example after returning from another
        // screen; before the menu exists getSearchText gives "", so the saved locations load.
        if (getSearchText() != null && getSearchText().trim().length() > 0) {
            searchPlaces(false);
        } else {
            loadCachedLocations();
        }
    }
}
