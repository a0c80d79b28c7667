/*
 * Enum of in-app product ids; getValue returns the store string each constant was built with.
 */
package com.ixmevex.animatedwidgets.common;

/**
 * The store product ids of the app's in-app items.
 */
public enum Sku {
    SKU_ENABLE_ANIMATIONS("enable_animations");

    private final String value;

    Sku(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
