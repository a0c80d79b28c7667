package com.ixmevex.animatedwidgets.util.analytics;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Exposes the tracker implementation that we want to use in the project.
 */
public final class TrackerHolder {

    /**
     * Created lazily on the first request and shared by both getters; every read and write happens
     * under lock.
     */
    private static AppTracker tracker;

    private static final Object lock = new Object();

    /**
     * Gets the application tracker.
     * If the underlying tracker cannot be created, the failure is swallowed and
     * tracking calls have no effect.
     *
     * @param context The context of the application.
     * @return a singleton application tracker.
     */
    public static AppTracker getSafeAppTracker(Context context) {
        synchronized (lock) {
            if (tracker == null) {
                tracker = new SafeTracker(context, "UA-00000000-0");
            }
            return tracker;
        }
    }

    /**
     * Gets the application tracker.
     * If no tracker exists yet and the fragment is not attached to an activity, null is returned.
     * If the underlying tracker cannot be created, the failure is swallowed and
     * tracking calls have no effect.
     *
     * @param fragment The fragment.
     * @return a singleton application tracker.
     */
    public static AppTracker getSafeAppTracker(Fragment fragment) {
        synchronized (lock) {
            // Without an attached activity there is no context to build from, so null is returned
            // and a later call can still create the tracker.
            if (tracker == null && fragment.getActivity() != null) {
                // The application context is used so the shared tracker does not keep the activity
                // alive.
                tracker = new SafeTracker(fragment.getActivity().getApplicationContext(), "UA-00000000-0");
            }
            return tracker;
        }
    }
}
