/*
 * Keeps each widget's clock display current by sending OnTimeUpdate intents for one widget id to
 * TodayWeatherWidgetService. Constructing a ClockAlarm registers a content observer on all system
 * settings and arms a one-shot RTC alarm for the next minute boundary. The alarm's receiver
 * refreshes the widget and arms the next alarm, so the chain runs minute by minute until dispose
 * unregisters the observer and cancels the pending alarm. The pending alarm is identified by the
 * widget id alone, so any path that rebuilds it for the same id replaces the earlier alarm instead
 * of adding one. TimeChangeBroadcastReceiver refreshes and re-arms every widget of the four
 * provider classes at once.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import java.lang.ref.WeakReference;

public final class ClockAlarm {

    private final Context context;
    private final int widgetId;
    private final AlarmManager alarmManager;
    /**
     * Set to null by dispose, and dispose checks it before unregistering, so a second dispose does
     * not unregister again.
     */
    private TimeChangeObserver observer;

    public ClockAlarm(final Context context, final int widgetId) {

        this.context = context;
        this.widgetId = widgetId;
        this.alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        this.observer = new TimeChangeObserver(this.context, this.widgetId);
        // notifyForDescendants is true, so a change to any system setting, not only a time-related
        // one, triggers onChange and a refresh.
        this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this.observer);
        // Arms the first minute alarm at once; the receivers arm each later one.
        ClockAlarm.registerUpdateTimeAtMinutePendingIntent(this.widgetId, this.context, this.alarmManager);
    }

    /**
     * Registration and dispose must both build the intent here so their PendingIntents match.
     */
    private static Intent buildWidgetIntent(final int widgetId, final Context context){

        final Intent intent = new Intent(context, OnMinuteTimeChangedBroadcastReceiver.class);
        // The data URI makes intents for different widgets unequal under Intent.filterEquals,
        // which PendingIntent matching uses; because every widget shares request code 0, widgets
        // would otherwise share one PendingIntent and one alarm.
        intent.setData(Uri.parse("widget" + widgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
        intent.setAction("OnTimeUpdate");

        return intent;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void registerUpdateTimeAtMinutePendingIntent(
            final int widgetId,
            final Context context,
            final AlarmManager alarmManager) {

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for this widget and refreshes its
        // extras; setting an alarm with an equal PendingIntent replaces the earlier alarm, so
        // repeated calls leave one pending alarm per widget.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                buildWidgetIntent(widgetId, context),
                PendingIntent.FLAG_UPDATE_CURRENT);


        // One-shot alarm at the start of the next minute; the receiver schedules the following one.
        final long triggerAt = ((System.currentTimeMillis() / 60000L) + 1) * 60 * 1000;

        // triggerAt is the next whole minute: at 125,000 ms, 125000 / 60000 = 2, plus 1 is 3,
        // times 60,000 gives 180,000; a call exactly at 120,000 also gives 180,000, a full minute
        // later. From KitKat on, set may be deferred and batched, so setExact keeps the tick on
        // the minute. RTC alarms do not wake a sleeping device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, triggerAt, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, triggerAt, pendingIntent);
        }
    }

    public final void dispose() {

        if (this.observer != null) {
            this.context.getContentResolver().unregisterContentObserver(this.observer);
        }

        final Intent intent = ClockAlarm.buildWidgetIntent(this.widgetId, this.context);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none matches,
        // meaning no alarm is pending for this widget and there is nothing to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this.context,
                0,
                intent,
                PendingIntent.FLAG_NO_CREATE);


        if (pendingIntent != null) {
            this.alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent as well as the alarm means a later FLAG_NO_CREATE
            // lookup for this id finds nothing.
            pendingIntent.cancel();
        }
        this.observer = null;
    }

    /**
     * Holds the context weakly so registering the observer with the content resolver does not keep
     * the context reachable; once it is collected, onChange does nothing.
     */
    private static final class TimeChangeObserver extends ContentObserver {
        private final int widgetId;
        private WeakReference<Context> contextRef;

        public TimeChangeObserver(final Context context, final int widgetId) {
            // new Handler() binds to the looper of the constructing thread, and onChange is
            // delivered on that thread.
            super(new Handler());

            this.widgetId = widgetId;
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public final void onChange(final boolean selfChange) {
            final Context context = this.contextRef.get();
            if (context != null) {
                this.updateTime(context);
            }
        }

        /**
         * Builds the same OnTimeUpdate service intent as
         * BaseClockBroadcastReceiver.getTimeUpdateIntent, but unlike the receivers it does not
         * re-arm the minute alarm.
         */
        public final void updateTime(final Context context) {
            final Intent timeUpdateIntent = new Intent(context, TodayWeatherWidgetService.class);
            timeUpdateIntent.setAction("OnTimeUpdate");
            timeUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {this.widgetId});
            timeUpdateIntent.setData(Uri.parse("content://widget/id/" + this.widgetId));

            context.startService(timeUpdateIntent);
        }
    }

    /**
     * Runs at each minute boundary; only the first id is used, matching the one-element array
     * buildWidgetIntent stores. A missing or empty array ends the chain for that widget.
     */
    public static class OnMinuteTimeChangedBroadcastReceiver extends ClockAlarm.BaseClockBroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final int[] widgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            if (widgetIds != null && widgetIds.length > 0) {

                this.updateTime(context, widgetIds[0]);

                final AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                // updateTime has already re-armed the alarm with an equal PendingIntent, so this
                // call replaces it and one alarm remains.
                ClockAlarm.registerUpdateTimeAtMinutePendingIntent(widgetIds[0], context, alarmManager);
            }
        }
    }

    /**
     * The received intent is not read, so every broadcast this receiver gets, whatever its action,
     * refreshes and re-arms all installed widgets.
     */
    public static class TimeChangeBroadcastReceiver extends ClockAlarm.BaseClockBroadcastReceiver {

        private void updateProviderWidgets(
                final AppWidgetManager appWidgetManager,
                final Class providerClass,
                final Context context){

            final ComponentName componentName = new ComponentName(context, providerClass);
            final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            // A null result is skipped; an empty array runs the loop zero times.
            if (appWidgetIds != null) {
                for (int i = 0, n = appWidgetIds.length; i < n; ++i) {
                    this.updateTime(context, appWidgetIds[i]);
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            this.updateProviderWidgets(appWidgetManager, TodayWeatherWidgetProvider.class, context);
            this.updateProviderWidgets(appWidgetManager, ForecastWidgetProvider.class, context);
            this.updateProviderWidgets(appWidgetManager, DailyWidgetProvider.class, context);
            this.updateProviderWidgets(appWidgetManager, SmallCurrentConditionsWidgetProvider.class, context);
        }
    }

    /**
     * updateTime performs both halves of a tick: arm the next minute alarm, then start the service
     * with an OnTimeUpdate intent for that widget.
     */
    public static abstract class BaseClockBroadcastReceiver extends BroadcastReceiver {

        /**
         * Hold the arguments of the latest updateTime call.
         */
        protected Context context;
        protected int widgetId;

        protected Intent getTimeUpdateIntent(final Context context, final int widgetId) {

            final Intent timeUpdateIntent = new Intent(context, TodayWeatherWidgetService.class);
            timeUpdateIntent.setAction("OnTimeUpdate");
            timeUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
            timeUpdateIntent.setData(Uri.parse("content://widget/id/" + widgetId));

            return timeUpdateIntent;
        }

        public void updateTime(final Context context, final int widgetId) {

            this.widgetId = widgetId;
            this.context = context;
            AlarmManager alarmManager = ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
            ClockAlarm.registerUpdateTimeAtMinutePendingIntent(this.widgetId, this.context, alarmManager);
            Intent timeUpdateIntent = this.getTimeUpdateIntent(context, widgetId);
            context.startService(timeUpdateIntent);
        }
    }
}
