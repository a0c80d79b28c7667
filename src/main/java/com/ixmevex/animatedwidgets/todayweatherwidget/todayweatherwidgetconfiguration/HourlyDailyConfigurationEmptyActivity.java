/*
 * Launches setup for an hourly-and-daily widget by running the shared base flow with
 * HourlyAndDailyWeather.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration;

import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;

public class HourlyDailyConfigurationEmptyActivity extends BaseConfigurationEmptyActivity {
    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.HourlyAndDailyWeather;
    }
}
