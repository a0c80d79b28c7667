/*
 * Gets the last known location for one widget from the best enabled low-power, coarse provider.
 * When that fix is missing or older than 1,801,800 ms (just over 30 minutes), it also asks for a
 * single update, which is sent as a PendingIntent to TodayWeatherWidgetService and tagged with the
 * widget id. A stale fix is still returned at once. Only a missing fix throws, after the update
 * has been requested.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.exception.LocationAcquiringException;
import com.ixmevex.animatedwidgets.util.exception.LocationDisabledException;

public final class WidgetLocationClient implements LocationClient {
    /**
     * Built once and shared by all instances: low power, coarse accuracy, and no providers that
     * may cost money.
     */
    private static final Criteria criteria;

    private final Context context;
    private final int widgetId;


    static {
        Criteria localCriteria = new Criteria();
        localCriteria.setPowerRequirement(Criteria.POWER_LOW);
        localCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        localCriteria.setCostAllowed(false);
        criteria = localCriteria;
    }

    /**
     * Initializes a new instance of the {@link WidgetLocationClient} class with the specified context.
     *
     * @param context  The context.
     * @param widgetId The widget id.
     */
    public WidgetLocationClient(int widgetId, Context context) {
        // The context is not validated, unlike in LastKnownLocationClient, so a null here fails
        // only when getLocation runs.
        this.context = context;
        this.widgetId = widgetId;
    }


    @Override
    public final Location getLocation() {
        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(criteria, true);

        // A missing provider and a disabled provider are both reported as location being disabled.
        if ((TextUtils.isEmpty(provider)) || (!locationManager.isProviderEnabled(provider))) {
            throw new LocationDisabledException("No available location provider.");
        }

        // The age check on the next line compares this fix's time with the wall clock in
        // milliseconds.
        Location currentLocation = locationManager.getLastKnownLocation(provider);
        // Request a fresh fix for the widget when the last known location is missing or stale.
        if ((currentLocation == null) || (System.currentTimeMillis() - currentLocation.getTime() >= 1801800L)) {
            // The update arrives at the widget service under the "OnLocationUpdate" action instead
            // of being returned to this caller.
            final Intent intent = new Intent(context, TodayWeatherWidgetService.class);
            intent.setAction("OnLocationUpdate");
            // PendingIntents match on data but not on extras, so a data URI per widget, such as
            // "widget7" for id 7, keeps each widget's request separate.
            intent.setData(Uri.parse("widget" + widgetId));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, so
            // repeated calls for one widget do not pile up intents.
            PendingIntent pendingIntent = PendingIntent.getService(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The request is asynchronous, so its fix is not available to the current call.
            locationManager.requestSingleUpdate(provider, pendingIntent);
        }
        // The throw happens only after the update has been requested, so a later widget refresh
        // can still receive a location.
        if (currentLocation == null) {
            throw new LocationAcquiringException("Cannot find the location");
        }
        return currentLocation;
    }
}
