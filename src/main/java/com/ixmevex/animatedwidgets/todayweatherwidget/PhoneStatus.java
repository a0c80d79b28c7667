/*
 * Relays the user-present broadcast to TodayWeatherWidgetService: for each installed widget of the
 * four provider classes, it starts the service once with an OnUserPresent intent carrying that
 * single id. The received intent is not inspected. Unlike the clock receivers, no minute alarm is
 * re-armed here.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PhoneStatus {

    public static class UserPresentBroadcastReceiver extends BroadcastReceiver {

        private void sendUserPresentForProvider(
                final AppWidgetManager appWidgetManager,
                final Context context,
                final Class providerClass){

            final ComponentName componentName = new ComponentName(context, providerClass);
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            // A null result is skipped; an empty array sends nothing.
            if (appWidgetIds != null) {
                for (int i = 0, n = appWidgetIds.length; i < n; ++i) {
                    final Intent updateIntent = this.getUserPresentUpdateIntent(context, appWidgetIds[i]);
                    context.startService(updateIntent);
                }
            }
        }

        /**
         * The data URI has the same per-widget shape as the time-update intents; onStartCommand
         * reads only the action and the id array.
         */
        protected Intent getUserPresentUpdateIntent(final Context context, final int widgetId) {

            final Intent userPresentIntent = new Intent(context, TodayWeatherWidgetService.class);
            userPresentIntent.setAction("OnUserPresent");
            userPresentIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
            userPresentIntent.setData(Uri.parse("content://widget/id/" + widgetId));

            return userPresentIntent;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Each provider class is queried separately and its ids are sent in turn.
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            this.sendUserPresentForProvider(appWidgetManager, context, TodayWeatherWidgetProvider.class);
            this.sendUserPresentForProvider(appWidgetManager, context, ForecastWidgetProvider.class);
            this.sendUserPresentForProvider(appWidgetManager, context, DailyWidgetProvider.class);
            this.sendUserPresentForProvider(appWidgetManager, context, SmallCurrentConditionsWidgetProvider.class);
        }
    }
}
