/*
 * Runs LocationChooserActivity for widget 7 through a sequence of choices and checks the stored
 * settings after each one. Saved locations are read from SettingsAggregateFactory and the widget's
 * choice from WidgetSettingsFactory, both read fresh after every step. Async tasks run inline and
 * idle delivers their main-thread results, so each step's effects are stored before the next step.
 * The order matters: pick, detect, add and remove each start from the state the previous step
 * left, and pausing comes last to check the reload request.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.dialogs.searchplace.SearchPlaceActivity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationChooserActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Replaces the AsyncTask executor with direct execution before every test, so background work
     * finishes during the call that triggers it.
     */
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The names of the saved locations in stored order, used to find a location's row index by
     * name.
     */
    private static ArrayList<String> names(final SettingsAggregate settings) {
        final ArrayList<String> names = new ArrayList<>();
        for (LocationEntity location : settings.getLocations()) {
            names.add(location.getName());
        }
        return names;
    }

    @Test
    public void pickDetectAddAndRemoveChangeTheWidgetLocationAndReloadIt() {
        final SettingsAggregate app = SettingsAggregateFactory.create(context);
        // Oslo is saved before the activity starts, so the list opens with exactly one row.
        app.addLocation(new LocationEntity("Oslo", "NO", 59.91, 10.75, 23.0, "Norway"));
        final ActivityController<LocationChooserActivity> controller = Robolectric.buildActivity(
                LocationChooserActivity.class,
                new Intent(context, LocationChooserActivity.class).putExtra("widgetId", 7)).setup();
        idle();
        final LocationChooserActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.locations_list);
        assertEquals(1, list.getAdapter().getCount());

        // Pick the saved location: it is stored whole, altitude included.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // The settings are created again from storage instead of held, so the checks see what was
        // persisted.
        WidgetSettings widget = WidgetSettingsFactory.create(context, 7);
        assertFalse(widget.isDetectingAutomaticallyLocation());
        assertEquals("Oslo", widget.getWidgetLocation().getName());
        assertEquals(23.0, widget.getWidgetLocation().getAltitude(), 0.0);

        // Detect automatically.
        activity.findViewById(R.id.gps_location_layout).performClick();
        idle();
        assertTrue(WidgetSettingsFactory.create(context, 7).isDetectingAutomaticallyLocation());

        // Add through the search place screen: saved and chosen.
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        // The add menu item must start SearchPlaceActivity for a result; receiveResult then
        // returns a Bergen entity under the "LocationEntity" extra, the way that screen would.
        final ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SearchPlaceActivity.class.getName(), search.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("LocationEntity",
                new LocationEntity("Bergen", "NO", 60.39, 5.32, 12.0, "Norway")));
        idle();
        widget = WidgetSettingsFactory.create(context, 7);
        assertEquals("Bergen", widget.getWidgetLocation().getName());
        assertTrue(names(SettingsAggregateFactory.create(context)).contains("Bergen"));
        // The adapter now lists both Oslo and Bergen, so the list was refreshed after the
        // addition.
        assertEquals(2, list.getAdapter().getCount());

        // Remove the chosen one by long press: gone, and the widget detects its location again.
        final int bergen = names(SettingsAggregateFactory.create(context)).indexOf("Bergen");
        final View row = list.getAdapter().getView(bergen, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, bergen, bergen);
        final LocationChooserFragment fragment = (LocationChooserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LocationChooserFragment");
        // The remove action is sent straight to the fragment's action-mode callback, with the
        // action mode the long press opened, because the test clicks no contextual bar.
        fragment.actionModeCallback.onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.menu_remove));
        idle();
        assertFalse(names(SettingsAggregateFactory.create(context)).contains("Bergen"));
        assertTrue(WidgetSettingsFactory.create(context, 7).isDetectingAutomaticallyLocation());

        // Pausing the activity is what sends the OnReloadConfiguration service intent, with only
        // widget 7 in the ids array.
        controller.pause();
        final Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("OnReloadConfiguration", reload.getAction());
        assertArrayEquals(new int[]{7}, reload.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
