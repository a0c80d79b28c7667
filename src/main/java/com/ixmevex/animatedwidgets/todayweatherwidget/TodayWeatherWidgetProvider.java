package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.ixmevex.animatedwidgets.util.IntArrayUtils;

public class TodayWeatherWidgetProvider extends WidgetProviderBase {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        new StringBuilder("~IN onUpdateChildFragment widgetIds: ").append(IntArrayUtils.toString(appWidgetIds));

        final Intent intent = new Intent(context.getApplicationContext(), TodayWeatherWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.setAction("SetupWidget");
        context.startService(intent);
    }
}
