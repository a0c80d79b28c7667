/*
 * Tests SearchPlaceActivity with the await, row, shows and title helpers from
 * SearchLocationsActivityTest. searchFor types into the fragment's search field. Choosing a
 * suggestion should return a LocationEntity extra with RESULT_OK. Setting the
 * "standin.unavailable" system property to the server's address after the suggestions have loaded
 * makes the follow-up lookup fail; the test expects an error message and the activity to stay
 * open.
 */
package com.ixmevex.animatedwidgets.activities.dialogs.searchplace;

import static com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivityTest.await;
import static com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivityTest.row;
import static com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivityTest.shows;
import static com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.WeatherStandInServer;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchPlaceActivityTest {

    /**
     * Typing into the field is what starts the search. The tag must match the one the activity
     * uses for the fragment.
     */
    private static SearchPlaceFragment searchFor(final SearchPlaceActivity activity, final String text) {
        final SearchPlaceFragment fragment = (SearchPlaceFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SearchPlaceFragmentTag");
        fragment.searchEditText.setText(text);
        return fragment;
    }

    /**
     * System properties last for the whole JVM, so clearing this one keeps the failure mode from
     * reaching later tests.
     */
    @After
    public void tearDown() {
        System.clearProperty("standin.unavailable");
    }

    @Test
    public void aPickedPlaceIsReturnedAsTheLocationEntityExtra() throws Exception {
        // There is no @Before here, so each test starts the server itself.
        WeatherStandInServer.start();
        final SearchPlaceActivity activity = Robolectric.buildActivity(SearchPlaceActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.locations);
        searchFor(activity, "ber");
        // "ber" must yield exactly one suggestion, titled "Berlin, Germany".
        await(() -> list.getAdapter().getItemCount() == 1 && title(list, 0).equals("Berlin, Germany"));
        row(list, 0).performClick();
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Unlike SearchLocationsActivity, this activity hands the place back in its result intent
        // instead of saving it.
        final LocationEntity place = shadowOf(activity).getResultIntent().getParcelableExtra("LocationEntity");
        assertEquals("Berlin", place.getName());
        assertEquals("DE", place.getCountry());
        assertEquals("Germany", place.getCountryFullName());
        assertEquals(13.405, place.getLongitude(), 1e-6);
    }

    @Test
    public void aFailedDetailsLookupHidesTheProgressAndTells() throws Exception {
        final int port = WeatherStandInServer.start();
        final SearchPlaceActivity activity = Robolectric.buildActivity(SearchPlaceActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.locations);
        searchFor(activity, "lon");
        // The suggestions are loaded before the property is set, so only the lookup after the tap
        // is affected.
        await(() -> list.getAdapter().getItemCount() == 1);

        System.setProperty("standin.unavailable", "127.0.0.1:" + port);
        row(list, 0).performClick();
        final View root = activity.findViewById(R.id.coordinator_layout);
        await(() -> shows(root, activity.getString(R.string.error_cannot_retrieve_locations)));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSearch).getVisibility());
        // The activity stays open after the error, so the user can choose again.
        assertFalse(activity.isFinishing());
    }
}
