/*
 * Looks up the widget's settings and last known current weather, then has WidgetRemoteViewsBuilder
 * produce views for that weather under the widget type. Those views are wrapped with the id and
 * manager in a WidgetProgressTask.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepository;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepositoryFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;

/**
 * Creates the progress task using the layout chosen for the last stored weather of this widget and
 * its configured widget type.
 */
public final class WidgetProgressTaskFactory {

    /**
     * Each call creates its own settings and repository objects through their factories, so
     * nothing is cached between calls; the appWidgetManager is only handed on to the task.
     */
    public static WidgetProgressTask create(final int widgetId,
                                            final AppWidgetManager appWidgetManager,
                                            final Context context) {
        //Get current settings
        final WidgetSettings settings = WidgetSettingsFactory.create(context, widgetId);
        //Get last known weather conditions
        final CurrentConditionsRepository currentConditionsRepository =
                CurrentConditionsRepositoryFactory.create(context,widgetId);

        // If no weather was ever stored, NoData is used, which selects the scale-translate layout.
        WeatherCondition currentWeatherCondition = WeatherCondition.NoData;
        final CurrentWeather lastKnownWeatherData = currentConditionsRepository.getLastKnownCurrentWeatherData();
        // A null result means there is no last known weather. Any other value replaces NoData with
        // its own condition; for example, a cached Fog reading gives the views built for Fog.
        if(lastKnownWeatherData != null){
            currentWeatherCondition = lastKnownWeatherData.getWeatherCondition();
        }

        //Get remote view
        final WidgetRemoteViewsBuilder remoteViewsBuilder =
                new WidgetRemoteViewsBuilder(settings.getWidgetType(), context);
        // A new RemoteViews is built every time; it is not shared with any other task.
        RemoteViews remoteViews = remoteViewsBuilder.getRemoteViews(currentWeatherCondition);

        //Return Progress data task
        return new WidgetProgressTask(widgetId, remoteViews, appWidgetManager);
    }
}
