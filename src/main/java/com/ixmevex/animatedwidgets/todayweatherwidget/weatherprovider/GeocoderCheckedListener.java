/*
 * Writes the geocoder check box state into the fragment's settingsAggregate and enables or
 * disables the featured-name check box to match. It then flags the configuration as changed so the
 * widget reloads on pause.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.widget.CompoundButton;

/**
 * Stores whether the Google geocoder is used and updates the views that depend on it.
 */
/*package*/final class GeocoderCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final WeatherProviderFragment fragment;

    GeocoderCheckedListener(final WeatherProviderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        this.fragment.settingsAggregate.setUseGoogleGeocoder(isChecked);
        this.fragment.updateGeocoderDependentUi(isChecked);
        this.fragment.setConfigChanged();
    }
}
