/*
 * Robolectric tests for SearchLocationsActivity. Each test builds the activity with start(), finds
 * the fragment by its tag and the R.id.locations list, then types, taps rows, swipes or fires the
 * search action. Results arrive on the main looper, so each test waits with await() before it
 * checks the activity's result code and what was written to SettingsAggregate. setUp starts
 * WeatherStandInServer and builds the settings from the same application the activity runs in, so
 * the test can seed saved places and read back what the activity stored. await, row, title and
 * shows are public static because SearchPlaceActivityTest reuses them.
 */
package com.ixmevex.animatedwidgets.activities.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.WeatherStandInServer;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationsActivityTest {
    /**
     * Built fresh for each test from the Robolectric application. Tests seed it before starting
     * the activity and read the saved and selected locations back after it finishes.
     */
    private SettingsAggregate settings;

    @Before
    public void setUp() throws Exception {
        // Started before any activity exists, because the tests' searches expect fixed answers,
        // such as "Oslo, Norway" for "Os".
        WeatherStandInServer.start();
        settings = SettingsAggregateFactory.create(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    public static void await(final Callable<Boolean> condition) throws Exception {
        // Each round first runs main-looper tasks that fall due within 20 ms of simulated time,
        // then sleeps 10 ms of real time so background threads can post their results. With 500
        // rounds that is about 10 s simulated and at least 5 s real. The condition is checked
        // before every round, so a condition that already holds returns at once.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Rechecks after the loop, so a condition that never became true fails the test here
        // instead of letting it go on.
        assertTrue("timed out", condition.call());
    }

    /**
     * Measuring and laying the list out at a fixed 480×800 makes the RecyclerView create child
     * views for the current adapter data. Without this, findViewByPosition returns null and the
     * call throws. It returns the inner R.id.location_layout, which is the view that clicks and
     * swipes go to. A position that does not fit on screen also yields null.
     */
    public static View row(final RecyclerView list, final int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.location_layout);
    }

    /**
     * Lays the list out again on each call (through row), so polling this inside await sees rows
     * for data the adapter received after the previous call.
     */
    public static String title(final RecyclerView list, final int position) {
        return ((TextView) row(list, position).findViewById(R.id.location_title)).getText().toString();
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given string exactly
     * and that isShown(), meaning it and all its ancestors are visible and it is attached. This
     * finds a message anywhere under a root without knowing its id. A hidden or detached copy of
     * the text does not count.
     */
    public static boolean shows(final View view, final String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The tag must match the one the activity uses when it adds the fragment. If it does not, this
     * returns null. The cast fails if the activity is not a SearchLocationsActivity.
     */
    private static SearchLocationFragment fragment(final Activity activity) {
        return (SearchLocationFragment) ((SearchLocationsActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("SearchLocationFragmentTag");
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so views exist and the
     * fragment is attached when this returns.
     */
    private static Activity start() {
        return Robolectric.buildActivity(SearchLocationsActivity.class).setup().get();
    }

    /**
     * Sends one gesture at y=10 with a shared down time: a down at x=10, moves at x=10+distance/2
     * and x=10+distance 50 ms apart, then an up. For distance -400 the x values are 10, -190 and
     * -390, so the finger leaves the view. For 400 they are 10, 210 and 410.
     */
    private static void swipe(final View view, final float distance) {
        final long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 10 + distance / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 10 + distance, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 10 + distance, 10, 0));
    }

    @Test
    public void aPickedSuggestionIsSavedAndSelected() throws Exception {
        final Activity activity = start();
        final SearchLocationFragment fragment = fragment(activity);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.locations);

        fragment.searchInput.setText("Os");
        // Waits for exactly one suggestion and checks its title, so rows left over from a stale
        // list cannot satisfy the condition.
        await(() -> list.getAdapter().getItemCount() == 1 && title(list, 0).equals("Oslo, Norway"));
        row(list, 0).performClick();
        // Choosing a suggestion finishes the activity, possibly after the background work posts
        // back, so this waits rather than checking at once.
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        final LocationEntity selected = settings.getUserSelectedLocation();
        assertEquals("Oslo", selected.getName());
        assertEquals("NO", selected.getCountry());
        assertEquals("Norway", selected.getCountryFullName());
        assertEquals(59.9139, selected.getLatitude(), 1e-6);
        assertFalse(settings.isUseCurrentLocation());
        // The chosen place is also stored as the first saved location.
        assertTrue(settings.getLocations().get(0).isSameLocation(selected));
    }

    @Test
    public void theSavedListIsPickedFromAndSwipedAway() throws Exception {
        // Seeds two places before the activity starts. The list shows them newest first, below the
        // current-location row.
        settings.addLocation(new LocationEntity("Berlin", "DE", 52.52, 13.405, null, "Germany"));
        settings.addLocation(new LocationEntity("London", "GB", 51.5074, -0.1278, null, "United Kingdom"));
        final Activity activity = start();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.locations);
        // Waits until the adapter is a LocationsAdapter holding 3 rows: the current-location row
        // plus the two saved places.
        await(() -> list.getAdapter() instanceof LocationsAdapter && list.getAdapter().getItemCount() == 3);
        assertEquals(activity.getString(R.string.based_on_your_current_location), title(list, 0));
        assertEquals("London", title(list, 1));
        assertEquals("Berlin", title(list, 2));

        // The current-location row does not go; a saved place does. The first swipe leaves the
        // row, so it is no tap (a drag that ends on the row would pick the current location).
        swipe(row(list, 0), -400);
        // Swipes Berlin (row 2) to the right by 400 px.
        swipe(row(list, 2), 400);
        // Two rows remain: the current-location row and London.
        await(() -> list.getAdapter().getItemCount() == 2);
        // Neither swipe picked a location.
        assertFalse(activity.isFinishing());
        final ArrayList<LocationEntity> saved = settings.getLocations();
        assertEquals(1, saved.size());
        assertEquals("London", saved.get(0).getName());

        // After Berlin is removed, London is at position 1.
        row(list, 1).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("London", settings.getUserSelectedLocation().getName());
        assertFalse(settings.isUseCurrentLocation());
    }

    @Test
    public void blankSearchAndNoNetworkShowTheirMessages() throws Exception {
        final Activity activity = start();
        final SearchLocationFragment fragment = fragment(activity);
        final View root = activity.findViewById(R.id.coordinator_layout);

        // A search with empty input shows the enter_location message straight away, without
        // waiting for the looper.
        fragment.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.enter_location), fragment.messageView.getText().toString());
        assertTrue(fragment.messageView.isShown());

        final ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to code that asks
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fragment.searchInput.setText("Os");
        // Waits for the offline message to appear anywhere under the coordinator layout.
        await(() -> shows(root, activity.getString(R.string.error_enable_internet)));
        // The progress bar must be hidden again after the offline error.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSearch).getVisibility());
    }
}
