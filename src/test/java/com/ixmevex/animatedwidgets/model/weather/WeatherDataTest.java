/*
 * Drives the app's weather, place and geocoding code end to end through its factories, against the
 * server WeatherStandInServer.start runs, which reads the data files each test writes to a
 * temporary directory. setUp points the server at that directory through the standin.data property
 * and clears the World Weather Online cache; tearDown removes the properties again. place() and
 * setDeviceAt() give each test a new named place and put the device there, and assertWeatherOf
 * recomputes expected values from the same temperature formula the files were written with. The
 * standin.unavailable property makes the server fail one host, which drives the fallback and cache
 * tests.
 */
package com.ixmevex.animatedwidgets.model.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.ixmevex.animatedwidgets.WeatherStandInServer;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.HourlyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.LocationEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepository;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepositoryFactory;
import com.ixmevex.animatedwidgets.model.forecast.DailyForecastFactory;
import com.ixmevex.animatedwidgets.model.forecast.ForecastCache;
import com.ixmevex.animatedwidgets.model.forecast.HourlyForecastFactory;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.model.weather.support.LocationResolver;
import com.ixmevex.animatedwidgets.model.errors.ModelException;
import com.ixmevex.animatedwidgets.model.weather.worldweatheronline.WwoWeatherRepository;
import com.ixmevex.animatedwidgets.util.ContextProvider;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;
import com.ixmevex.animatedwidgets.util.LocationNameFormatter;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.cache.Caches;
import com.ixmevex.animatedwidgets.util.io.InputStreamConverter;
import com.ixmevex.animatedwidgets.util.location.FallbackAddressLookup;
import com.ixmevex.animatedwidgets.util.location.GeocoderLocationService;
import com.ixmevex.animatedwidgets.util.location.OpenWeatherLocationService;
import com.ixmevex.animatedwidgets.util.location.PlaceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/**
 * Weather, places and geocoding through the app's factories against the stand-in server, fed with
 * data files written here: place N has temperature N * 10 + hour / 10 at hour "hour" from now,
 * rain, an 18 km/h wind, 10 km visibility and UV index 2.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {
    /** Place names stay unique across the tests, as the app's in-memory caches outlive a test. */
    private static int places;
    /**
     * Robolectric's application, taken again in every setUp.
     */
    private Context context;
    /**
     * A new temporary directory per test holding places.csv and one PlaceN.csv per place.
     */
    private File data;

    @Before
    public void setUp() throws IOException {
        WeatherStandInServer.start();
        // the framework's clock (Time.setToNow) at the real time, as the start sets it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        context = RuntimeEnvironment.getApplication();
        // no geocoder backend on the device: the OpenWeatherMap lookup names and finds places
        ShadowGeocoder.setIsPresent(false);
        // This repository's cache outlives a test; clearing it before and after keeps one test's
        // answers from serving another.
        WwoWeatherRepository.resetCache();
        data = Files.createTempDirectory("weather").toFile();
        // The server looks here for the data files; tearDown clears it together with
        // standin.unavailable, which some tests set.
        System.setProperty("standin.data", data.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.data");
        System.clearProperty("standin.unavailable");
        WwoWeatherRepository.resetCache();
    }

    /** Adds a place to the data files and returns its number. */
    private int place() throws IOException {
        // The static counter never goes back, so each call gives a number unused in this run, even
        // across tests, and so a name no cache has seen.
        int number = ++places;
        // Opened in append mode, so places.csv gains one row per place: name, code, country,
        // latitude N.5 and longitude N.25; for place 3 the row is Place3,C3,Country 3,3.5,3.25.
        try (FileWriter writer = new FileWriter(new File(data, "places.csv"), true)) {
            writer.write("Place" + number + ",C" + number + ",Country " + number + "," + number + ".5," + number + ".25\n");
        }
        // One file per place, written fresh: a header row, then one row per hour counted from now.
        try (FileWriter writer = new FileWriter(new File(data, "Place" + number + ".csv"))) {
            writer.write("hour,condition,temp_c,feels_like_c,humidity_pct,pressure_hpa,precip_mm,wind_kmph,wind_deg,cloud_pct,visibility_km,uv_index\n");
            // 8 * 24 = 192 hours, enough for the six or seven days assertWeatherOf requires.
            for (int hour = 0; hour < 8 * 24; hour++) {
                // Every hour has the same rain, wind, pressure, visibility and UV index; only
                // temp_c changes, so a temperature read back shows which place and hour it came
                // from.
                writer.write(hour + ",rain," + temperature(number, hour) + ",5,80,1010,1.5,18,270,90,10,2\n");
            }
        }
        return number;
    }

    private static double temperature(int place, int hour) {
        // Divides by 10.0, not 10, so the hour shows as a fraction: place 3 at hour 25 gives 30 +
        // 2.5 = 32.5.
        return place * 10 + hour / 10.0;
    }

    private void setDeviceAt(int place) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // The same latitude and longitude as the place's row in places.csv, so reverse geocoding
        // of the device position can find that row.
        location.setLatitude(place + 0.5);
        location.setLongitude(place + 0.25);
        location.setTime(System.currentTimeMillis());
        // Both network and GPS are enabled and given the same last known location, so whichever
        // provider the app asks answers with the place.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    /**
     * Checks the current, hourly and daily weather against place's file; the description of its
     * "rain" tells the server that answered: "Moderate rain" from World Weather Online, "Light rain"
     * from met.no.
     */
    private static void assertWeatherOf(int place, String description, CurrentWeather now, ForecastCache hourly,
                                        ForecastCache daily) {
        // The name must come from places.csv, which shows the device position or the widget's name
        // was resolved to the right row.
        assertEquals("Place" + place, now.getLocation());
        assertEquals(description, now.getWeatherDescription());
        assertTrue(now.getSunrise() < now.getSunset());
        // Hour 0 of the file is the current hour, so the current temperature is exactly place *
        // 10; for place 2 that is 20.0.
        assertEquals(temperature(place, 0), now.getTemperature(), 0.01);
        // The first hourly entry is expected to be the current hour, hour 0.
        WeatherEntity hour = hourly.getForecastData(false).getForecastData().get(0);
        assertEquals(temperature(place, 0), ((HourlyForecastEntity) hour).getTemperatureValue(), 0.01);
        assertEquals(description, hour.getWeatherDescription());
        // 18 km/h divided by 3.6 is 5.0 m/s; the 0.05 tolerance leaves room for rounding along the
        // way.
        assertEquals(18 / 3.6, hour.getWindSpeed(), 0.05); // m/s from the file's 18 km/h
        List<WeatherEntity> days = daily.getForecastData(false).getForecastData();
        // from 23:00 no hours of today are left to summarise, and the days start with tomorrow
        int tomorrow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 ? 0 : 1;
        // Six days counted from tomorrow's index: at least seven entries while today still has
        // hours, six from 23:00.
        assertTrue(days.size() >= 6 + tomorrow);
        for (int day = 1; day < days.size(); day++) {
            // Each day must end before the next begins, so no day is listed twice and none
            // overlap.
            assertTrue(days.get(day - 1).getTo().before(days.get(day).getFrom())); // each day once
        }
        assertEquals(description, days.get(tomorrow).getWeatherDescription());
        // tomorrow's maximum is that of its last hour, 23:00
        Calendar lastHourOfTomorrow = Calendar.getInstance();
        lastHourOfTomorrow.add(Calendar.DAY_OF_YEAR, 1);
        lastHourOfTomorrow.set(Calendar.HOUR_OF_DAY, 23);
        lastHourOfTomorrow.set(Calendar.MINUTE, 0);
        lastHourOfTomorrow.set(Calendar.SECOND, 0);
        lastHourOfTomorrow.set(Calendar.MILLISECOND, 0);
        // Integer division drops the minutes, leaving the start of the current hour, which is hour
        // 0 of the data.
        long currentHour = System.currentTimeMillis() / 3600000L * 3600000L;
        // Whole hours from the current hour to 23:00 tomorrow: from 14:00 that is 10 hours to
        // midnight plus 23, so 33.
        int lastHour = (int) ((lastHourOfTomorrow.getTimeInMillis() - currentHour) / 3600000L);
        // Temperatures rise with every hour, so the day's maximum is its last hour's value; with
        // 33 hours and place 2 that is 20 + 3.3 = 23.3.
        assertEquals(temperature(place, lastHour), days.get(tomorrow).getMaxTemperature(), 0.01);
    }

    @Test
    public void appAndWidgetGetTheWeatherOfTheirPlaceFromEachProvider() throws IOException {
        // Increased before each use, so the three rounds' widgets get new ids 2, 3 and 4.
        int widgetId = 1;
        // The same steps run for three providers; each round takes two new places, so nothing
        // cached in an earlier round can match.
        for (WeatherProvider provider : new WeatherProvider[]{WeatherProvider.WWO, WeatherProvider.YRNO,
                WeatherProvider.OPEN_WEATHER}) {
            // the app follows the device, named by reverse geocoding
            int appPlace = place();
            setDeviceAt(appPlace);
            // The provider goes into the application settings before the repositories are made, so
            // the factories pick it up.
            SettingsAggregateFactory.create(context).setWeatherProvider(provider);
            // Each service words the file's rain differently, which is how the assertions tell
            // which one answered.
            String description = provider == WeatherProvider.WWO ? "Moderate rain" : "Light rain";
            CurrentWeather now = CurrentConditionsRepositoryFactory.create(context).getTodayWeatherData();
            assertWeatherOf(appPlace, description, now,
                    HourlyForecastFactory.createForApplication(context), DailyForecastFactory.createForApplication(context));
            // Visibility and UV index are checked only on this path, against the file's 10 and 2.
            if (provider == WeatherProvider.WWO) {
                // the details panel's visibility (km) and the day's UV index
                assertEquals(Integer.valueOf(10), now.getVisibility());
                assertEquals(Integer.valueOf(2), now.getUvIndex());
            }

            // a widget shows a place chosen by name, found by forward geocoding
            int widgetPlace = place();
            // A new widget id, so these settings start from the application's and are then
            // overridden below.
            WidgetSettings widget = WidgetSettingsFactory.create(context, ++widgetId);
            widget.setWeatherProvider(provider);
            // Only name and country are given; latitude and longitude stay null for forward
            // geocoding to fill in from places.csv.
            widget.setLocation(new LocationEntity("Place" + widgetPlace, "C" + widgetPlace, null, null, null, null));
            // The overloads taking a widget id read this widget's settings rather than the
            // application's.
            assertWeatherOf(widgetPlace, description, CurrentConditionsRepositoryFactory.create(context, widgetId).getTodayWeatherData(),
                    HourlyForecastFactory.createForWidget(context, widgetId), DailyForecastFactory.createForWidget(context, widgetId));
        }
    }

    @Test
    public void demoProviderGivesTheSampleWeatherAndNoForecasts() {
        SettingsAggregateFactory.create(context).setWeatherProvider(WeatherProvider.DEMO);
        setDeviceAt(1);
        // The expected value comes from the demo provider itself; this test never writes a place
        // file.
        assertEquals(21.3, CurrentConditionsRepositoryFactory.create(context).getTodayWeatherData().getTemperature(), 0.01);
        // Making an hourly forecast for the demo provider must throw IllegalArgumentException at
        // creation, before any data is asked for.
        try {
            HourlyForecastFactory.createForApplication(context);
            fail();
        } catch (IllegalArgumentException expected) {
            // forecasts are not offered for the demo provider
        }
    }

    @Test
    public void worldWeatherOnlineFallsBackToYrNoOnAnHttpError() throws IOException {
        int place = place();
        setDeviceAt(place);
        // The server fails every request to this host, so each World Weather Online call meets an
        // HTTP error and the expected Light rain can only come from met.no.
        System.setProperty("standin.unavailable", "api.worldweatheronline.com");
        assertWeatherOf(place, "Light rain", CurrentConditionsRepositoryFactory.create(context).getTodayWeatherData(),
                HourlyForecastFactory.createForApplication(context), DailyForecastFactory.createForApplication(context));
    }

    @Test
    public void cachesServeASecondCall() throws IOException {
        int place = place();
        setDeviceAt(place);
        SettingsAggregateFactory.create(context).setWeatherProvider(WeatherProvider.YRNO);
        CurrentConditionsRepository current = CurrentConditionsRepositoryFactory.create(context);
        ForecastCache hourly = HourlyForecastFactory.createForApplication(context);
        // Before any fetch in this test the last-known weather is null.
        assertNull(current.getLastKnownCurrentWeatherData());
        current.getTodayWeatherData();
        // These two calls fill the caches while the met.no host still answers.
        hourly.getForecastData(false);

        // the forecast server is down; places are still named by the OpenWeatherMap server
        System.setProperty("standin.unavailable", "api.met.no");
        // The last-known values come back for the new place without contacting met.no.
        assertEquals(temperature(place, 0), current.getLastKnownCurrentWeatherData().getTemperature(), 0.01);
        assertEquals(temperature(place, 0), ((HourlyForecastEntity) hourly.getLastKnownForecastData()
                .getForecastData().get(0)).getTemperatureValue(), 0.01);
        // getTodayWeatherData still succeeds with met.no failing, so it is served from what the
        // first call stored.
        assertEquals(temperature(place, 0), current.getTodayWeatherData().getTemperature(), 0.01);
        // A new forecast object from the factory still returns this place's data, so the stored
        // forecast is not held only by the instance made above.
        assertEquals("Place" + place, HourlyForecastFactory.createForApplication(context).getForecastData(false).getLocation());
    }

    @Test
    public void anUnknownPlaceIsNeitherGeocodedNorSuggested() throws IOException {
        place();
        // Built by hand: the platform geocoder is absent since setUp, so the fallback lookup goes
        // on to the OpenWeatherMap service.
        LocationResolver resolver = new LocationResolver(new FallbackAddressLookup(
                new GeocoderLocationService(context, new LocationNameFormatter(SettingsAggregateFactory.create(context))),
                new OpenWeatherLocationService(new HttpHelper(new ContextProvider(context)), new LocaleHelper())), context);

        // Nowhere has no row in places.csv, so resolving gives null rather than a half-filled
        // entity.
        assertNull(resolver.getLocationEntityWithAllFieldsFilled(new LocationEntity("Nowhere", "XX", null, null, null, null)));
        // A search that matches nothing returns an empty list, not null.
        assertTrue(PlaceFactory.create(context).getLocations("Atlantis").isEmpty());
    }

    @Test
    public void aMalformedSunriseOrForecastResponseIsNotKeptAndTheNextCallDownloadsAgain() throws IOException {
        int place = place();
        HttpHelper http = new HttpHelper(new ContextProvider(context));
        DateTimeHelper dates = new DateTimeHelper(context);
        // Made directly instead of through the factories, so the calls below reach the sunrise and
        // met.no code with the app's shared caches.
        SunInfoRepository sunInfo = new SunInfoRepository(http, dates, Caches.getSharedPreferencesCache(context),
                Caches.getTimeBasedCache(), InputStreamConverter.getInputStreamConverter(), TrackerHolder.getSafeAppTracker(context));
        YrNoWeatherProvider yrNo = new YrNoWeatherProvider(http, dates, context, Caches.getSharedPreferencesCache(context),
                Caches.getTimeBasedCache(), InputStreamConverter.getInputStreamConverter(), TrackerHolder.getSafeAppTracker(context));

        // once, every request gets a page that is no xml of theirs
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and an HTML body, so the failure has to come from
        // parsing the body, not from the HTTP status.
        errorPage.createContext("/", exchange -> {
            byte[] body = "<html>Try again later</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        // Sends requests through this server as an HTTP proxy; binding to port 0 let the system
        // choose the port read here.
        System.setProperty("http.proxyPort", String.valueOf(errorPage.getAddress().getPort()));
        try {
            // Must throw ModelException; the calls after the finally block then show the bad page
            // was not kept.
            sunInfo.getTodaySunInfo(place + 0.5, place + 0.25, "Place" + place, "C" + place);
            fail();
        } catch (ModelException expected) {
            // the page is no sunrise data
        }
        try {
            yrNo.getHourlyForecastConditions(place + 0.5, place + 0.25, null, "Place" + place, "C" + place);
            fail();
        } catch (ModelException expected) {
            // the page is no forecast
        } finally {
            // Runs even when an assertion above fails, stopping the error page and starting
            // WeatherStandInServer again so later requests reach the data files.
            errorPage.stop(0);
            WeatherStandInServer.start();
        }

        // Succeeding now shows the earlier failure was not stored: the same request is answered
        // afresh from the data files.
        TimeRange sun = sunInfo.getTodaySunInfo(place + 0.5, place + 0.25, "Place" + place, "C" + place);
        assertTrue(sun.start.toMillis(false) < sun.end.toMillis(false));
        assertEquals(temperature(place, 0), yrNo.getHourlyForecastConditions(place + 0.5, place + 0.25, null,
                "Place" + place, "C" + place).get(0).temperature, 0.01);
    }
}
