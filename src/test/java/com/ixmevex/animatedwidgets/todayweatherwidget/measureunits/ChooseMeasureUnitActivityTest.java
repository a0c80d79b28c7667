/*
 * Exercises ChooseMeasureUnitActivity for widget 7. open builds it from an intent holding the
 * widget id and two boolean flags and idles the main looper; select drives a spinner by calling
 * its listener directly. The temperature unit is stored per widget through WidgetSettingsFactory,
 * while the wind speed and pressure units go to the app-wide SettingsAggregate, and pausing asks
 * the service to reload the widget. A second test checks what FragmentTask falls back to when a
 * computation throws.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.common.fragments.BaseFragment;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.util.async.Computation;
import com.ixmevex.animatedwidgets.util.async.FragmentTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseMeasureUnitActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * fromApp and update fill the StartedFromApplication and updateWidgetSettings extras; both
     * tests pass false for both.
     */
    private static ActivityController<ChooseMeasureUnitActivity> open(final Context context, final int widgetId,
                                                                      final boolean fromApp, final boolean update) {
        final Intent intent = new Intent(context, ChooseMeasureUnitActivity.class)
                .putExtra("widgetId", widgetId)
                .putExtra("StartedFromApplication", fromApp)
                .putExtra("updateWidgetSettings", update);
        final ActivityController<ChooseMeasureUnitActivity> controller =
                Robolectric.buildActivity(ChooseMeasureUnitActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls the spinner's selection listener with a null view and the same value as position and
     * id; the spinner's own selection is never set, so only the listener's handling of that
     * position is tested.
     */
    private static void select(final ChooseMeasureUnitActivity activity, final int spinnerId, final int position) {
        final Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        idle();
    }

    @Test
    public void aWidgetsUnitsAreStoredAndTheWidgetReloads() {
        // METRIC is stored first, so the fahrenheit click is a real change to IMPERIAL.
        WidgetSettingsFactory.create(context, 7).setWeatherMeasureUnit(WeatherMeasureUnits.METRIC);
        final ActivityController<ChooseMeasureUnitActivity> controller = open(context, 7, false, false);
        final ChooseMeasureUnitActivity activity = controller.get();

        activity.findViewById(R.id.fahrenheit_layout).performClick();
        idle();
        // The spinner positions come from each enum's toValue, so the test follows the order that
        // WindSpeedUnitPosition and PressureUnitPosition define.
        select(activity, R.id.wind_speed_unit_spinner, WindSpeedUnitPosition.KNOTS.toValue());
        select(activity, R.id.pressure_unit_spinner, PressureUnitPosition.INHG.toValue());

        assertEquals(WeatherMeasureUnits.IMPERIAL, WidgetSettingsFactory.create(context, 7).getWeatherMeasureUnit());
        final SettingsAggregate app = SettingsAggregateFactory.create(context);
        assertEquals(WindSpeedUnit.KNOTS, app.getWindSpeedUnit());
        assertEquals(PressureUnit.INHG, app.getPressureUnit());

        // Pausing sends OnReloadConfiguration with widget 7 as the only id.
        controller.pause();
        final Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("OnReloadConfiguration", reload.getAction());
        assertArrayEquals(new int[]{7}, reload.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void aFailedTaskWithoutErrorCallbackShowsTheGenericError() {
        final ChooseMeasureUnitActivity activity = open(context, 7, false, false).get();
        // The fragment is found by the choose_measure_unit container id and cast to BaseFragment,
        // the owner type that FragmentTask.Builder takes.
        final BaseFragment fragment =
                (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.choose_measure_unit);
        // The task is built with no error callback and its computation throws; once idle delivers
        // the result, the latest toast must be the generic_error string.
        new FragmentTask.Builder<>(fragment, new Computation<Object>() {
            @Override
            public Object execute() {
                throw new IllegalStateException("The settings could not be written");
            }
        }).build().execute();
        idle();
        assertEquals(context.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
    }
}
