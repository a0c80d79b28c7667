/*
 * Builds a WidgetUpdateTask for one widget id by creating a shared set of collaborators (settings,
 * icon renderer, conditions repository, layout builder, clock updater, Handler, location resolver)
 * and wiring them into a WeatherViewsUpdater. The widgetType argument then decides which extra
 * updater, if any, joins the task: DailyWeather adds a DailyWidgetUpdater, HourlyAndDailyWeather
 * adds a ForecastWidgetUpdater, and every other type gets only the base updaters. In every branch
 * a ToastMessageUpdater is appended as the last argument, but only when a manual weather update
 * runs while animations are disabled. Nothing is cached between calls, so each call builds a fresh
 * object graph.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Handler;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.forecastwidget.DailyWidgetUpdater;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepository;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepositoryFactory;
import com.ixmevex.animatedwidgets.model.forecast.DailyForecastFactory;
import com.ixmevex.animatedwidgets.model.forecast.ForecastCache;
import com.ixmevex.animatedwidgets.model.forecast.HourlyForecastFactory;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregateFactory;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettingsFactory;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.ClockDateUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.DefaultValuesUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.ForecastWidgetUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.IconWeatherConditionRenderer;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.ToastMessageUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.UpdateTrigger;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.WeatherIconRenderer;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.WeatherIconUriSetter;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.WeatherViewsUpdater;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.location.LocationFactory;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

/**
 * Factory to create a WidgetUpdateTask
 */
public final class WidgetFactory {

