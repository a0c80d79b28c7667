package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.async.Callback;
import com.ixmevex.animatedwidgets.util.async.Computation;
import com.ixmevex.animatedwidgets.util.async.FragmentTask;

/**
 * Presenter used for editing the measure units ( temperature, wind speed, etc...)
 * It coordinates the work between the view ( {@link MeasureUnitView}) and
 * the model( {@link SettingsAggregate} and {@link WidgetSettings}).
 */
public final class MeasureUnitPresenter {

    // The view.
    private final MeasureUnitView view;

    // Application's shared settings.
    final SettingsAggregate applicationSettings;

    // The weather widget settings.
    final WidgetSettings widgetSettings;
    /**
     * When true, the temperature unit is read from and written to the application settings.
     * Otherwise it is read from the widget settings.
     */
    final boolean startedFromApplication;

    /**
     * Creates new instance.
     *
     * @param view view managed by the presenter.
     */
    private MeasureUnitPresenter(final MeasureUnitView view,
                                 final SettingsAggregate applicationSettings,
                                 final WidgetSettings widgetSettings,
                                 boolean startedFromApplication) {
        // Only the view is checked for null here. The two settings objects are stored as given.
        Validation.validateNotNull(view);
        this.view = view;
        this.applicationSettings = applicationSettings;
        this.widgetSettings = widgetSettings;
        this.startedFromApplication = startedFromApplication;
    }

    /**
     * Creates new instance
     *
     * @param view     view managed by the presenter.
     * @param startedFromApplication true if this is edit action is started from the application
     * @param updateWidgetSettings true if the widget settings should be updated from the application
     * @param widgetId id of the widget where the forecast may appear;
     * @return new instance of {@link MeasureUnitPresenter}
     */
    public static MeasureUnitPresenter newInstance(final MeasureUnitView view, final boolean startedFromApplication,
                                                   final boolean updateWidgetSettings,
                                                   final Integer widgetId) {
        Assertions.assertNotNull(view);

        SettingsAggregate settingsAggregate =
                SettingsAggregateFactory.create(view.getApplicationContext());

        // Widget settings are created for the given id even when the screen was started from the
        // application.
        WidgetSettings widgetSettings = WidgetSettingsFactory.create(view.getApplicationContext(), widgetId);

        return new MeasureUnitPresenter(view, settingsAggregate, widgetSettings, startedFromApplication);
    }

    /**
     * Change the pressure unit
     * @param pressureUnit the new pressure unit
     */
    public void changePressureUnit(final PressureUnit pressureUnit){
        Assertions.assertNotNull(pressureUnit);
        // The write runs in a FragmentTask computation. The success callback then hands the result
        // to the view, and that callback is what marks the fragment's configuration as changed.
        // Pressure is always stored in the application settings, whatever startedFromApplication
        // is.
        new FragmentTask.Builder<>(this.view,
                new Computation<PressureUnit>() {
                    @Override
                    public PressureUnit execute() {
                        //Update the pressure unit
                        applicationSettings.setPressureUnit(pressureUnit);
                        return pressureUnit;
                    }
                })
                .onSuccess(new Callback<PressureUnit, MeasureUnitView>() {
                    @Override
                    public void execute(final PressureUnit pressureUnit,
                                        final MeasureUnitView view) {
                        view.onUpdateUiAfterPressureUnitChange(pressureUnit);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Change the temperature measure unit
     * @param temperatureUnit the new temperature unit
     */
    public void changeTemperatureMeasureUnit(final WeatherMeasureUnits temperatureUnit) {
        Assertions.assertNotNull(temperatureUnit);
        new FragmentTask.Builder<>(this.view,
                new Computation<WeatherMeasureUnits>() {
                    @Override
                    public WeatherMeasureUnits execute() {
                        //Update the measure unit
                        if(startedFromApplication)
                        applicationSettings.setWeatherMeasureUnit(temperatureUnit);
                        // The application settings get the temperature unit only when started from
                        // the application. The widget settings get it whenever they exist, so an
                        // application-started edit also updates the widget whose id was passed in.
                        if (widgetSettings != null)
                            widgetSettings.setWeatherMeasureUnit(temperatureUnit);
                        return temperatureUnit;
                    }
                })
                .onSuccess(new Callback<WeatherMeasureUnits, MeasureUnitView>() {
                    @Override
                    public void execute(final WeatherMeasureUnits temperatureUnit,
                                        final MeasureUnitView view) {
                        view.onUpdateUiAfterTemperatureUnitChange(temperatureUnit);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Change the wind speed measure unit
     * @param windSpeedUnit the new wind speed measure unit
     */
    public void changeWindSpeedMeasureUnit(final WindSpeedUnit windSpeedUnit) {
        Assertions.assertNotNull(windSpeedUnit);
        // Like pressure, the wind speed unit always goes to the application settings.
        new FragmentTask.Builder<>(this.view,
                new Computation<WindSpeedUnit>() {
                    @Override
                    public WindSpeedUnit execute() {
                        //Update the measure unit
                        applicationSettings.setWindSpeedUnit(windSpeedUnit);
                        return windSpeedUnit;
                    }
                })
                .onSuccess(new Callback<WindSpeedUnit, MeasureUnitView>() {
                    @Override
                    public void execute(final WindSpeedUnit windSpeedUnit,
                                        final MeasureUnitView view) {
                        view.onUpdateUiAfterWindSpeedUnitChange(windSpeedUnit);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Loads the initial data for the UI for the measure units fragment
     */
    public void loadData() {
        new FragmentTask.Builder<>(this.view,
                new Computation<InitialData>() {
                    @Override
                    public InitialData execute() {
                        InitialData initialData = new InitialData();
                        // The temperature comes from the application settings or the widget
                        // settings, depending on startedFromApplication. Wind speed and pressure
                        // always come from the application settings.
                        initialData.temperatureUnit =
                                (startedFromApplication ? applicationSettings : widgetSettings).getWeatherMeasureUnit();
                        initialData.windSpeedUnit =
                                applicationSettings.getWindSpeedUnit();
                        initialData.pressureUnit =
                                applicationSettings.getPressureUnit();
                        return initialData;
                    }
                })
                .onSuccess(new Callback<InitialData, MeasureUnitView>() {
                    @Override
                    public void execute(final InitialData initialData,
                                        final MeasureUnitView view) {
                        view.onUpdateUiAfterDataLoad(initialData.temperatureUnit,
                                initialData.windSpeedUnit,
                                initialData.pressureUnit);
                    }
                })
                .build()
                .execute();
    }

    /**
     * Helper class used for storing the loaded temperature, wind speed and pressure units.
     */
    private final static class InitialData {
        /**
         * These fields are filled in by the computation and read only in the success callback.
         */
        WeatherMeasureUnits temperatureUnit;
        WindSpeedUnit windSpeedUnit;
        PressureUnit pressureUnit;
    }
}
