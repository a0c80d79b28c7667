/*
 * Builds the weather provider screen from its arguments, reads the settings again on every resume,
 * and sends a reload intent to the widget service on pause if something changed. A tap on a
 * provider row or radio checks that radio at once and starts SetWeatherProviderTask, which later
 * calls updateWeatherProviderUiState. The check-box listeners write to settingsAggregate through
 * the fragment field. Every path ends in setConfigChanged, which raises the configChanged flag
 * read in onPause and asks the host activity to refresh. settingsAggregate is replaced on each
 * onResume, so anything reading it goes through the field.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.weatherprovider;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.common.fragments.BaseFragment;
import com.ixmevex.animatedwidgets.model.entities.WeatherProvider;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WeatherSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

/**
 * Lets the user choose the weather provider of a widget (or of the application), how long the
 * current weather is cached, and how locations are named. The widget is asked to reload when the
 * fragment pauses after a change.
 */
public final class WeatherProviderFragment extends BaseFragment {

    // Set by LoadSettingsTask: the spinner holds the cache durations of the weather provider.
    Spinner cacheDurationSpinner;
    /**
     * Its state decides whether showLocationFeaturedNameCheckBox is enabled, through
     * updateGeocoderDependentUi.
     */
    CheckBox useGoogleGeocoderCheckBox;
    /**
     * Enabled only while the geocoder box is checked.
     */
    CheckBox showLocationFeaturedNameCheckBox;
    /**
     * Kept here because LoadSettingsTask holds it only weakly.
     */
    SettingsAggregate settingsAggregate;

    private RadioButton openWeatherRadio;
    private RadioButton yrnoRadio;
    private RadioButton wwoRadio;
    /**
     * The widget the settings belong to, or INVALID_APPWIDGET_ID when the argument is absent.
     */
    private int widgetId;
    /**
     * When true, the provider is read from and written to the application settings rather than the
     * widget's.
     */
    private boolean startedFromApplication;
    /**
     * Matters only together with startedFromApplication: the provider is then also written to this
     * widget's settings, and the widget is reloaded on pause.
     */
    private boolean updateWidgetSettings;
    /**
     * Raised by setConfigChanged and cleared only once the reload intent has been sent in onPause.
     */
    private boolean configChanged;

    /**
     * The keys must match those read in onCreate.
     */
    public static WeatherProviderFragment newInstance(final int widgetId, final boolean startedFromApplication,
                                                      final boolean updateWidgetSettings) {
        // The values go through the arguments Bundle, so they are still there when the system
        // recreates the fragment.
        final WeatherProviderFragment fragment = new WeatherProviderFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("widgetId", widgetId);
        arguments.putBoolean("StartedFromApplication", startedFromApplication);
        arguments.putBoolean("updateWidgetSettings", updateWidgetSettings);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The screen view is reported on every creation, including recreation after a
        // configuration change.
        TrackerHolder.getSafeAppTracker(this).sendScreenView("WeatherProviderFragment");
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to an invalid widget id and false flags, which is the
        // widget-started case that does not also update widget settings.
        widgetId = getArguments().getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        startedFromApplication = getArguments().getBoolean("StartedFromApplication", false);
        updateWidgetSettings = getArguments().getBoolean("updateWidgetSettings", false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_weather_provider, container, false);

        // The radios are kept as fields because showWeatherProvider checks exactly one of them by
        // hand.
        openWeatherRadio = (RadioButton) view.findViewById(R.id.open_weather_selected);
        yrnoRadio = (RadioButton) view.findViewById(R.id.yrno_selected);
        wwoRadio = (RadioButton) view.findViewById(R.id.wwo_selected);
        // The whole row and its radio get the same listener, so a tap anywhere on the row chooses
        // that provider.
        setProviderClickListener(view.findViewById(R.id.open_weather_layout), openWeatherRadio, WeatherProvider.OPEN_WEATHER);
        setProviderClickListener(view.findViewById(R.id.yrno_layout), yrnoRadio, WeatherProvider.YRNO);
        setProviderClickListener(view.findViewById(R.id.wwo_layout), wwoRadio, WeatherProvider.WWO);

        // The order of the cache durations string array must match CacheDurationSpinnerIndex.
        cacheDurationSpinner = (Spinner) view.findViewById(R.id.cache_duration_spinner);
        // The adapter is built with the application context, so it holds no reference to the
        // activity.
        final ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
                        R.array.cache_durations, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_item_drop_down);
        cacheDurationSpinner.setAdapter(adapter);

