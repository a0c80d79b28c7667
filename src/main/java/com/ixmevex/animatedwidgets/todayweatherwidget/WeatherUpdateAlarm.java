/*
 * Each instance owns one repeating alarm for one widget: the constructor schedules it, and dispose
 * cancels it by rebuilding an equal PendingIntent to find it.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Per-widget weather driver. Constructing it schedules a repeating alarm that sends
 * "OnUpdateWeather" for this widget to TodayWeatherWidgetService; dispose() cancels it.
 * It repeats every quarter hour, the shortest cache duration; the updaters fetch only once the
 * user's cache duration has passed.
 */
public final class WeatherUpdateAlarm {

    private final Context context;
    private final int widgetId;
    private final AlarmManager alarmManager;

    public WeatherUpdateAlarm(final int widgetId, final Context context) {
        this.context = context;
        this.widgetId = widgetId;
        this.alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // RTC does not wake the device and inexact repeating lets the system batch deliveries, so
        // the first update is not sent at once but about fifteen minutes later, possibly deferred.
        this.alarmManager.setInexactRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                this.getPendingIntent());
    }

    private PendingIntent getPendingIntent() {
        final Intent intent = new Intent(this.context, TodayWeatherWidgetService.class);
        intent.setAction("OnUpdateWeather");
        // The per-widget data URI and request code make each widget's intent distinct, so widgets
        // do not overwrite each other's alarm, while the same widget id always yields a matching
        // PendingIntent.
        intent.setData(Uri.parse("content://widget/id/" + this.widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {this.widgetId});

        return PendingIntent.getService(this.context, this.widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void dispose() {
        final PendingIntent pendingIntent = this.getPendingIntent();
        this.alarmManager.cancel(pendingIntent);
        // The alarm is cancelled first and then the PendingIntent itself, so no later send through
        // it can start the service.
        pendingIntent.cancel();
    }
}
