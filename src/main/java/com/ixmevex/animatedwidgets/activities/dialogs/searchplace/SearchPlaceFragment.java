/*
 * Lets the user type a place name, shows matching suggestions and returns the chosen place to the
 * host activity as its result. Each edit in the action-bar search field cancels any pending search
 * and posts a new one through a shared handler, so only the last one runs. The search task reports
 * back through the callback methods, which fill the adapter or show an error in a snackbar and the
 * message line. Tapping a suggestion requests its details, and the details callback sets a
 * location entity as the activity result with RESULT_OK and finishes the activity. Callbacks act
 * only while the fragment is added, and the progress bar is shown before each request and hidden
 * when its callback runs.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.searchplace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixmevex.animatedwidgets.activities.app.search.PlacesSearchCallback;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsListener;
import com.ixmevex.animatedwidgets.activities.common.IntentKey;
import com.ixmevex.animatedwidgets.activities.common.places.LocationRepository;
import com.ixmevex.animatedwidgets.activities.common.places.PlaceSearchAdapter;
import com.ixmevex.animatedwidgets.activities.common.places.PlaceSearchTasks;
import com.ixmevex.animatedwidgets.activities.dialogs.LocationItem;
import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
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
 * Fragment to search places.
 */
public final class SearchPlaceFragment extends Fragment implements PlacesSearchCallback {
    /**
     * Set in onCreateOptionsMenu together with the search field and progress bar; it is visible
     * only while the search text is non-empty.
     */
    ImageButton clearButton;
    EditText searchEditText;
    /**
     * Status line under the list, set in onCreateView; it shows the enter-location hint, the
     * no-result hint or an error text.
     */
    TextView messageView;
    /**
     * Application context taken in onCreate and used for the string lookups in searchPlaces and
     * showMessage.
     */
    private Context context;
    private CoordinatorLayout coordinatorLayout;
    private PlaceSearchTasks placesService;
    private PlaceSearchAdapter adapter;
    private LocationRepository locationRepository;
    private ProgressBar progressBar;
    /**
     * Created in onCreateView; it queues the delayed search runnables so that each new edit can
     * cancel the one still pending.
     */
    Handler handler;

    @SuppressWarnings("unused")
    public SearchPlaceFragment() {
    }

    /**
     * Returns an empty string until onCreateOptionsMenu has created the field, so callers can trim
     * the result before the menu exists.
     */
    final String getSearchText() {
        String result = "";
        if (searchEditText != null) {
            result = searchEditText.getText().toString();
        }
        return result;
    }

