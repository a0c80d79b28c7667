/*
 * Each constant pairs a spinner position with one CacheDuration. toCacheDuration goes from
 * position to constant to duration, and toSpinnerIndex(CacheDuration) followed by toValue goes
 * back. For example, position 1 maps to OneHour, and OneHour maps back to 1.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import com.ixmevex.animatedwidgets.model.entities.CacheDuration;

/**
 * Converts between a {@link CacheDuration} and its position in the cache duration spinner.
 * The positions must match the order of the cache durations string array.
 */
enum CacheDurationSpinnerIndex {
    FIFTEEN_MINUTES(0),
    ONE_HOUR(1),
    MANUAL(2);

    /**
     * Set once by the constructor and never changed, though not declared final.
     */
    private int position;

    CacheDurationSpinnerIndex(int position) {
        this.position = position;
    }

    /**
     * Converts from the spinner position to the cache duration
     * @param spinnerPosition the spinner position
     * @return the cache duration
     */
    static CacheDuration toCacheDuration(final int spinnerPosition) {
        CacheDuration cacheDuration;
        // An unknown position already throws inside toSpinnerIndex with its own message, so this
        // default throw is reached only for a constant without a case here.
        switch (toSpinnerIndex(spinnerPosition)) {
            case FIFTEEN_MINUTES:
                cacheDuration = CacheDuration.FifteenMinutes;
                break;
            case ONE_HOUR:
                cacheDuration = CacheDuration.OneHour;
                break;
            case MANUAL:
                cacheDuration = CacheDuration.Manual;
                break;
            default:
                throw new IllegalArgumentException("The cache duration position is invalid: " + spinnerPosition);
        }
        return cacheDuration;
    }

    /**
     * Converts from the spinner position to the spinner index
     * @param spinnerPosition the spinner position
     * @return the spinner index
     */
    static CacheDurationSpinnerIndex toSpinnerIndex(final int spinnerPosition) {
        // A linear scan over the three constants; if two constants had the same position, the
        // first one would win.
        for (CacheDurationSpinnerIndex index : values()) {
            if (index.position == spinnerPosition)
                return index;
        }
        throw new IllegalArgumentException("Invalid cache duration position.");
    }

    /**
     * Converts the cache duration to spinner index
     * @param cacheDuration the cache duration
     * @return the spinner index
     */
    static CacheDurationSpinnerIndex toSpinnerIndex(final CacheDuration cacheDuration) {
        CacheDurationSpinnerIndex index;
        // A null duration throws NullPointerException from the switch, and the default branch
        // covers any CacheDuration constant other than the three listed.
        switch (cacheDuration) {
            case FifteenMinutes:
                index = FIFTEEN_MINUTES;
                break;
            case OneHour:
                index = ONE_HOUR;
                break;
            case Manual:
                index = MANUAL;
                break;
            default:
                throw new IllegalArgumentException("The cache duration is invalid: " + cacheDuration);
        }
        return index;
    }

    /**
     * Returns the spinner index
     * @return the position of the cache duration in the spinner.
     */
    int toValue() {
        return this.position;
    }
}
