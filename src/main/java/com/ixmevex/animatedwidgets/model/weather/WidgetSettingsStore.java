/*
 * Passes widget settings straight through to the storage class of the same simple name, which is
 * why that class is always written with its full package. Nothing is copied or kept here, so each
 * get calls the storage again.
 */
package com.ixmevex.animatedwidgets.model.weather;

import com.ixmevex.animatedwidgets.model.entities.WidgetSettings;

/**
 * The settings of each widget, kept by storage.WidgetSettingsStore.
 */
public final class WidgetSettingsStore {

    private final com.ixmevex.animatedwidgets.storage.WidgetSettingsStore storage;

    public WidgetSettingsStore(final com.ixmevex.animatedwidgets.storage.WidgetSettingsStore storage) {
        this.storage = storage;
    }

    public WidgetSettings getTodayWeatherWidgetSettings(final int widgetId) {
        return this.storage.getSettings(widgetId);
    }

    public void setTodayWeatherWidgetSettings(final WidgetSettings widgetSettings) {
        this.storage.saveSettings(widgetSettings);
    }
}
