/*
 * Drives the per-widget UI settings screen under Robolectric and checks that each change is
 * written to the settings of widget 7 right away, as read back through WidgetSettingsFactory.
 * Background tasks run on the calling thread and the main looper is idled after every click, so
 * each stored value can be read at once. Pausing the activity is what sends the reload request, so
 * that step comes last.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.uisettings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UiSettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        // Makes every AsyncTask run synchronously on the thread that executes it, so storage work
        // started by a click has finished before the next assertion reads it back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        // Runs whatever is queued on the paused main looper, such as results posted back by tasks,
        // which otherwise would wait until asked for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean[] flags(final WidgetSettings s) {
        // Reads the eight switch values in the same order as the check-box ids in the test, since
        // the two arrays are compared index by index.
        return new boolean[]{s.isStartAnimationAfterScreenUnlock(), s.isRunAnimationForSpecifiedTime(),
                s.isShowDate(), s.isShowDay(), s.isShowClock(), s.isShowLocation(), s.isShowMinMax(),
                s.isShowWeatherDescription()};
    }

    /**
     * Picks a colour in the dialog the row opens, through its sliders.
     */
    private static void pickColor(final UiSettingsActivity activity, final int rowId, final int color) {
        activity.findViewById(rowId).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final int[] sliders = {R.id.alpha_slider, R.id.red_slider, R.id.green_slider, R.id.blue_slider};
        // Splits the colour into channels in the same order as the sliders; for 0xff336699 that is
        // alpha 255, red 51, green 102, blue 153.
        final int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < sliders.length; i++) {
            ((SeekBar) dialog.findViewById(sliders[i])).setProgress(values[i]);
        }
        // Confirming with OK stores the colour, and idling afterwards lets that write complete
        // before the caller reads the settings.
        dialog.findViewById(R.id.color_picker_ok).performClick();
        idle();
    }

    @Test
    public void theEightSwitchesAndBothColoursAreStoredForTheWidgetWhichReloads() {
        final ActivityController<UiSettingsActivity> controller = Robolectric.buildActivity(UiSettingsActivity.class,
                new Intent(context, UiSettingsActivity.class).putExtra("widgetId", 7)).setup();
        idle();
        final UiSettingsActivity activity = controller.get();

        final boolean[] before = flags(WidgetSettingsFactory.create(context, 7));
        final int[] boxes = {R.id.run_animations_when_user_present, R.id.run_animations_for_specified_time,
                R.id.show_hide_date, R.id.show_hide_day, R.id.show_hide_clock, R.id.show_hide_location,
                R.id.show_hide_min_max_temp, R.id.show_hide_weather_description};
        // Each click flips one switch, so after the loop every flag should be the opposite of what
        // it was before, whatever the starting values were.
        for (int box : boxes) {
            ((CheckBox) activity.findViewById(box)).performClick();
            idle();
        }
        final boolean[] after = flags(WidgetSettingsFactory.create(context, 7));
        for (int i = 0; i < boxes.length; i++) {
            assertEquals("switch " + i, !before[i], after[i]);
        }

        pickColor(activity, R.id.font_color_layout, 0xff336699);
        // Alpha 0x80 (128) checks that a translucent background keeps its alpha through the slider
        // round trip.
        pickColor(activity, R.id.background_color_layout, 0x80102030);
        final WidgetSettings settings = WidgetSettingsFactory.create(context, 7);
        assertEquals(0xff336699, settings.getFontColor().intValue());
        assertEquals(0x80102030, settings.getBackgroundColor().intValue());

        // Pausing sends a start-service intent asking for a reload of widget 7 only.
        controller.pause();
        final Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("OnReloadConfiguration", reload.getAction());
        assertArrayEquals(new int[]{7}, reload.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
