package com.ixmevex.animatedwidgets.todayweatherwidget.measureunits;

import com.ixmevex.animatedwidgets.common.fragments.BaseFragment;
import com.ixmevex.animatedwidgets.model.entities.PressureUnit;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.entities.WindSpeedUnit;

/**
 * Base view for fragments responsible for editing the measure units.
 */
public abstract class MeasureUnitView extends BaseFragment {
    /**
     * Will be called by the presenter to update the UI after the data
     * was loaded
     *
     * @param temperatureUnit the temperature unit loaded
     * @param windSpeedUnit the wind speed unit loaded
     * @param pressureUnit the pressure unit loaded.
     */
    public abstract void onUpdateUiAfterDataLoad(final WeatherMeasureUnits temperatureUnit,
                                                 final WindSpeedUnit windSpeedUnit,
                                                 final PressureUnit pressureUnit);

    /**
     * Will be called by the presenter to update the UI after the pressure unit was updated
     * in settings
     * @param pressureUnit the new pressure unit
     */
    public abstract void onUpdateUiAfterPressureUnitChange(PressureUnit pressureUnit);

    /**
     * Will be called by the presenter to update the UI after the temperature unit was updated
     * in settings
     * @param temperatureUnit the new temperature unit
     */
    public abstract void onUpdateUiAfterTemperatureUnitChange(WeatherMeasureUnits temperatureUnit);

    /**
     * Will be called by the presenter to update the UI after the wind speed unit was updated
     * in settings
     * @param windSpeedUnit the new wind speed unit
     */
    public abstract void onUpdateUiAfterWindSpeedUnitChange(WindSpeedUnit windSpeedUnit);
}
