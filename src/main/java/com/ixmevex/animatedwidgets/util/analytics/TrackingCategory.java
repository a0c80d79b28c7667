/*
 * Names the two categories whose string values label action hits sent to analytics.
 */
package com.ixmevex.animatedwidgets.util.analytics;

public enum TrackingCategory {
    UX("UX"),
    SERVICE ("Service");

    private final String value;

    TrackingCategory(String value){
        this.value = value;
    }

    public final String getValue(){
        return value;
    }
}
