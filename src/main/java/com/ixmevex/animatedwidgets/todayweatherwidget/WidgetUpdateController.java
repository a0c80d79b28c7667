/*
 * Turns widget events into queued work for one widget: setup, a configuration change, a manual or
 * automatic weather refresh, the user unlocking the screen, and a clock tick. Most events first
 * queue a WidgetProgressTask to show the busy state, then queue the task built by WidgetFactory
 * with the matching UpdateTrigger, both through executeOnWidgetUpdaterExecutor. onUserPresent
 * stores the unlock time, which updateTime later reads to decide whether the clock animates.
 * dispose cancels the widget's click intents and both alarms.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.UpdateTrigger;
import com.ixmevex.animatedwidgets.util.analytics.TrackerHolder;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

public final class WidgetUpdateController {
    private final int widgetId;
    private final AppWidgetManager appWidgetManager;
    private final WidgetSettings widgetPreferences;
    private final Context context;
    private final WeatherUpdateAlarm weatherUpdateAlarm;
    private final ClockAlarm clockAlarm;

    private final SettingsAggregate cachePreferences;

    /**
     * Only cachePreferences is checked with Validation.validateNotNull; the other arguments are
     * stored as given.
     */
    public WidgetUpdateController(final int widgetId,
                                  final Context context,
                                  final AppWidgetManager appWidgetManager,
                                  final WidgetSettings widgetPreferences,
                                  final ClockAlarm clockAlarm,
                                  final WeatherUpdateAlarm weatherUpdateAlarm,
                                  final SettingsAggregate cachePreferences){
        Validation.validateNotNull(cachePreferences);
        this.widgetId = widgetId;
        this.widgetPreferences = widgetPreferences;
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.weatherUpdateAlarm = weatherUpdateAlarm;
        this.clockAlarm = clockAlarm;
        this.cachePreferences = cachePreferences;
    }

    /**
     * Shows progress first, then queues a rebuild tagged ON_CHANGE_CONFIGURATION, passing
     * WidgetFactory the same two flags that manualUpdateWeather passes.
     */
    public void onChangeConfiguration(){
        executeInitialUpdate();
        cachePreferences.getUserProvidedMinimumMinutesToCacheCurrentWeather();

        //Update the widget ui
        WidgetFactory.create(widgetId,
                true,
                true,
                context,
                appWidgetManager,
                widgetPreferences.getWidgetType(),
                UpdateTrigger.ON_CHANGE_CONFIGURATION).executeOnWidgetUpdaterExecutor();
    }

    /**
     * Follows the same sequence as the refresh methods, but with the SETUP trigger and the second
     * WidgetFactory flag set to false, as in automaticUpdateWeather.
     */
    public void setup(){
        executeInitialUpdate();
        //Update the widget ui
        WidgetFactory.create(widgetId,
                true,
                false,
                context,
                appWidgetManager,
                widgetPreferences.getWidgetType(),
                UpdateTrigger.SETUP).executeOnWidgetUpdaterExecutor();
    }

    /**
     * Intents are cancelled by this widget's id, so other widgets keep theirs. No update task is
     * queued here.
     */
    public void dispose(){
        WidgetClickIntents.cancelIntents(context, widgetId);
        weatherUpdateAlarm.dispose();
        clockAlarm.dispose();
    }

    /**
     * Queues the same steps as onChangeConfiguration, then sends a tracker event.
     * executeOnExecutor returns without waiting, so the event goes out before the queued tasks
     * finish.
     */
    public void manualUpdateWeather(){
        executeInitialUpdate();
        cachePreferences.getUserProvidedMinimumMinutesToCacheCurrentWeather();
        WidgetFactory.create(widgetId,
                true,
                true,
                context,
                appWidgetManager,
                widgetPreferences.getWidgetType(),
                UpdateTrigger.MANUAL_UPDATE_WEATHER).executeOnWidgetUpdaterExecutor();
        TrackerHolder.getSafeAppTracker(context).sendActionService("TodayWeatherWidget",
                "manualUpdateWeather");
    }

    /**
     * Matches setup except for the AUTOMATIC_UPDATE_WEATHER trigger.
     */
    public void automaticUpdateWeather(){
        executeInitialUpdate();

        cachePreferences.getUserProvidedMinimumMinutesToCacheCurrentWeather();
        //Update the widget ui
        WidgetFactory.create(widgetId,
                true,
                false,
                context,
                appWidgetManager,
                widgetPreferences.getWidgetType(),
                UpdateTrigger.AUTOMATIC_UPDATE_WEATHER).executeOnWidgetUpdaterExecutor();
    }

    /**
     * Stores the unlock time on every call, even when animation after unlock is off, because
     * updateTime reads it to place its animation window.
     */
    public void onUserPresent(){
        final Time now = new Time();
        now.setToNow();
        widgetPreferences.setLastTimeUserWasPresent(now);
        // No progress task is queued here; only the widget rebuild is queued, and only when
        // animation after unlock is enabled.
        if(widgetPreferences.isStartAnimationAfterScreenUnlock()) {
            WidgetFactory.create(widgetId,
                    true,
                    false,
                    context,
                    appWidgetManager,
                    widgetPreferences.getWidgetType(),
                    UpdateTrigger.ON_USER_PRESENT).executeOnWidgetUpdaterExecutor();
        }
    }

    /**
     * Queues a rebuild on every call. Only the first WidgetFactory flag varies, and it is true
     * only inside the window after the user was last present.
     */
    public void updateTime(){
        boolean startClockAnimation = false;
        if(widgetPreferences.isRunAnimationForSpecifiedTime()){
            final Time lastTimeUserWasPresent =
                    widgetPreferences.getLastTimeUserWasPresent();

            // The animation runs only between 30 seconds and 3 minutes after the user was present
            final Time threeMinutesAfterUserIsPresent = new Time();
            threeMinutesAfterUserIsPresent.set(lastTimeUserWasPresent);
            threeMinutesAfterUserIsPresent.minute +=3;
            // normalize(true) carries an overflowing field into the next one and ignores daylight
            // saving. For example, 23:58 plus 3 minutes becomes 00:01 on the next day.
            threeMinutesAfterUserIsPresent.normalize(true);

            final Time animationAllowedAfter30SecondsFromPresent = new Time();
            animationAllowedAfter30SecondsFromPresent.set(lastTimeUserWasPresent);
            animationAllowedAfter30SecondsFromPresent.second += 30;
            animationAllowedAfter30SecondsFromPresent.normalize(true);

            final Time now = new Time();
            now.setToNow();

            // Both ends of the window are exclusive. If the user was last present at 10:00:00, the
            // window runs from 10:00:30 to 10:03:00, so a tick at 10:01:00 animates, and ticks at
            // 10:00:20 or exactly 10:03:00 do not.
            if (now.after(animationAllowedAfter30SecondsFromPresent) &&
                     threeMinutesAfterUserIsPresent.after(now)) {
                startClockAnimation = true;
            }
        }

        //Update the widget ui
        WidgetFactory.create(widgetId,
                startClockAnimation,
                false,
                context,
                appWidgetManager,
                widgetPreferences.getWidgetType(),
                UpdateTrigger.UPDATE_TIME).executeOnWidgetUpdaterExecutor();
    }

    /**
     * Every caller runs this first, so the progress task is submitted to the executor before the
     * WidgetFactory task that the caller queues next.
     */
    private void executeInitialUpdate() {
        //Progress indicator update
        final WidgetProgressTask progressTask =
                WidgetProgressTaskFactory.create(widgetId, appWidgetManager, context);
        progressTask.executeOnWidgetUpdaterExecutor();
    }
}