    /**
     * Returns a new task on each call and never returns null for a non-null widgetType, because
     * every switch branch, including default, assigns widgetUpdateTask before the break.
     */
    public static WidgetUpdateTask create(final int widgetId,
                                          final boolean showAnimation,
                                          final boolean showToastAndUpdateButton,
                                          final Context context,
                                          final AppWidgetManager appWidgetManager,
                                          final WidgetType widgetType,
                                          final UpdateTrigger updateTrigger) {

        // Settings are loaded per widget id, so two widgets of the same type can differ in clock,
        // units or layout; the same instance is shared by the clock, default-value, views and
        // forecast updaters.
        final WidgetSettings widgetSettings = WidgetSettingsFactory.create(context, widgetId);
        // The "default" folder becomes the "default/" prefix of every icon URI that this renderer
        // builds.
        final IconWeatherConditionRenderer iconRenderer = new IconWeatherConditionRenderer("default");
        final WeatherIconRenderer weatherIconRenderer = new WeatherIconRenderer(iconRenderer);
        final CurrentConditionsRepository repository = CurrentConditionsRepositoryFactory.create(context, widgetId);
        // The layout builder takes its type from the stored settings, while the switch below
        // branches on the widgetType argument, so the two values come from different sources.
        final WidgetRemoteViewsBuilder remoteViewsBuilderHelper =
                new WidgetRemoteViewsBuilder(widgetSettings.getWidgetType(),  context);
        final DateTimeHelper dateTimeHelper = new DateTimeHelper(context);
        final ClockDateUpdater clockDateUpdater = new ClockDateUpdater(context, widgetSettings);
        // The no-argument Handler constructor binds to the Looper of the calling thread, so create
        // must be called on a thread that has one, or construction throws; every updater given
        // this handler posts to that same thread.
        final Handler handler = new Handler();
        final UnitConverter unitConverter = new UnitConverter();
        final DefaultValuesUpdater defaultValuesUpdater = new DefaultValuesUpdater(widgetSettings);
        final SettingsAggregate settingsAggregate = SettingsAggregateFactory.create(context);
        // One resolver instance is passed to the views updater and to the daily or hourly updater,
        // so they all read the same widget's location.
        final LocationResolver locationResolver = LocationFactory.create(widgetId, context);
        // This single updater is reused in every branch below and goes into the task twice, once
        // as the fourth and once as the sixth constructor argument.
        final WeatherViewsUpdater widgetViewsUpdater = new WeatherViewsUpdater(
                widgetId,
                dateTimeHelper,
                context,
                handler, repository,
                showToastAndUpdateButton,
                weatherIconRenderer,
                showAnimation,
                widgetSettings,
                unitConverter,
                remoteViewsBuilderHelper,
                defaultValuesUpdater,
                settingsAggregate,
                updateTrigger,
                locationResolver);
        final WidgetClickIntents widgetClickIntents = new WidgetClickIntents(context, widgetId);
        // True only when the trigger is MANUAL_UPDATE_WEATHER and animations are off; for example,
        // a manual refresh with animations disabled gives true, while any other trigger gives
        // false even with animations disabled.
        final boolean showEnableAnimationsMessage = updateTrigger == UpdateTrigger.MANUAL_UPDATE_WEATHER && !settingsAggregate.areAnimationsEnabled();
        // Stays null when no hint is needed; each branch passes it to WidgetUpdateTask only under
        // the same showEnableAnimationsMessage test, so the null value never reaches a
        // constructor.
        final ToastMessageUpdater toastMessageUpdater = showEnableAnimationsMessage ?
                new ToastMessageUpdater(
                        context.getString(R.string.you_can_enable_animations_from_settings),
                        context,
                        handler) : null;

        WidgetUpdateTask widgetUpdateTask;
        // Switching on an enum throws NullPointerException when widgetType is null, before any
        // branch runs.
        switch (widgetType) {
            // Daily forecast: the base updaters plus DailyWidgetUpdater. It gets its own
            // repository, unit converter and settings aggregate, not the shared instances built
            // above.
            case DailyWeather:
                // Cache of daily forecast entries scoped to this widget id, so forecasts for
                // different widgets don't share storage.
                final ForecastCache dailyForecastCache = DailyForecastFactory.createForWidget(context, widgetId);
                // Icon URIs for the forecast rows are resolved from the same "default" folder that
                // the current-conditions renderer uses.
                final WeatherIconUriSetter dailyUriIconSetter = new WeatherIconUriSetter("default");
                final CurrentConditionsRepository dailyCurrentConditionsRepository = CurrentConditionsRepositoryFactory.create(context, widgetId);
                final UnitConverter dailyUnitConverter = new UnitConverter();
                final SettingsAggregate dailySettingsAggregate = SettingsAggregateFactory.create(context);
                final DailyWidgetUpdater dailyWidgetUpdater = new DailyWidgetUpdater(
                        dailyForecastCache,
                        context,
                        dailyUriIconSetter,
                        handler,
                        showToastAndUpdateButton,
                        dateTimeHelper,
                        dailyCurrentConditionsRepository,
                        dailyUnitConverter,
                        widgetSettings,
                        widgetId,
                        dailySettingsAggregate,
                        updateTrigger,
                        locationResolver
                );
                // The argument order is kept the same as in the base branches, with the daily
                // updater after the base updaters and the toast updater, when present, last.
                widgetUpdateTask = showEnableAnimationsMessage ?
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater,
                                dailyWidgetUpdater,
                                toastMessageUpdater
                        ) :
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater,
                                dailyWidgetUpdater
                        );
                break;
            case CurrentWeather:
                // Current-weather widgets get only the base updaters, plus the toast updater when
                // the hint applies.
                widgetUpdateTask = showEnableAnimationsMessage ?
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater,
                                toastMessageUpdater
                        ) :
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater
                        );
                break;
            case HourlyAndDailyWeather:
                // The hourly cache is created here, and a separate daily cache, a repository, a
                // unit converter and a settings aggregate are created inline for the forecast
                // updater, so it shares none of these with the views updater.
                final ForecastCache hourlyForecastCache = HourlyForecastFactory.createForWidget(context, widgetId);
                final ForecastWidgetUpdater forecastWidgetUpdater = new ForecastWidgetUpdater(
                        hourlyForecastCache,
                        context,
                        new WeatherIconUriSetter("default"),
                        handler,
                        showToastAndUpdateButton,
                        dateTimeHelper,
                        DailyForecastFactory.createForWidget(context, widgetId),
                        CurrentConditionsRepositoryFactory.create(context, widgetId),
                        new UnitConverter(),
                        widgetSettings,
                        widgetId,
                        SettingsAggregateFactory.create(context),
                        updateTrigger,
                        locationResolver);
                // Same layout as the daily branch, with the hourly-and-daily updater in the extra
                // slot.
                widgetUpdateTask = showEnableAnimationsMessage ?
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater,
                                forecastWidgetUpdater,
                                toastMessageUpdater
                        ) :
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater,
                                forecastWidgetUpdater
                        );
                break;

            case SmallCurrentConditions:
                // Builds the same base task as CurrentWeather; only the layout chosen from
                // settings differs.
                widgetUpdateTask = showEnableAnimationsMessage ?
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater,
                                toastMessageUpdater
                        ) :
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater
                        );
                break;

            // Covers any enum constant not listed above and falls back to the base updaters, so
            // adding a new type without its own case still yields a working task.
            default:
                widgetUpdateTask = showEnableAnimationsMessage ?
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater,
                                toastMessageUpdater
                        ) :
                        new WidgetUpdateTask(
                                widgetId,
                                appWidgetManager,
                                widgetClickIntents,
                                widgetViewsUpdater,
                                clockDateUpdater,
                                widgetViewsUpdater);
                break;
        }

        // At this point widgetUpdateTask has been assigned by exactly one branch.
        return widgetUpdateTask;
    }
}
