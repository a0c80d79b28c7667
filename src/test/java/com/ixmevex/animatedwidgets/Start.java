package com.ixmevex.animatedwidgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The program's start under Robolectric (the host): starts the stand-in server, gives the device a
 * location, launches an activity (the launcher by default) or places a widget of a provider
 * (-Dentry=full class name), waits for its background work, writes target/start.png and prints the
 * screen's text. Run: mvn -q test -Dtest=Start [-Dentry=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * One controller per service class, so each service is created once and later intents reach it
     * through startCommand, as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        WeatherStandInServer.start();
        // The host's geocoder has no data behind it: the app's own fallback (OpenWeatherMap) names places.
        ShadowGeocoder.setIsPresent(false);
        // Moves the host's clock to the real time, so times derived from it agree with the
        // location's time stamp.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        final Application app = RuntimeEnvironment.getApplication();
        final LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // The lat and lon properties override the fix; the defaults match the coordinates
        // WeatherDetailsActivityTest uses.
        location.setLatitude(Double.parseDouble(System.getProperty("lat", "51.5074")));
        location.setLongitude(Double.parseDouble(System.getProperty("lon", "-0.1278")));
        location.setTime(System.currentTimeMillis());
        // Both providers are on and report the same fix, so the result does not depend on which
        // one the app asks.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, location);
        }

        final Class<?> entry = Class.forName(System.getProperty("entry",
                "com.ixmevex.animatedwidgets.activities.app.details.WeatherDetailsActivity"));
        final View screen;
        if (AppWidgetProvider.class.isAssignableFrom(entry)) {
            final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            // The provider's appwidget XML names its first layout, as a launcher reads it.
            final XmlResourceParser info = app.getPackageManager().getReceiverInfo(new ComponentName(app, entry),
                    PackageManager.GET_META_DATA).loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Skips the prolog to the root element, whose attributes are then read.
            while (info.next() != XmlResourceParser.START_TAG) {
            }
            // initialLayout falls back to 0 when the attribute is absent.
            final int widgetId = widgets.createWidget(entry.asSubclass(AppWidgetProvider.class),
                    info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
            waitForWork(app);
            screen = widgets.getViewFor(widgetId);
        } else {
            final Activity activity = Robolectric.buildActivity(entry.asSubclass(Activity.class)).setup().get();
            waitForWork(app);
            screen = activity.getWindow().getDecorView();
        }
        // A widget's view has no window, so nothing has laid it out; it is measured at 1080 pixels
        // wide and at most 1920 high.
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        }
        // The height is at least 1 because a bitmap cannot be zero pixels high.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        final File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        printText(screen);
    }

    /** Hands the service intents the app sends to the app's own service and runs the main looper
     * for a few seconds (-Dwait), while the background threads do their work. */
    private void waitForWork(Application app) throws Exception {
        // Each round covers 250 ms, so the default of 10 seconds gives 40 rounds.
        final long rounds = Long.getLong("wait", 10) * 4;
        for (int round = 0; round < rounds; round++) {
            // The real sleep lets the app's own threads run; idleFor then runs what they posted to
            // the main looper and advances its clock.
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // Drains every intent started this round; the round number serves as the start id.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                final String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                }
                services.get(name).withIntent(intent).startCommand(0, round);
            }
        }
    }

    private static void printText(View view) {
        // A hidden view is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
