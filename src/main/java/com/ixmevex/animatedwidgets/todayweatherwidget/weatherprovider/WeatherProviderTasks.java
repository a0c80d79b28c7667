/*
 * Background work for WeatherProviderFragment. SetWeatherProviderTask stores the chosen provider
 * in one or two WeatherSettings on an AsyncTask worker thread, then has the fragment redraw for
 * that provider. LoadSettingsTask reads the cache duration and the featured-name and geocoder
 * flags from a SettingsAggregate and packs them in a SettingsHolder. On success it pushes those
 * values into the fragment's spinner and checkboxes before attaching their listeners. Both tasks
 * use package-visible fragment fields and methods directly.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.model.entities.CacheDuration;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.WeatherSettings;
import com.ixmevex.animatedwidgets.util.async.BackgroundTask;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.lang.ref.WeakReference;

final class WeatherProviderTasks {

    static final class SetWeatherProviderTask extends AsyncTask<Void, Void, Void> {

        private final WeatherProvider weatherProvider;
        protected final WeatherSettings primarySettings;
        private final WeatherProviderFragment fragment;
        /**
         * Null only with the three-argument constructor, since the four-argument one validates it,
         * so the null check in doInBackground separates the two forms.
         */
        protected final WeatherSettings secondarySettings;

        /**
         * Constructor.
         *
         * @param weatherProvider         The weather provider.
         * @param weatherProviderFragment The weather provider fragment.
         * @param primarySettings         The weather settings.
         */
        public SetWeatherProviderTask(
                final WeatherProvider weatherProvider,
                final WeatherProviderFragment weatherProviderFragment,
                final WeatherSettings primarySettings) {

            this.primarySettings = primarySettings;
            this.weatherProvider = weatherProvider;
            this.fragment = weatherProviderFragment;
            this.secondarySettings = null;
        }

        /**
         * Constructor.
         *
         * @param weatherProvider         The weather provider.
         * @param weatherProviderFragment The weather provider fragment.
         * @param primarySettings         The weather settings.
         * @param secondarySettings       Additional weather settings that also get the provider.
         */
        public SetWeatherProviderTask(
                final WeatherProvider weatherProvider,
                final WeatherProviderFragment weatherProviderFragment,
                final WeatherSettings primarySettings,
                final WeatherSettings secondarySettings) {

            Validation.validateNotNull(secondarySettings);

            this.primarySettings = primarySettings;
            this.weatherProvider = weatherProvider;
            this.fragment = weatherProviderFragment;
            this.secondarySettings = secondarySettings;
        }

        @Override
        protected final Void doInBackground(final Void[] params) {
            // Runs on the worker thread; the primary settings get the provider first, then the
            // optional secondary ones.
            this.primarySettings.setWeatherProvider(this.weatherProvider);
            if (this.secondarySettings != null) {
                this.secondarySettings.setWeatherProvider(this.weatherProvider);
            }

            return null;
        }

        @Override
        protected final void onPostExecute(final Void param) {
            // onPostExecute runs on the UI thread after the writes above have finished, so the
            // fragment redraws only once the provider is stored.
            this.fragment.updateWeatherProviderUiState(this.weatherProvider);
            super.onPostExecute(param);
        }

    }

    /**
     * Carries the three loaded values from executeInBackground to onSuccess.
     */
    static final class SettingsHolder {
        CacheDuration minutesToCache;
        boolean showLocationFeaturedName;
        boolean useGoogleGeocoder;
    }

    static final class LoadSettingsTask extends
            BackgroundTask<SettingsHolder, WeatherProviderFragment> {

        /**
         * Held weakly so the task does not keep the settings alive; executeInBackground gets it
         * back through getReference.
         */
        private final WeakReference<SettingsAggregate> settingsRef;

        LoadSettingsTask(
                final WeatherProviderFragment parentFragment,
                final SettingsAggregate settings) {

            super(parentFragment);
            Validation.validateNotNull(settings);
            this.settingsRef = new WeakReference<>(settings);
        }

        @Override
        protected final SettingsHolder executeInBackground() {
            final SettingsAggregate settings = this.getReference(this.settingsRef);

            final SettingsHolder result = new SettingsHolder();
            // The settings are read here; onSuccess only applies the collected values to views.
            result.minutesToCache =
                    settings.getUserProvidedMinimumMinutesToCacheCurrentWeather();
            result.showLocationFeaturedName = settings.isShowLocationFeaturedName();
            result.useGoogleGeocoder = settings.isUseGoogleGeocoder();

            return result;
        }

        @Override
        protected final void onSuccess(final SettingsHolder result) {
            final WeatherProviderFragment fragment = getParentFragment();
            final CacheDuration minutesToCache = result.minutesToCache;
            final boolean useGoogleGeocoder = result.useGoogleGeocoder;
            final boolean showLocationFeaturedName = result.showLocationFeaturedName;

            // The spinner is touched only while the fragment is added; the checkbox part below
            // runs either way.
            if (fragment.isAdded()) {
                final CacheDurationSpinnerIndex spinnerIndex =
                        CacheDurationSpinnerIndex.toSpinnerIndex(minutesToCache);
                // The loaded position is selected before CacheDurationSelectedListener is
                // installed.
                fragment.cacheDurationSpinner.setSelection(spinnerIndex.toValue(), true);
                fragment.cacheDurationSpinner.setOnItemSelectedListener(
                        new CacheDurationSelectedListener(fragment));
            }

            // Listeners are detached while the loaded values are applied and attached again afterwards.
            fragment.useGoogleGeocoderCheckBox.setOnCheckedChangeListener(null);
            fragment.showLocationFeaturedNameCheckBox.setOnCheckedChangeListener(null);
            // With both listeners set to null, these setChecked calls reach no change listener.
            fragment.useGoogleGeocoderCheckBox.setChecked(useGoogleGeocoder);
            fragment.showLocationFeaturedNameCheckBox.setChecked(showLocationFeaturedName);
            // Since no listener fires for the geocoder box, the UI that depends on it is synced to
            // the loaded value here.
            fragment.updateGeocoderDependentUi(useGoogleGeocoder);
            // The new listeners handle only toggles made after the loaded values are shown.
            fragment.useGoogleGeocoderCheckBox.setOnCheckedChangeListener(
                    new GeocoderCheckedListener(fragment));
            fragment.showLocationFeaturedNameCheckBox.setOnCheckedChangeListener(
                    new FeaturedNameCheckedListener(fragment));
        }
    }
}