        useGoogleGeocoderCheckBox = (CheckBox) view.findViewById(R.id.use_google_geocoder);
        showLocationFeaturedNameCheckBox = (CheckBox) view.findViewById(R.id.show_location_featured_name);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, like the other configuration screens.
        settingsAggregate = SettingsAggregateFactory.create(getApplicationContext());
        // This must follow the assignment above, because getWeatherSettings returns
        // settingsAggregate when started from the application.
        showWeatherProvider(getWeatherSettings().getWeatherProvider());
        // The freshly created aggregate is handed to the task, which fills the cache duration
        // spinner.
        new WeatherProviderTasks.LoadSettingsTask(this, settingsAggregate).execute();
    }

    @Override
    public void onPause() {
        // Same rule as the measure units screen: the widget reloads only after a change, and not
        // when the screen was opened from the application for no widget.
        if (configChanged && (!startedFromApplication || updateWidgetSettings)) {
            // Example: startedFromApplication is true and updateWidgetSettings is false, so the
            // condition above is false and nothing is sent even though configChanged is true.
            final Intent intent = new Intent(getApplicationContext(), TodayWeatherWidgetService.class);
            intent.setAction("OnReloadConfiguration");
            // Only the widget given in the arguments is named in EXTRA_APPWIDGET_IDS.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
            getActivity().startService(intent);
            // The flag is cleared only after a send, so when the condition fails it stays set for
            // the next pause.
            configChanged = false;
        }
        super.onPause();
    }

    /**
     * The featured name is read from the geocoder's address, so it can be chosen only with it.
     */
    void updateGeocoderDependentUi(final boolean useGoogleGeocoder) {
        showLocationFeaturedNameCheckBox.setEnabled(useGoogleGeocoder);
    }

    /**
     * Called after the chosen provider was stored.
     */
    void updateWeatherProviderUiState(final WeatherProvider weatherProvider) {
        // The task can finish after the fragment was detached; its views and activity are then
        // left alone.
        if (isAdded()) {
            showWeatherProvider(weatherProvider);
            setConfigChanged();
        }
    }

    /**
     * Marks the widget for a reload and lets the host show the new settings.
     */
    void setConfigChanged() {
        // The flag is raised before the activity check, so it is recorded even when no host is
        // attached.
        configChanged = true;
        // The host activity must implement ChildFragmentUpdateListener, or the cast throws
        // ClassCastException.
        if (getActivity() != null) {
            ((ChildFragmentUpdateListener) getActivity()).onUpdateChildFragment();
        }
    }

    /**
     * The provider is read from and written to the application settings when started from the
     * application, otherwise to the widget settings.
     */
    private WeatherSettings getWeatherSettings() {
        // Example: when started from the application, the shared settingsAggregate is returned;
        // when started from a widget, a new widget settings object for widgetId is created on each
        // call.
        if (startedFromApplication) {
            return settingsAggregate;
        }
        return WidgetSettingsFactory.create(getApplicationContext(), widgetId);
    }

    private void onChooseWeatherProvider(final WeatherProvider weatherProvider) {
        TrackerHolder.getSafeAppTracker(this).sendActionUi("WeatherProviderFragment", "onChooseWeatherProvider " + weatherProvider);
        // With both flags set, the task is given the application settings and this widget's
        // settings. Otherwise it gets the single target chosen by getWeatherSettings.
        if (startedFromApplication && updateWidgetSettings) {
            new WeatherProviderTasks.SetWeatherProviderTask(weatherProvider, this, settingsAggregate,
                    WidgetSettingsFactory.create(getApplicationContext(), widgetId)).execute();
        } else {
            new WeatherProviderTasks.SetWeatherProviderTask(weatherProvider, this, getWeatherSettings()).execute();
        }
    }

    private void setProviderClickListener(final View row, final RadioButton radio, final WeatherProvider weatherProvider) {
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The radio is checked immediately, before the task stores the choice, and
                // updateWeatherProviderUiState checks it again afterwards.
                showWeatherProvider(weatherProvider);
                onChooseWeatherProvider(weatherProvider);
            }
        };
        row.setOnClickListener(listener);
        radio.setOnClickListener(listener);
    }

    /**
     * The radio buttons are not in a RadioGroup, so only the given provider's one is checked here.
     */
    private void showWeatherProvider(final WeatherProvider weatherProvider) {
        // A null provider leaves all three radios unchecked.
        openWeatherRadio.setChecked(weatherProvider == WeatherProvider.OPEN_WEATHER);
        yrnoRadio.setChecked(weatherProvider == WeatherProvider.YRNO);
        wwoRadio.setChecked(weatherProvider == WeatherProvider.WWO);
    }
}
