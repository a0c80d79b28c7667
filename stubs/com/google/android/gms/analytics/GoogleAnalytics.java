// Stand-in for Google Analytics (play-services-analytics needs play-services-analytics-impl, which is not served): hands out recording trackers.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(final Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker records hits; the library's tracker sends them.
     */
    public Tracker newTracker(final String trackingId) {
        return new Tracker(trackingId);
    }
}
