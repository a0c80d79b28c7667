/*
 * Forwards each update of this provider's widgets to TodayWeatherWidgetService as one SetupWidget
 * intent carrying all ids and the HourlyAndDailyWeather type name, which the service converts back
 * into a WidgetType.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

public class ForecastWidgetProvider extends WidgetProviderBase {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        final Intent intent = new Intent(context.getApplicationContext(), TodayWeatherWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.putExtra("widgetType", WidgetType.HourlyAndDailyWeather.toString());
        intent.setAction("SetupWidget");
        context.startService(intent);
    }
}
