package com.ixmevex.animatedwidgets.activities.common;

/**
 * Defines the Intent key for the different intent used in the widget
 */
public enum IntentKey {
    /**
     * Senders and receivers of an extra must use the same string, so changing a value changes the
     * key for both sides.
     */
    CHOOSE_LOCATION_INTENT("ChoseLocationPendingIntent"),
    LOCATION_ENTITY("LocationEntity");

    private final String key;

    private IntentKey(final String key) {
        this.key = key;
    }

    /**
     * Returns the intent key.
     *
     * @return the key string of this value.
     */
    public final String toValue() {
        return key;
    }
}
