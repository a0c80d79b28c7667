/*
 * Launches setup for a daily-forecast widget by running the shared base flow with the DailyWeather
 * type.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

public class DailyConfigurationEmptyActivity extends BaseConfigurationEmptyActivity {
    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.DailyWeather;
    }
}
