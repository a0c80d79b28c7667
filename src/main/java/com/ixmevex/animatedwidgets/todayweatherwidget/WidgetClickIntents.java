package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.app.details.WeatherDetailsActivity;
import com.ixmevex.animatedwidgets.todayweatherwidget.todayweatherwidgetconfiguration.TodayWeatherWidgetConfigurationActivity;

public final class WidgetClickIntents {

    private final Context context;
    private final int widgetId;

    public WidgetClickIntents(final Context context, final int widgetId){
        this.context = context;
        this.widgetId = widgetId;
    }

    /**
     * Cancels all the created intents
     *
     * @param context Application context
     * @param widgetId The id of the widget to be updated.
     */
    public static void cancelIntents(final Context context, final int widgetId){
        // Each lookup rebuilds the intent exactly as update() does. FLAG_NO_CREATE returns null
        // instead of creating a PendingIntent when none matches, so only handlers that were
        // registered get cancelled. Any change to the action, data, class or request code in
        // update() has to be repeated here, or the old PendingIntent stays alive.
        try {

            PendingIntent pendingIntent = PendingIntent.getService(context,
                    widgetId, createRefreshServiceIntent(context, widgetId),
                    PendingIntent.FLAG_NO_CREATE);
            if(pendingIntent != null) {
                pendingIntent.cancel();
            }

            Intent intent = getOnClickSettingsIntent(context, widgetId,
                    TodayWeatherWidgetConfigurationActivity.class,
                    "OnClickTodayWeatherConfigurationAction");
            pendingIntent = PendingIntent.getActivity(context, widgetId,
                    intent, PendingIntent.FLAG_NO_CREATE);
            if(pendingIntent != null) {
                pendingIntent.cancel();
            }

            intent = WidgetClickIntents.createShowWeatherDetailsIntent(context, widgetId);
            pendingIntent = PendingIntent.getActivity(context, widgetId,
                    intent, PendingIntent.FLAG_NO_CREATE);

            if(pendingIntent != null) {
                pendingIntent.cancel();
            }
            // The alarms intent has no widget data, so the widget id as request code keeps one
            // PendingIntent per widget, and cancelling it here leaves the time handler of the
            // other widgets alone.
            intent = getDefaultAlarmsIntent(context);
            if(intent != null){
                pendingIntent = PendingIntent.getActivity(context, widgetId,
                        intent, PendingIntent.FLAG_NO_CREATE);
                if(pendingIntent != null) {
                    pendingIntent.cancel();
                }
            }

        }catch (final Exception ex){
        }
    }

    /**
     * Add onClick actions to the widget layout.
     *
     * @param widgetViews The widget layout.
     */
    public void update(final RemoteViews widgetViews){
        // FLAG_UPDATE_CURRENT keeps a matching PendingIntent and replaces its extras. Calling
        // update() again refreshes the handlers without creating new ones.
        final PendingIntent refreshWeatherServiceIntent = PendingIntent.getService(context, widgetId,
                createRefreshServiceIntent(context, widgetId),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widgetViews.setOnClickPendingIntent(R.id.refresh, refreshWeatherServiceIntent);
        // The refresh button and the weather icon start the same refresh request.
        widgetViews.setOnClickPendingIntent(R.id.weather_icon, refreshWeatherServiceIntent);

        final PendingIntent openSettingsIntent = PendingIntent.getActivity(context, widgetId,
                getOnClickSettingsIntent(context, widgetId,
                        TodayWeatherWidgetConfigurationActivity.class,
                        "OnClickTodayWeatherConfigurationAction"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        widgetViews.setOnClickPendingIntent(R.id.temperature, openSettingsIntent);

        final Intent alarmIntent = getDefaultAlarmsIntent(context);
        if(alarmIntent != null){
            // No data URI, so the widget id as request code gives each widget its own
            // PendingIntent.
            final PendingIntent openAlarmsScreenIntent = PendingIntent.getActivity(context, widgetId,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            widgetViews.setOnClickPendingIntent(R.id.time, openAlarmsScreenIntent);
        }

        // Date, description, min/max, location and forecasts all open the details screen for this
        // widget.
        final Intent showWeatherDetailsIntent = createShowWeatherDetailsIntent(context, widgetId);
        final PendingIntent showWeatherDetailsPendingIntent = PendingIntent.getActivity(context,
                widgetId, showWeatherDetailsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(showWeatherDetailsPendingIntent != null) {
            widgetViews.setOnClickPendingIntent(R.id.date, showWeatherDetailsPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.weather_description, showWeatherDetailsPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.min_max_temperature, showWeatherDetailsPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.location, showWeatherDetailsPendingIntent);
            widgetViews.setOnClickPendingIntent(R.id.forecasts, showWeatherDetailsPendingIntent);
        }
    }

    /**
     * The data URI makes the intent distinct per widget. The id is also sent as a one-element
     * EXTRA_APPWIDGET_IDS array, the standard app widget form.
     */
    private static Intent createRefreshServiceIntent(final Context context, final int widgetId){
        final Intent intent = new Intent(context,
                TodayWeatherWidgetService.class);
        intent.setAction("OnClickRefreshWeatherAction");
        intent.setData(Uri.parse("content://widget/id/" + widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        return intent;
    }
    /**
     * Get an intent for the settings screen for the specified widget id.
     *
     * @param context Application context
     * @param widgetId Widget id
     * @param activityClass Activity class
     * @param intentAction the intent action to be assigned to the intent
     * @return the requested intent
     */
    public static Intent getOnClickSettingsIntent(final Context context,
                                                  final int widgetId,
                                                  final Class activityClass,
                                                  final String intentAction){
        final Intent intent = new Intent(context, activityClass);
        intent.setAction(intentAction);
        // NEW_TASK is needed because the launch comes from a PendingIntent, not from an activity.
        // CLEAR_TASK only takes effect together with NEW_TASK, and it replaces any existing task
        // of the activity. EXCLUDE_FROM_RECENTS keeps the settings screen out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The data URI only separates the PendingIntents of different widgets. The activity gets
        // the id through the "widgetId" extra.
        intent.setData(Uri.parse("content://widget/id/" + widgetId));
        intent.putExtra("widgetId", widgetId);
        intent.putExtra("updateWidgetSettings", false);
        intent.putExtra("StartedFromApplication", false);
        return intent;
    }

    /**
     * Creates the intent that shows the weather details screen.
     *
     * @param context   Current application context.
     * @param widgetId  The widget id for which details should be shown.
     * @return The intent for opening the details screen.
     */
    public static Intent createShowWeatherDetailsIntent(final Context context,
                                                        final int widgetId){
        final Intent openApplication = new Intent(context, WeatherDetailsActivity.class);
        // Same launch flags as the settings intent, minus EXCLUDE_FROM_RECENTS, so the details
        // screen does appear in recents.
        openApplication.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openApplication.setData(Uri.parse("content://widget/id/" + widgetId));
        openApplication.putExtra("widgetId", widgetId);
        openApplication.putExtra("StartedFromWidget", true);
        return openApplication;
    }

    /**
     *  Get open alarms default intent depending on the current android SDK version
     *
     * @return The Alarms intent.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static Intent getDefaultAlarmsIntent(final Context context){
        // API 19 is KITKAT, the first level with ACTION_SHOW_ALARMS. Older releases open the
        // set-alarm screen instead. @TargetApi silences lint for the guarded constant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        }else {
            return new Intent(AlarmClock.ACTION_SET_ALARM);
        }
    }
}
