/*
 * Drives the widget service end to end under Robolectric. place binds an id through the shadow
 * AppWidgetManager and sends the provider its update broadcast. work then feeds every started
 * TodayWeatherWidgetService intent into one ServiceController, waits on WidgetExecutors' executor
 * and idles the main looper until no new service intents appear. Tests read the rendered views
 * back through viewOf and text and compare them with values built from the same settings the
 * service reads. setUp must run first, because locate needs locationManager, and the service
 * controller is created by the first work call and then shared with handOn.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.WeatherStandInServer;
import com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess.EnableLocationAccessDialog;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.cache.Caches;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Widgets placed as a launcher would: the id is bound, the provider gets its broadcast, and the
 * service intents the app starts are handed to the real TodayWeatherWidgetService. The weather
 * comes from the stand-in server (London, stubs/weather-data/London.csv hour 0: light rain, 5.8 C).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TodayWeatherWidgetServiceTest {

    /**
     * The Robolectric application that receives the broadcasts and records the started and stopped
     * services and activities that the assertions inspect.
     */
    private Application app;
    private AppWidgetManager manager;
    private LocationManager locationManager;
    /**
     * Built from the first widget-service intent that work sees and reused afterwards, so every
     * later start command reaches the same service instance; it is null until then, so handOn
     * needs an earlier place.
     */
    private ServiceController<TodayWeatherWidgetService> service;
    /**
     * Ids handed out by place start at 1 and only count up, so widgets placed in one test never
     * share an id.
     */
    private int nextWidgetId = 1;

    @Before
    public void setUp() throws Exception {
        WeatherStandInServer.start();
        // Each test is a new process: no weather kept in memory, and no platform geocoder.
        ReflectionHelpers.setStaticField(Caches.class, "timeBasedCache", null);
        ReflectionHelpers.setStaticField(Caches.class, "sharedPreferencesCache", null);
        ShadowGeocoder.setIsPresent(false);
        // The host clock is the real time: the stand-in counts its hours from now.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // setUp ends by fixing the device in central London (51.5074, -0.1278), the city whose
        // name the tests expect back in the location view.
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        locate(51.5074, -0.1278);
    }

    /** The device's location fix. */
    private void locate(double latitude, double longitude) {
        // One fix, stamped with the current clock time, is set on both providers, so whichever
        // provider is asked gets the same coordinates; calling locate again replaces the last
        // known location on both.
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }
    }

    @Test
    public void placedWidgetsShowTheStandInWeather() throws Exception {
        // Four widget kinds placed in one test get ids 1 to 4, and each must render the same city,
        // temperature and description from the one forecast.
        final int current = place(TodayWeatherWidgetProvider.class);
        final int forecast = place(ForecastWidgetProvider.class);
        final int daily = place(DailyWidgetProvider.class);
        final int small = place(SmallCurrentConditionsWidgetProvider.class);

        for (int id : new int[]{current, forecast, daily, small}) {
            assertEquals("London", text(id, R.id.location));
            assertEquals(standInTemperature(id), text(id, R.id.temperature));
            assertEquals("Light rain", text(id, R.id.weather_description));
            assertFalse(text(id, R.id.hours).isEmpty());
        }
        // All three day slots of the forecast widget, temperatures and dates, must be filled.
        for (int slot : new int[]{R.id.first_temperature, R.id.second_temperature, R.id.third_temperature,
                R.id.first_date, R.id.second_date, R.id.third_date}) {
            assertFalse(text(forecast, slot).isEmpty());
        }
        for (int slot : new int[]{R.id.temperature1, R.id.temperature2, R.id.temperature3, R.id.temperature4}) {
            // Each daily slot must be two whole numbers, either of which may be negative, each
            // followed by a degree sign and joined by " / " (for example "12° / -3°"); the slot
            // text itself is the failure message.
            assertTrue(text(daily, slot), text(daily, slot).matches("-?\\d+° / -?\\d+°"));
        }
        for (int slot : new int[]{R.id.time1, R.id.time2, R.id.time3, R.id.time4}) {
            assertFalse(text(daily, slot).isEmpty());
        }
    }

    @Test
    public void refreshClickReachesTheServiceAndUpdatesTheWidget() throws Exception {
        final int id = place(TodayWeatherWidgetProvider.class);
        // Blanked here, so only a new update from the service can show it again.
        ((TextView) viewOf(id).findViewById(R.id.temperature)).setText("");
        // After the 20-minute animations trial.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 21 * 60 * 1000);

        // The click fires the pending intent the widget set on its refresh view, and work hands
        // the resulting service intent to the service and waits for the redraw.
        viewOf(id).findViewById(R.id.refresh).performClick();
        work();

        assertEquals(standInTemperature(id), text(id, R.id.temperature));
        // A manual refresh without the bought animations hints at them.
        assertEquals(app.getString(R.string.you_can_enable_animations_from_settings), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshSoonAfterAMoveFetchesTheNewPlace() throws Exception {
        final int id = place(TodayWeatherWidgetProvider.class);
        // The fix moves to central Oslo (59.9139, 10.7522) right after the first placement, with
        // no change to the clock, so the refresh must fetch for the new coordinates rather than
        // reuse London's forecast.
        locate(59.9139, 10.7522);

        viewOf(id).findViewById(R.id.refresh).performClick();
        work();

        assertEquals("Oslo", text(id, R.id.location));
    }

    @Test
    public void minuteAlarmUpdatesTheClock() throws Exception {
        final int id = place(TodayWeatherWidgetProvider.class);
        final String before = text(id, R.id.minutes);
        // The minute alarm is taken to be the last scheduled alarm whose pending intent is a
        // broadcast; if none is a broadcast, minuteAlarm stays null and the next step throws a
        // NullPointerException.
        ShadowAlarmManager.ScheduledAlarm minuteAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).isBroadcast()) {
                minuteAlarm = alarm;
            }
        }

        // The clock is moved to the alarm's trigger time before the alarm fires, so the widget
        // formats that instant and not the moment of placement.
        SystemClock.setCurrentTimeMillis(minuteAlarm.getTriggerAtMs());
        minuteAlarm.operation.send();
        work();

        // The expected minutes use the same ":mm" pattern at the trigger time, so a trigger at
        // 10:07 gives ":07"; the last check holds only if the trigger falls in a different minute
        // from the placement.
        final String now = DateFormat.format(":mm", new Date(minuteAlarm.getTriggerAtMs())).toString();
        assertEquals(now, text(id, R.id.minutes));
        assertNotEquals(before, now);
    }

    @Test
    public void systemTimeChangesAndUnlockReachEveryPlacedWidget() throws Exception {
        final int current = place(TodayWeatherWidgetProvider.class);
        final int forecast = place(ForecastWidgetProvider.class);
        // Moving seven minutes ahead always gives a different ":mm" value from placement time,
        // because 7 is not a multiple of 60.
        final long later = System.currentTimeMillis() + 7 * 60 * 1000;
        SystemClock.setCurrentTimeMillis(later);
        final String now = DateFormat.format(":mm", new Date(later)).toString();
        // The three system broadcasts are checked one at a time, and both minute views are blanked
        // before each, so only that broadcast's update can fill them again.
        for (String action : new String[]{Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_DATE_CHANGED}) {
            ((TextView) viewOf(current).findViewById(R.id.minutes)).setText("");
            ((TextView) viewOf(forecast).findViewById(R.id.minutes)).setText("");
            app.sendBroadcast(new Intent(action));
            // handOn expects exactly one OnTimeUpdate service intent per placed widget, in
            // placement order.
            handOn("OnTimeUpdate", current, forecast);
            assertEquals(now, text(current, R.id.minutes));
            assertEquals(now, text(forecast, R.id.minutes));
        }

        // Blanked here, so only the redraw on unlock can show it again.
        ((TextView) viewOf(current).findViewById(R.id.temperature)).setText("");
        // ACTION_USER_PRESENT is the system's unlock broadcast; here it must yield one
        // OnUserPresent intent per widget.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        handOn("OnUserPresent", current, forecast);
        assertEquals(standInTemperature(current), text(current, R.id.temperature));
    }

    /** Checks the service intents the receivers started, one per widget, and hands them on. */
    private void handOn(String action, int... ids) throws Exception {
        // Receivers run on the main looper, so idling it first lets them start their service
        // intents. Each intent is then checked, in order, to carry only its own widget id and is
        // passed to the existing service controller.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            final Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(action, intent.getAction());
            assertArrayEquals(new int[]{id}, intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
            service.withIntent(intent).startCommand(0, 1);
        }
        // No service intent may remain after one per widget, so a receiver that starts a duplicate
        // fails here.
        assertNull(shadowOf(app).peekNextStartedService());
        work();
    }

    @Test
    public void deletingTheLastWidgetStopsTheService() throws Exception {
        final int id = place(DailyWidgetProvider.class);
        // Placing the widget must leave at least one alarm scheduled, or the empty check at the
        // end would prove nothing.
        assertFalse(alarms().getScheduledAlarms().isEmpty());

        // The launcher unbinds the id, then tells the provider.
        ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(manager), "widgetInfos").remove(id);
        // A new provider instance receives ACTION_APPWIDGET_DELETED with the single removed id,
        // after that id has already left the shadow's bound widgets.
        new DailyWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        work();

        // The stop shows up as a stopped-service record naming TodayWeatherWidgetService, and
        // every scheduled alarm, the minute alarm included, must be gone.
        assertEquals(TodayWeatherWidgetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void errorsShowTheirTextInTheWidget() throws Exception {
        // The default active network is saved so it can be restored later; with no active network,
        // the first placement must render the enable-internet error text.
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final int offline = place(TodayWeatherWidgetProvider.class);
        assertEquals(app.getString(R.string.error_enable_internet), text(offline, R.id.error_message));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back but location turned off, the second widget must show the
        // enable-location error instead.
        shadowOf(locationManager).setLocationEnabled(false);
        final int noLocation = place(ForecastWidgetProvider.class);
        assertEquals(app.getString(R.string.error_enable_location), text(noLocation, R.id.error_message));

        // A refresh by hand also opens the dialog that leads to the location settings.
        viewOf(noLocation).findViewById(R.id.refresh).performClick();
        work();
        assertEquals(EnableLocationAccessDialog.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The host's part: binds an id to the provider and delivers the provider its update broadcast. */
    private int place(Class<? extends AppWidgetProvider> provider) throws Exception {
        // A new provider instance gets the update broadcast with only this id, as a host would
        // send it, and work runs the service intents that result before the id is returned.
        final int id = nextWidgetId++;
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, provider));
        provider.newInstance().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        work();
        return id;
    }

    /** Hands the started intents of the widget service to it and waits for the widget tasks. */
    private void work() throws Exception {
        // The loop ends only when a full pass takes no started service at all. The for loop's
        // update step sets busy after every intent it takes, including intents for other services,
        // which are skipped; only TodayWeatherWidgetService intents are delivered.
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
                if (!TodayWeatherWidgetService.class.getName().equals(intent.getComponent().getClassName())) {
                    continue;
                }
                if (service == null) {
                    service = Robolectric.buildService(TodayWeatherWidgetService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            // Running a countdown task on the widget executor and waiting up to 60 seconds for it
            // is how the loop waits for widget work; a timeout fails the assertion rather than
            // hanging the test.
            final CountDownLatch done = new CountDownLatch(1);
            WidgetExecutors.getExecutor().execute(done::countDown);
            assertTrue(done.await(60, TimeUnit.SECONDS));
            // Results that those tasks posted to the main looper are delivered here, and any
            // service they start makes busy true on the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View viewOf(int id) {
        // The view the shadow host inflated from the widget's latest RemoteViews.
        return shadowOf(manager).getViewFor(id);
    }

    private String text(int id, int viewId) {
        return ((TextView) viewOf(id).findViewById(viewId)).getText().toString();
    }

    /**
     * The expected temperature text: 5.8 converted by UnitConverter in the measure unit stored for
     * that widget id, then put into the temperature string resource, so the check holds whatever
     * unit the widget's settings use.
     */
    private String standInTemperature(int id) {
        return app.getString(R.string.temperature, new UnitConverter().convertToTemperatureString(5.8,
                WidgetSettingsFactory.create(app, id).getWeatherMeasureUnit()));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}