    /**
     * Needs messageView from onCreateView and context from onCreate, so it only works after both
     * have run.
     */
    private void showMessage(final int messageId) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(context.getString(messageId));
    }

    /**
     * Searches places.
     *
     * @param showWarnings If true, a warning is shown to the user when the search text is empty.
     */
    private void searchPlaces(final boolean showWarnings) {
        // With showWarnings, blank text such as "   " gives a snackbar plus the hint. Without it,
        // blank text clears the list and shows the hint. Non-blank text starts an asynchronous
        // lookup in either case.
        boolean isValid = true;
        String errorMessage = null;
        if (showWarnings) {
            if (getSearchText() == null || getSearchText().trim().length() == 0) {
                errorMessage = context.getString(R.string.enter_location);
            }
        }

        if (errorMessage != null) {
            isValid = false;
            Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
            showMessage(R.string.enter_location);
        }


        if (isValid) {
            // Blank text only gets here when showWarnings is false; the empty list removes any
            // earlier suggestions.
            if (getSearchText().trim().length() == 0) {
                adapter.updateData(new ArrayList<PlaceSuggestion>());
                showMessage(R.string.enter_location);
            } else {
                showProgress();
                // The untrimmed text is sent, and the result arrives later at onPlacesFound or
                // onPlacesFoundFailed with this fragment as the callback.
                placesService.findPlaces(getSearchText(), this);
            }
        }
    }

    private void showProgress() {
        // progressBar stays null until the options menu is created, so progress calls before then
        // do nothing.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public static SearchPlaceFragment newInstance() {
        return new SearchPlaceFragment();
    }

    /**
     * Builds the search task from the autocomplete and details services created by PlaceFactory.
     * These objects, and the settings-backed location repository, get the application context
     * rather than the activity.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, and the search field, clear button and
        // progress bar are never created.
        setHasOptionsMenu(true);
        TrackerHolder.getSafeAppTracker(this).sendScreenView("SearchPlaceFragment");

        context = getActivity().getApplicationContext();
        final GooglePlacesAutocomplete googlePlacesAutocomplete =
                PlaceFactory.create(context);
        final GooglePlaceDetailsService googlePlaceDetailsService =
                PlaceFactory.createPlaceDetails(
                        context);
        placesService = new PlaceSearchTasks(googlePlacesAutocomplete,
                googlePlaceDetailsService);
        SettingsAggregate settingsAggregate = SettingsAggregateFactory.create(context);
        locationRepository = new LocationRepository(settingsAggregate);
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_menu, menu);
        final RelativeLayout searchView =
                (RelativeLayout) MenuItemCompat
                        .getActionView(menu.findItem(R.id.menu_search_location));
        clearButton = (ImageButton) searchView.findViewById(R.id.clear_search_button);
        searchEditText = (EditText) searchView.findViewById(R.id.search_location);
        // Focuses the field so the user can type as soon as the screen opens.
        searchEditText.requestFocus();
        progressBar = (ProgressBar) searchView.findViewById(R.id.progressBarSearch);
        // Setting empty text fires afterTextChanged, which hides this button and runs an empty
        // search at once, clearing the list.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }

            // Runs after every edit: it updates the clear button, clears the old message and
            // reschedules the search.
            @Override
            public void afterTextChanged(final Editable s) {
                if (getSearchText() == null || getSearchText().length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                messageView.setVisibility(View.GONE);
                messageView.setText("");

                // Empty text searches at once, and non-empty text waits 600 ms. For example,
                // typing "Par" quickly posts three runnables, but each one removes the previous,
                // so one search for "Par" runs 600 ms after the last key.
                long delay = 0;
                if (getSearchText() != null && getSearchText().length() != 0) {
                    delay = 600;
                }

                //Avoids to send a lot of requests to the server while user input search text
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchPlaces(false);
                    }
                }, delay);
            }
        });

        // The keyboard's search key runs the search at once with warnings, so a blank query gets a
        // snackbar. Returning true consumes only that action, and other actions fall through to
        // default handling.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId,
                    final KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                    messageView.setVisibility(View.GONE);
                    messageView.setText("");
                    searchPlaces(true);
                }
                return handled;
            }
        });
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // Inflates the layout, makes its toolbar the support action bar with an up arrow, and
        // wires the suggestion list to a new adapter.
        final View searchPlaceView = inflater
                .inflate(R.layout.fragment_search_place, container, false);

        final Toolbar toolbar = (Toolbar) searchPlaceView.findViewById(R.id.main_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);

        coordinatorLayout =
                (CoordinatorLayout) searchPlaceView.findViewById(R.id.coordinator_layout);
        // A Handler built with no arguments uses the looper of the thread running onCreateView, so
        // posted searches run on that thread.
        handler = new Handler();

        final RecyclerView recyclerView =
                (RecyclerView) searchPlaceView.findViewById(R.id.locations);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        messageView = (TextView) searchPlaceView.findViewById(R.id.search_location_message);
        final ArrayList<PlaceSuggestion> placeSuggestions = new ArrayList<>();
        // Of the listener callbacks, only onPlaceSelectedInList does anything here; it forwards
        // the tapped suggestion to onPlaceSelectedInListDialog.
        adapter = new PlaceSearchAdapter(placeSuggestions, new SearchLocationsListener() {
            @Override
            public void onLocationSelectedInList(final LocationItem locationItem) {

            }

            @Override
            public void onPlaceSelectedInList(final PlaceSuggestion placeSuggestion) {
                onPlaceSelectedInListDialog(placeSuggestion);
            }

            @Override
            public void onDeleteLocation(final LocationItem locationItem) {

            }

            @Override
            public void onAfterDeleteLocation(final LocationItem locationItem) {

            }

            @Override
            public void onAfterDeleteLocationFailed(final LocationItem locationItem,
                                                    final Exception exception) {

            }

            @Override
            public void onLocationAddedInCache(final LocationItem locationItem) {

            }

            @Override
            public void onLocationAddedInCacheFailed(final LocationItem locationItem,
                                                     final Exception exception) {

            }
        });
        recyclerView.setAdapter(adapter);

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The initial hint shows until the first edit hides it.
        showMessage(R.string.enter_location);
        return searchPlaceView;
    }


    /**
     * No item is matched here, so every selection, home/up included, goes to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the suggestion with validateNotNull, then fetches its details by reference. The
     * result arrives at onPlacesDetailsRetrieved or onPlacesDetailsRetrievedFailed.
     */
    public final void onPlaceSelectedInListDialog(final PlaceSuggestion placeSuggestion) {
        Validation.validateNotNull(placeSuggestion);
        showProgress();
        placesService.getPlaceDetails(placeSuggestion.getReference(), this);
    }

    @Override
    public final void onPlacesDetailsRetrieved(final PlaceInfo placeInfo) {
        Validation.validateNotNull(placeInfo);

        // Only act while the fragment is attached to its activity.
        if (isAdded()) {
            // Copies the name, country code, coordinates and country from the details and passes
            // null for the fifth argument. The entity goes back to the caller under the
            // LOCATION_ENTITY key.
            final LocationEntity locationEntity = new LocationEntity(placeInfo.getName(),
                    placeInfo.getCountryCode(), placeInfo.getLatitude(),
                    placeInfo.getLongitude(), null, placeInfo.getCountry());
            final Intent intent = new Intent();
            intent.putExtra(IntentKey.LOCATION_ENTITY.toValue(), locationEntity);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            // finish only asks for the activity to close, so the fragment's views still exist here
            // and the bar can be hidden.
            hideProgress();
        }
    }

    @Override
    public final void onPlacesDetailsRetrievedFailed(final PlaceInfo placeInfo,
                                                     final Exception exception) {
        // Maps the failure type to a message. NoInternetException gets its own text, and the other
        // three checked types share one. Any other exception leaves the message empty, and the
        // snackbar is still shown.
        if (isAdded()) {
            String message = "";

            if (exception instanceof NoInternetException) {
                message = getResources().getString(R.string.error_enable_internet);
            } else if (exception instanceof HttpRequestException) {
                message = getResources().getString(R.string.error_cannot_retrieve_locations);
            } else if (exception instanceof PlaceDetailsException) {
                message = getResources().getString(R.string.error_cannot_retrieve_locations);
            } else if (exception instanceof AppException) {
                message = getResources().getString(R.string.error_cannot_retrieve_locations);
            }

            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
            hideProgress();
        }
    }

    @Override
    public final void onPlacesFound(final ArrayList<PlaceSuggestion> placeSuggestions) {
        // Checks the list with validateNotNull before the isAdded test.
        Validation.validateNotNull(placeSuggestions);
        if (isAdded()) {
            adapter.updateData(placeSuggestions);
            // An empty result leaves the list empty and tells the user that nothing matched.
            if (placeSuggestions.size() == 0) {
                showMessage(R.string.no_location_found);
            }
            hideProgress();
        }
    }

    @Override
    public final void onPlacesFoundFailed(final ArrayList<PlaceSuggestion> placeSuggestions,
                                          final Exception exception) {
        if (isAdded()) {
            String message = "";

            // Uses the same type-to-message mapping as the details failure above.
            if (exception instanceof NoInternetException) {
                message = getResources().getString(R.string.error_enable_internet);
            } else if (exception instanceof HttpRequestException) {
                message = getResources().getString(R.string.error_cannot_retrieve_locations);
            } else if (exception instanceof PlaceDetailsException) {
                message = getResources().getString(R.string.error_cannot_retrieve_locations);
            } else if (exception instanceof AppException) {
                message = getResources().getString(R.string.error_cannot_retrieve_locations);
            }
            // Passes the list that came with the failure to onPlacesFound, so the adapter and
            // progress bar update as on success. The error text set just after replaces any
            // no-result hint that call showed.
            onPlacesFound(placeSuggestions);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();

        }
    }

    @Override
    public final void onResume() {
        // Reruns a non-blank search without warnings, so after coming back to the screen the list
        // matches the current text. Before the menu exists the text is empty and nothing runs.
        super.onResume();
        if (getSearchText() != null && getSearchText().trim().length() > 0) {
            searchPlaces(false);
        }
    }

}
