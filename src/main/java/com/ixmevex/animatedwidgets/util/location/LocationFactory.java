/*
 * Builds LocationResolver instances that pair a platform-based primary client with the Google Play
 * services client. Each builder gives the resolver a fresh GoogleLocationProvider. The two
 * builders differ only in the primary client, a per-widget client or an app-wide last-known
 * client.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;

import com.ixmevex.animatedwidgets.util.Validators.Validation;

public final class LocationFactory {

    /**
     * The widget client is the primary here, so a missing or stale fix also asks for an update
     * that is sent to that widget's service.
     */
    public static LocationResolver create(int widgetId, Context context) {
        LocationClient widgetLocationClient = new WidgetLocationClient(widgetId, context);
        GoogleLocationProvider provider = new GoogleLocationProvider(context);
        GoogleLocationClient googlePlayClient = new GoogleLocationClient(provider);
        return new LocationResolver(context, widgetLocationClient, googlePlayClient);
    }

    /**
     * For the app the primary is LastKnownLocationClient, which never requests updates. The Google
     * client is tried first.
     */
    public static LocationResolver createApplicationLocation(Context context) {
        // The context is validated here, unlike in create, which passes it through without a
        // check.
        Validation.validateNotNull(context);
        LocationClient androidClient = new LastKnownLocationClient(context);
        GoogleLocationProvider provider = new GoogleLocationProvider(context);
        GoogleLocationClient googlePlayClient = new GoogleLocationClient(provider);
        return new LocationResolver(context, androidClient, googlePlayClient);
    }
}
