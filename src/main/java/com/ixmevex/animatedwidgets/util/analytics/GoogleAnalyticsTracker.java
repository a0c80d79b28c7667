package com.ixmevex.animatedwidgets.util.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Implements Google analytics as tracker.
 */
final class GoogleAnalyticsTracker implements AppTracker {

    /**
     * One analytics tracker per instance, built from the tracking code given to the constructor.
     */
    private final Tracker tracker;

    /**
     * Constructor.
     *
     * @param context       The context of the application.
     * @param trackingCode  The tracking code from google analytics.
     */
    GoogleAnalyticsTracker (final Context context, final String trackingCode) {
        // Get tracker.
        tracker = GoogleAnalytics
                .getInstance(context)
                .newTracker(trackingCode);
    }

    /**
     * Sends an action.
     *
     * @param componentName The name of the component.
     * @param actionName    The name of the action.
     * @param trackingCategory The tracking category.
     */
    public final synchronized void sendAction(final String componentName, final String actionName, final String trackingCategory){
        // Set screen name.
        // Where path is a String representing the screen name.
        tracker.setScreenName(componentName);

        // The screen name set just above applies to this event and stays on the tracker for later
        // hits; synchronized keeps two sendAction or sendScreenView calls from interleaving name
        // and hit.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(trackingCategory)
                .setAction(actionName)
                .build());
    }

    @Override
    public final void sendActionService(String componentName, String actionName){
        // Service actions are sent with the "Service" category and UI actions with the "UX"
        // category.
        sendAction(componentName, actionName, TrackingCategory.SERVICE.getValue());
    }

    @Override
    public final void sendActionUi(String componentName, String actionName){
        sendAction(componentName, actionName, TrackingCategory.UX.getValue());
    }

    @Override
    public final synchronized void sendScreenView(final String screenName) {
        // Set screen name.
        tracker.setScreenName(screenName);
        // The hit carries the screen name set on the previous line.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
