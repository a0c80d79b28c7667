/*
 * Maps the selected spinner position to a CacheDuration. When that differs from the stored one, it
 * writes the value through the fragment's settingsAggregate and marks the configuration changed.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.view.View;
import android.widget.AdapterView;

import com.ixmevex.animatedwidgets.model.entities.CacheDuration;

/**
 * Stores the cache duration chosen in the weather provider's spinner in the application settings.
 */
/*package*/final class CacheDurationSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * The listener reads and writes the fragment's package-visible settingsAggregate directly, so
     * the fragment must set it before the spinner reports a selection.
     */
    private final WeatherProviderFragment fragment;

    CacheDurationSelectedListener(final WeatherProviderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
                               final int position, final long id) {
        // A position outside 0 to 2 throws IllegalArgumentException from
        // CacheDurationSpinnerIndex.
        final CacheDuration cacheDuration = CacheDurationSpinnerIndex.toCacheDuration(position);
        // The spinner also reports the position set while loading; that one changes nothing.
        if (cacheDuration != this.fragment.settingsAggregate.getUserProvidedMinimumMinutesToCacheCurrentWeather()) {
            this.fragment.settingsAggregate.setUserProvidedMinimumMinutesToCacheCurrentWeather(cacheDuration);
            this.fragment.setConfigChanged();
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // Do nothing.
    }
}
