// Stand-in for the Google Analytics hit builders (its package is not served): builds the hit parameter maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Unlike Google Analytics, this stub lacks the label, value and custom-dimension setters and
     * the HitBuilder base class.
     */
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(final String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(final String action) {
            params.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            final Map<String, String> params = new HashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
