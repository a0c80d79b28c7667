package com.ixmevex.animatedwidgets.activities.common;

/**
 * Request codes used when starting activities for a result.
 */
public enum ActivityRequestCode {
    /**
     * Each code must be unique, because convertToActivityRequestCode returns the first value whose
     * integer matches.
     */
    APP_SEARCH_LOCATION(1),
    APP_PLAY_SERVICES_ERROR_DIALOG(2),
    ENABLE_LOCATION_ACCESS_CODE(3),
    APP_CONFIGURATION(4),
    SEARCH_PLACE(5);


    private final int requestCode;

    /**
     * Maps the integer request code to enumeration value.
     *
     * @param requestCode represents the requestCode of the enum.
     */
    private ActivityRequestCode(final int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Searches values() in order and never returns null. For example, 4 gives APP_CONFIGURATION,
     * while 0 or 6 throws IllegalArgumentException.
     */
    public static ActivityRequestCode convertToActivityRequestCode(final int requestCode) {
        ActivityRequestCode activityRequestCodeConverted = null;
        final ActivityRequestCode[] activityRequestCodes = ActivityRequestCode.values();
        for (final ActivityRequestCode activityRequestCode : activityRequestCodes) {
            if (activityRequestCode.requestCode == requestCode) {
                activityRequestCodeConverted = activityRequestCode;
                break;
            }
        }
        if (activityRequestCodeConverted == null) {
            throw new IllegalArgumentException("The reguest code: "
                    + requestCode + " is illegal");
        }
        return activityRequestCodeConverted;
    }

    /**
     * Returns the integer request code.
     *
     * @return the request code of this value.
     */
    public final int toValue() {
        return requestCode;
    }
}
