// Stand-in for the Google Analytics tracker (its package is not served): records the hits it is given instead of sending them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private String screenName;

    Tracker(final String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(final String screenName) {
        this.screenName = screenName;
    }

    /**
     * Stores the hit with &tid and &cd added and sends nothing, unlike the library.
     */
    public void send(final Map<String, String> params) {
        final Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hits.add(hit);
    }
}
