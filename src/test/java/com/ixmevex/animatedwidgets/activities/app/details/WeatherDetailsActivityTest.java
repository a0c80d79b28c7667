package com.ixmevex.animatedwidgets.activities.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Time;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.WeatherStandInServer;
import com.ixmevex.animatedwidgets.activities.app.search.SearchLocationsActivity;
import com.ixmevex.animatedwidgets.activities.common.ads.NativeAdLoader;
import com.ixmevex.animatedwidgets.activities.tutorial.TutorialActivity;
import com.ixmevex.animatedwidgets.model.entities.DailyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.ForecastType;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.cache.Caches;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's main screen as the app starts it, on the stand-in server's data for a device in
 * London.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy ImageDecoder shadow cannot open content: icons
public class WeatherDetailsActivityTest {

    private Context app;
    private LocationManager locationManager;

    @Before
    public void host() throws Exception {
        // Each test starts as a new process would, without the weather cached in memory.
        ReflectionHelpers.setStaticField(Caches.class, "timeBasedCache", null);
        ReflectionHelpers.setStaticField(Caches.class, "sharedPreferencesCache", null);
        WeatherStandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // The permission is granted here and denied in eachDrawerItemStartsWhatItNames, where its
        // absence switches sharing to plain text.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // A device without a geocoding backend: the app's own fallback asks the stand-in.
        ShadowGeocoder.setIsPresent(false);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        final Location london = new Location(LocationManager.NETWORK_PROVIDER);
        london.setLatitude(51.5074);
        london.setLongitude(-0.1278);
        london.setTime(System.currentTimeMillis());
        // Both providers are on with the same fix, so whichever one the app queries gives London.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, london);
        }
    }

    /** Idles the main looper until the refresh indicator stops (the loads run on real threads). */
    private static void waitForLoad(final Activity activity) throws InterruptedException {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe);
        // The i == 0 clause runs at least one round, since the refresh may not have started yet;
        // 400 rounds of 50 ms cap the wait at about 20 seconds.
        for (int i = 0; i < 400 && (i == 0 || swipe.isRefreshing()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(swipe.isRefreshing());
        // One more second of main looper time lets work posted after the refresh stops run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static WeatherDetailsActivity start() throws InterruptedException {
        // setup runs create, start, postCreate, resume and visible, so the first load has begun
        // before waitForLoad.
        final WeatherDetailsActivity activity = Robolectric.buildActivity(WeatherDetailsActivity.class).setup().get();
        waitForLoad(activity);
        return activity;
    }

    /** Lets the drawer slide to rest: the host draws no frames, so its scroll is stepped here. */
    private static void settle(final DrawerLayout drawer) {
        // Sixty steps of 20 ms give the drawer 1.2 seconds to finish opening or closing.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static String text(final Activity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String snackbarText(final Activity activity) {
        final View text = activity.findViewById(R.id.snackbar_text);
        // Returns null when no snackbar is showing.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /** The stand-in's temperatures of London from the current hour on, in the app's units. */
    private List<String> standInTemperatures() throws Exception {
        final boolean imperial = SettingsAggregateFactory.create(app).getWeatherMeasureUnit() == WeatherMeasureUnits.IMPERIAL;
        final List<String> temperatures = new ArrayList<>();
        // The path is relative to the working directory, so the test must run from the project
        // root.
        for (String line : Files.readAllLines(new File("stubs/weather-data/London.csv").toPath())) {
            // Only rows starting with digits and a comma count, which skips a header; the third
            // column is Celsius.
            if (line.matches("\\d+,.*")) {
                final double celsius = Double.parseDouble(line.split(",")[2]);
                // Math.round rounds halves up: 12.5 °C shows as 13°, and 10 °C shows as 50° in
                // imperial units.
                temperatures.add(Math.round(imperial ? celsius * 9 / 5 + 32 : celsius) + "°");
            }
        }
        return temperatures;
    }

    @Test
    public void showsTheStandInsWeatherForTheDeviceLocation() throws Exception {
        final WeatherDetailsActivity activity = start();
        final List<String> temperatures = standInTemperatures();

        assertEquals("London", ((Toolbar) activity.findViewById(R.id.main_toolbar)).getTitle().toString());
        assertEquals(temperatures.get(0), text(activity, R.id.current_temperature));
        assertFalse(text(activity, R.id.current_weather_description).isEmpty());
        // The hour may have one or two digits, and any suffix may follow the minutes.
        assertTrue(text(activity, R.id.sunrise_time).matches("\\d{1,2}:\\d\\d.*"));
        assertTrue(text(activity, R.id.sunset_time).matches("\\d{1,2}:\\d\\d.*"));

        final int[] hours = {R.id.hour1, R.id.hour2, R.id.hour3, R.id.hour4, R.id.hour5, R.id.hour6, R.id.hour7};
        final int[] hourTemperatures = {R.id.hourly_temperature1, R.id.hourly_temperature2, R.id.hourly_temperature3,
                R.id.hourly_temperature4, R.id.hourly_temperature5, R.id.hourly_temperature6, R.id.hourly_temperature7};
        final int[] days = {R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5, R.id.day6, R.id.day7};
        final int[] dayNames = {R.id.daily_day1, R.id.daily_day2, R.id.daily_day3, R.id.daily_day4,
                R.id.daily_day5, R.id.daily_day6, R.id.daily_day7};
        final int[] dayTemperatures = {R.id.daily_temperature1, R.id.daily_temperature2, R.id.daily_temperature3,
                R.id.daily_temperature4, R.id.daily_temperature5, R.id.daily_temperature6, R.id.daily_temperature7};
        // From 23:00 the daily data starts with tomorrow and holds six days, so the seventh slot
        // is hidden.
        final int shownDays = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 ? 6 : 7;
        for (int i = 0; i < 7; i++) {
            assertEquals(View.VISIBLE, activity.findViewById(hours[i]).getVisibility());
            assertEquals(temperatures.get(i), text(activity, hourTemperatures[i]));
            if (i < shownDays) {
                assertEquals(View.VISIBLE, activity.findViewById(days[i]).getVisibility());
                assertFalse(text(activity, dayNames[i]).isEmpty());
                assertTrue(text(activity, dayTemperatures[i]).matches("-?\\d+° / -?\\d+°"));
            } else {
                assertEquals(View.GONE, activity.findViewById(days[i]).getVisibility());
            }
        }
    }

    @Test
    public void theDailyCardShowsEachDayOnceWhenTheDataStartsTomorrow() throws Exception {
        final WeatherDetailsActivity activity = start();
        // Two entries a day from tomorrow's midnight on, as late-evening data with no hours left
        // today gives.
        final Time tomorrow = new Time();
        tomorrow.setToNow();
        // set does not normalise, so monthDay + 1 may pass the end of the month; each copy's
        // normalize below rolls it over.
        tomorrow.set(0, 0, 0, tomorrow.monthDay + 1, tomorrow.month, tomorrow.year);
        final ArrayList<WeatherEntity> entries = new ArrayList<>();
        for (int i = 0; i < 14; i++) {
            final Time from = new Time(tomorrow);
            // Hours 0, 12, ..., 156 cover seven days with two entries each; normalize turns hour
            // 36 into the second day at 12:00.
            from.hour = 12 * i;
            from.normalize(true);
            entries.add(new DailyForecastEntity(null, null, WeatherCondition.Drizzle, null, 10d, null, null,
                    null, null, null, null, null, from, from, null, null, 5d, null, null, null, null, null,
                    null, null));
        }
        final Forecast forecast = new Forecast(entries, "London", "GB", 51.5074, -0.1278, null, null,
                null, null, ForecastType.Daily, new DateTimeHelper(app));
        // The fragment and its card binder are reached by tag and by field name, so the forecast
        // is bound straight into the card without a load.
        final Object fragment = activity.getSupportFragmentManager().findFragmentByTag("WeatherDetailsFragmentTag");
        ((DailyForecastCardBinder) ReflectionHelpers.getField(fragment, "dailyWeatherView")).bindForecast(forecast);

        final int[] dayNames = {R.id.daily_day1, R.id.daily_day2, R.id.daily_day3, R.id.daily_day4,
                R.id.daily_day5, R.id.daily_day6, R.id.daily_day7};
        final Set<String> shown = new HashSet<>();
        for (int dayName : dayNames) {
            shown.add(text(activity, dayName));
        }
        // Seven distinct names mean no day shows twice and none is lost.
        assertEquals(7, shown.size());
    }

    @Test
    public void withoutNetworkTheScreenSaysSoAndRetryLoads() throws Exception {
        final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the first load fails, leaving the snackbar message and an empty
        // temperature.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final WeatherDetailsActivity activity = start();
        assertEquals(app.getString(R.string.error_enable_internet), snackbarText(activity));
        assertEquals("", text(activity, R.id.current_temperature));

        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The snackbar's action retries the load now that Wi-Fi is connected.
        activity.findViewById(R.id.snackbar_action).performClick();
        waitForLoad(activity);
        assertEquals(standInTemperatures().get(0), text(activity, R.id.current_temperature));

        // A tap on the current weather card refreshes too.
        activity.findViewById(R.id.refresh_layout).performClick();
        // Refreshing is checked before waiting, so the tap itself must start the refresh.
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.swipe)).isRefreshing());
        waitForLoad(activity);
        assertEquals(standInTemperatures().get(0), text(activity, R.id.current_temperature));
    }

    @Test
    public void withLocationOffTheDialogLeadsToTheSettingsAndBack() throws Exception {
        shadowOf(locationManager).setLocationEnabled(false);
        final WeatherDetailsActivity activity = start();
        // The dialog is found by the tag the activity shows it under.
        final DialogFragment dialog = (DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("AppEnableLocationAccessDialogTag");
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.enable_location_button).performClick();
        final Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(locationManager).setLocationEnabled(true);
        // The result code is cancelled, so recovery has to come from checking location again, not
        // from the code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Main looper time lets work posted on the result run before the refresh is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForLoad(activity);
        assertEquals(standInTemperatures().get(0), text(activity, R.id.current_temperature));
    }

    @Test
    public void forANonBuyerAnAdThatFailsToLoadHidesItsCard() throws Exception {
        // The controller stops after start, so the card can be made visible once its layout exists
        // and before the later lifecycle steps run.
        final ActivityController<WeatherDetailsActivity> controller =
                Robolectric.buildActivity(WeatherDetailsActivity.class).create().start();
        // Shown as by an earlier ad; the stand-in Audience Network ends every load in an error.
        final View adCard = controller.get().findViewById(R.id.native_ad_layout);
        adCard.setVisibility(View.VISIBLE);
        // Finishes the lifecycle steps that setup would have run.
        controller.postCreate(null).resume().visible();
        waitForLoad(controller.get());

        // The weather loaded, so it is the ad's error that hid the card.
        assertEquals(standInTemperatures().get(0), text(controller.get(), R.id.current_temperature));
        assertEquals(View.GONE, adCard.getVisibility());
    }

    @Test
    public void anAdLoaderThatNeverStartedIsResetCleanly() {
        // As the loader manager resets it when the screen closes before the loader was started.
        new NativeAdLoader(app, "YOUR_FACEBOOK_PLACEMENT_ID", 60).reset();
    }

    @Test
    public void aScreenStartedFromAWidgetKeepsItsWidgetWhenRecreated() throws Exception {
        // The extras mark the screen as opened from widget 7.
        final Intent fromWidget = new Intent(app, WeatherDetailsActivity.class)
                .putExtra("widgetId", 7).putExtra("StartedFromWidget", true);
        final ActivityController<WeatherDetailsActivity> controller =
                Robolectric.buildActivity(WeatherDetailsActivity.class, fromWidget).setup();
        waitForLoad(controller.get());
        // Recreation must keep the widget the screen belongs to.
        controller.recreate();
        waitForLoad(controller.get());

        shadowOf(controller.get()).clickMenuItem(R.id.menu_settings);
        final Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        // The settings screen is told to update widget 7 rather than open for the app.
        assertEquals(7, settings.getIntExtra("widgetId", 0));
        assertTrue(settings.getBooleanExtra("updateWidgetSettings", false));
    }

    @Test
    public void eachDrawerItemStartsWhatItNames() throws Exception {
        final WeatherDetailsActivity activity = start();
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        final NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);

        // The order here is the order of started below: index 0 is settings and index 6 is share.
        final int[] items = {R.id.menu_settings, R.id.menu_search_location, R.id.menu_widget_tutorial,
                R.id.menu_super_jump, R.id.menu_like, R.id.menu_contact_us, R.id.menu_share};
        final List<Intent> started = new ArrayList<>();
        for (int item : items) {
            // The toolbar's home button opens the drawer; a pick runs once the drawer has closed.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            settle(drawer);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            navigation.getMenu().performIdentifierAction(item, 0);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            // The intent read here is the one the pick started.
            started.add(shadowOf(activity).getNextStartedActivity());
        }

        final Intent settings = started.get(0);
        assertEquals(TodayWeatherWidgetConfigurationActivity.class.getName(), settings.getComponent().getClassName());
        // Opened from the app, the settings screen must not update a widget.
        assertTrue(settings.getBooleanExtra("StartedFromApplication", false));
        assertFalse(settings.getBooleanExtra("updateWidgetSettings", true));
        assertEquals(SearchLocationsActivity.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(TutorialActivity.class.getName(), started.get(2).getComponent().getClassName());
        assertEquals("market://details?id=com.example.arcade", started.get(3).getDataString());
        assertEquals("http://facebook.com/examplepage", started.get(4).getDataString());

        // The mail intent is wrapped in a chooser and read back through EXTRA_INTENT.
        final Intent mail = started.get(5).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals(app.getString(R.string.contact_us_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertEquals("com.facebook.FacebookActivity", started.get(6).getComponent().getClassName());

        // When the Facebook dialog cannot be shown, the app is shared as plain text.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // The plain-text share is also wrapped in a chooser.
        final Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixmevex.animatedwidgets",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
