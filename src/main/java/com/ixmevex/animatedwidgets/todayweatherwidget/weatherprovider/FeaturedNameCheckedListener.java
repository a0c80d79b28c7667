/*
 * Writes the state of the featured-name check box into the fragment's shared settingsAggregate. It
 * then flags the fragment's configuration as changed, so the widget reloads when the fragment
 * pauses.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.widget.CompoundButton;

/**
 * Stores whether the location is shown by its featured name.
 */
/*package*/final class FeaturedNameCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final WeatherProviderFragment fragment;

    FeaturedNameCheckedListener(final WeatherProviderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        this.fragment.settingsAggregate.setShowLocationFeaturedName(isChecked);
        // This runs after the setting is stored, so the host activity refreshes from the updated
        // aggregate.
        this.fragment.setConfigChanged();
    }
}
