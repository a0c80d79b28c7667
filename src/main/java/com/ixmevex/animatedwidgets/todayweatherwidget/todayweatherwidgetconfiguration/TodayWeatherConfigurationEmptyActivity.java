/*
 * Launches setup for a current-weather widget by running the shared base flow with CurrentWeather.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

public class TodayWeatherConfigurationEmptyActivity extends BaseConfigurationEmptyActivity {
    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.CurrentWeather;
    }
}
