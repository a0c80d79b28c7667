/*
 * Lets the user pick the temperature, wind speed and pressure units for one widget. The widget id
 * and two flags come from the fragment arguments, and each onResume builds a fresh
 * MeasureUnitPresenter and asks it to load the stored units. When loading finishes,
 * onUpdateUiAfterDataLoad shows the loaded values and wires the two temperature rows, the two
 * radios and the two spinners so that each user choice goes to the presenter. Each change callback
 * from the presenter sets configChanged, and onPause uses it to start TodayWeatherWidgetService
 * with "OnReloadConfiguration" for this widget.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.todayweatherwidget.ChildFragmentUpdateListener;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetService;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;

public final class ChooseMeasureUnitFragment extends MeasureUnitView {

    /**
     * The two radios are checked and unchecked by hand in the click listeners below, which keep
     * exactly one of them checked.
     */
    RadioButton celsiusRadio;
    RadioButton fahrenheitRadio;

    private int widgetId;
    private  boolean startedFromApplication;
    private boolean updateWidgetSettings;
    /**
     * Replaced on every onResume; the listeners read this field when clicked, so they always use
     * the newest presenter.
     */
    MeasureUnitPresenter presenter;

    private RelativeLayout celsiusLayout;
    private RelativeLayout fahrenheitLayout;
    private Spinner windSpeedSpinner;
    private Spinner pressureSpinner;
    /**
     * Set by any of the three change callbacks and cleared only in onPause after the reload
     * request is sent.
     */
    private boolean configChanged;

    /**
     * The argument keys written here must match the keys onCreate reads back, or the defaults are
     * used instead.
     */
    public static ChooseMeasureUnitFragment newInstance(final int widgetId, final boolean startedFromApplication,
                                                        final boolean updateWidgetSettings){
        final ChooseMeasureUnitFragment changeMeasureUnitFragment = new ChooseMeasureUnitFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("widgetId", widgetId);
        arguments.putBoolean("StartedFromApplication", startedFromApplication);
        arguments.putBoolean("updateWidgetSettings", updateWidgetSettings);
        changeMeasureUnitFragment.setArguments(arguments);

        return changeMeasureUnitFragment;
    }

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // The screen view is reported on every creation, including re-creation after a
        // configuration change.
        TrackerHolder.getSafeAppTracker(this).sendScreenView("ChooseMeasureUnitFragment");

        super.onCreate(savedInstanceState);

        // When arguments are missing, the widget id is INVALID_APPWIDGET_ID and both flags are
        // false.
        widgetId = getArguments().getInt("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        startedFromApplication = getArguments().getBoolean("StartedFromApplication", false);
        updateWidgetSettings = getArguments().getBoolean("updateWidgetSettings", false);
    }


    /**
     * {@inheritDoc}
     *
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // container only supplies layout parameters.
        final View view = inflater.inflate(R.layout.fragment_choose_measure_unit,
                container, false);

        celsiusLayout = (RelativeLayout) view.findViewById(R.id.celsius_layout);
        fahrenheitLayout = (RelativeLayout) view.findViewById(R.id.fahrenheit_layout);
        celsiusRadio = (RadioButton) view.findViewById(R.id.celsius_selected);
        fahrenheitRadio = (RadioButton) view.findViewById(R.id.fahrenheit_selected);
        windSpeedSpinner= (Spinner) view.findViewById(R.id.wind_speed_unit_spinner);
        pressureSpinner= (Spinner) view.findViewById(R.id.pressure_unit_spinner);

        // The order of the wind_speed_units entries must match WindSpeedUnitPosition positions 0
        // to 4, because spinner indexes are converted through that enum.
        ArrayAdapter<CharSequence> windAdapter =
                ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
                        R.array.wind_speed_units, R.layout.spinner_item);
        windAdapter.setDropDownViewResource(R.layout.spinner_item_drop_down);
        windSpeedSpinner.setAdapter(windAdapter);

        // Likewise, the pressure_units entries must follow PressureUnitPosition positions 0 to 6.
        ArrayAdapter<CharSequence>  pressureAdapter =
                ArrayAdapter.createFromResource(getActivity().getApplicationContext(),
                        R.array.pressure_units, R.layout.spinner_item);
        pressureAdapter.setDropDownViewResource(R.layout.spinner_item_drop_down);
        pressureSpinner.setAdapter(pressureAdapter);
        return view;
    }

    @Override
    public final void onPause() {

        // The widget is reloaded only if a unit changed and either the screen was not opened from
        // the application or the application asked for widget settings to be updated. For example,
        // opened from the application with updateWidgetSettings false, no reload happens.
        if(configChanged && (!startedFromApplication || updateWidgetSettings)){

            // Update weather widget.
            Intent intentUpdate = new Intent(getActivity().getApplicationContext(),
                            TodayWeatherWidgetService.class);

            intentUpdate.setAction("OnReloadConfiguration");
            // The service receives an array holding only this widget's id.
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                    new int[]{widgetId});
            getActivity().startService(intentUpdate);

            // Cleared so that a later pause with no new change does not start the service again.
            configChanged = false;
        }

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Because the presenter loads the data here, returning to the screen re-reads the stored
        // units and applies them to the views again.
        presenter = MeasureUnitPresenter.newInstance(this, this.startedFromApplication, this.updateWidgetSettings,this.widgetId);
        presenter.loadData();
    }

    @Override
    public final void onUpdateUiAfterDataLoad(final WeatherMeasureUnits temperatureUnit,
                                              final WindSpeedUnit windSpeedUnit,
                                              final PressureUnit pressureUnit) {
        // Each unit must be non-null, since the mappings below switch on it.
        Assertions.assertNotNull(temperatureUnit);
        Assertions.assertNotNull(windSpeedUnit);
        Assertions.assertNotNull(pressureUnit);

        // Remove the listeners while the loaded state is applied.
        Assertions.assertNotNull(temperatureUnit);
        celsiusLayout.setOnClickListener(null);
        fahrenheitLayout.setOnClickListener(null);
        fahrenheitRadio.setOnClickListener(null);
        celsiusRadio.setOnClickListener(null);

        // Any value other than IMPERIAL shows Celsius.
        if (temperatureUnit == WeatherMeasureUnits.IMPERIAL) {
            celsiusRadio.setChecked(false);
            fahrenheitRadio.setChecked(true);
        } else {
            celsiusRadio.setChecked(true);
            fahrenheitRadio.setChecked(false);
        }
        // Tapping a row updates both radios at once, then asks the presenter to store the unit;
        // configChanged is set only when the presenter's task succeeds.
        celsiusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                celsiusRadio.setChecked(true);
                fahrenheitRadio.setChecked(false);
                TrackerHolder.getSafeAppTracker(ChooseMeasureUnitFragment.this).sendActionUi("ChooseMeasureUnitFragment", "onCelsiusSelected");
                presenter.changeTemperatureMeasureUnit(WeatherMeasureUnits.METRIC);
            }
        });

        fahrenheitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                celsiusRadio.setChecked(false);
                fahrenheitRadio.setChecked(true);
                TrackerHolder.getSafeAppTracker(ChooseMeasureUnitFragment.this).sendActionUi("ChooseMeasureUnitFragment", "onFahrenheitSelected");
                presenter.changeTemperatureMeasureUnit(WeatherMeasureUnits.IMPERIAL);
            }
        });

        // A tapped radio checks itself, so each radio listener only unchecks the other one.
        fahrenheitRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                celsiusRadio.setChecked(false);
                TrackerHolder.getSafeAppTracker(ChooseMeasureUnitFragment.this).sendActionUi("ChooseMeasureUnitFragment", "onFahrenheitSelected");
                presenter.changeTemperatureMeasureUnit(WeatherMeasureUnits.IMPERIAL);
            }
        });

        celsiusRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fahrenheitRadio.setChecked(false);
                TrackerHolder.getSafeAppTracker(ChooseMeasureUnitFragment.this).sendActionUi("ChooseMeasureUnitFragment", "onCelsiusSelected");
                presenter.changeTemperatureMeasureUnit(WeatherMeasureUnits.METRIC);
            }
        });

        Assertions.assertNotNull(windSpeedUnit);
        windSpeedSpinner.setOnItemSelectedListener(null);
        // The stored unit is mapped to its enum constant and then to its index; for example, KNOTS
        // gives index 3.
        WindSpeedUnitPosition windSpeedPosition = WindSpeedUnitPosition.toSpinnerIndex(windSpeedUnit);
        windSpeedSpinner.setSelection(windSpeedPosition.toValue(), true);
        windSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // pos is mapped back through WindSpeedUnitPosition; a pos outside 0 to 4 throws
                // IllegalArgumentException.
                WindSpeedUnit selectedWindSpeedUnit = WindSpeedUnitPosition.toWindSpeedUnit(pos);
                TrackerHolder.getSafeAppTracker(ChooseMeasureUnitFragment.this).sendActionUi("ChooseMeasureUnitFragment", "onWindSpeedUnitSelected " + selectedWindSpeedUnit.toString());
                presenter.changeWindSpeedMeasureUnit(selectedWindSpeedUnit);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        Assertions.assertNotNull(pressureUnit);
        pressureSpinner.setOnItemSelectedListener(null);
        // For example, MMHG maps to index 3 in the pressure spinner.
        PressureUnitPosition pressurePosition = PressureUnitPosition.toSpinnerIndex(pressureUnit);
        pressureSpinner.setSelection(pressurePosition.toValue(), true);
        pressureSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // A pos outside 0 to 6 throws IllegalArgumentException.
                PressureUnit selectedPressureUnit = PressureUnitPosition.toPressureUnit(pos);
                TrackerHolder.getSafeAppTracker(ChooseMeasureUnitFragment.this).sendActionUi("ChooseMeasureUnitFragment", "onPressureUnitSelected " + selectedPressureUnit.toString());
                presenter.changePressureUnit(selectedPressureUnit);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    @Override
    public final void onUpdateUiAfterPressureUnitChange(final PressureUnit pressureUnit) {
        // The spinner already shows the choice, so this callback only records that the widget
        // needs a reload.
        configChanged = true;
    }

    @Override
    public final void onUpdateUiAfterTemperatureUnitChange(final WeatherMeasureUnits temperatureUnit) {
        configChanged = true;
        // The options card shows the temperature unit, so a two-pane host refreshes it.
        if (getActivity() != null) {
            ((ChildFragmentUpdateListener) getActivity()).onUpdateChildFragment();
        }
    }

    @Override
    public final void onUpdateUiAfterWindSpeedUnitChange(final WindSpeedUnit windSpeedUnit) {
        // Same as for pressure: the callback only marks that the widget needs a reload.
        configChanged = true;
    }
}
