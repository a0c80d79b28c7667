/*
 * Builds the weather widget's RemoteViews from cached or freshly fetched current weather, and
 * reports whether that build succeeded. createRemoteViews reads the cached record and decides
 * whether to fetch again from the update trigger, the cache durations, the day and the location.
 * It then builds a layout for the resulting condition and binds settings and values to it through
 * bindWeather. Caught repository and location exceptions go to inherited error handlers, and the
 * views are still bound with whatever record was read. renderFailed carries the outcome to update,
 * so update is meaningful only after createRemoteViews has run.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.forecast.CacheDuration;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepository;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetRemoteViewsBuilder;
import com.ixmevex.animatedwidgets.todayweatherwidget.WidgetType;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.StringUtils;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.exception.HttpRequestException;
import com.ixmevex.animatedwidgets.util.exception.LocationAcquiringException;
import com.ixmevex.animatedwidgets.util.exception.LocationDisabledException;
import com.ixmevex.animatedwidgets.util.exception.LocationResolutionException;
import com.ixmevex.animatedwidgets.util.exception.NoInternetException;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

/**
 * Adds data to a widget remoteViews from a repository.
 */
public final class WeatherViewsUpdater extends WidgetPresenter {

    /**
     * Gives the cached record through getLastKnownCurrentWeatherData and a fresh one through
     * getTodayWeatherData.
     */
    private final CurrentConditionsRepository weatherRepository;

    /**
     * Draws the condition icon into this.remoteViews and, when asked, starts its animation.
     */
    private final WeatherIconRenderer weatherIconAnimator;

    /**
     * For real data, animation also needs cacheSettings.areAnimationsEnabled(). For the no-data
     * icon, only this flag is checked.
     */
    private final boolean animate;

    private final WidgetSettings widgetSettings;

    /**
     * Supplies the cache durations that decide when to refetch and when to show the age text, plus
     * the animation switch.
     */
    private final SettingsAggregate cacheSettings;

    /**
     * Selects which refresh rule createRemoteViews applies to an existing cached record.
     */
    private final UpdateTrigger updateType;

    private final UnitConverter temperatureFormatter;

    /**
     * Used only to compare the current position with the last stored location.
     */
    private final LocationResolver locationHelper;

    /**
     * Returns a layout chosen by weather condition, so the layout can differ between the cached
     * and the fresh record.
     */
    private final WidgetRemoteViewsBuilder widgetRemoteViews;

    private final DefaultValuesUpdater defaultValuesUpdater;

    /**
     * True after createRemoteViews caught an exception, and false after it completed. Before the
     * first call it is false.
     */
    private boolean renderFailed;

    /**
     * Initializes a new instance of the {@link WeatherViewsUpdater} class.
     */
    public WeatherViewsUpdater(final int appWidgetId,
                               final DateTimeHelper currentDateProvider,
                               final Context context,
                               final Handler handler,
                               final CurrentConditionsRepository weatherRepository,
                               final boolean forceUpdate,
                               final WeatherIconRenderer weatherIconAnimator,
                               final boolean animate,
                               final WidgetSettings widgetSettings,
                               final UnitConverter temperatureFormatter,
                               final WidgetRemoteViewsBuilder widgetRemoteViews,
                               final DefaultValuesUpdater defaultValuesUpdater,
                               final SettingsAggregate cacheSettings,
                               final UpdateTrigger updateType,
                               final LocationResolver locationHelper) {
        super(appWidgetId, currentDateProvider, context, handler, forceUpdate, true);

        this.renderFailed = false;
        // Only these five arguments are null-checked. A null repository, icon renderer,
        // widgetSettings or formatter surfaces later, when createRemoteViews or bindWeather first
        // uses it.
        Validation.validateNotNull(cacheSettings);
        Validation.validateNotNull(updateType);
        Validation.validateNotNull(locationHelper);
        Validation.validateNotNull(widgetRemoteViews, "widgetRemoteViews");
        Validation.validateNotNull(defaultValuesUpdater, "defaultValuesUpdater");

        this.weatherRepository = weatherRepository;
        this.weatherIconAnimator = weatherIconAnimator;
        this.animate = animate;
        this.widgetSettings = widgetSettings;
        this.temperatureFormatter = temperatureFormatter;
        this.widgetRemoteViews = widgetRemoteViews;
        this.defaultValuesUpdater = defaultValuesUpdater;
        this.cacheSettings = cacheSettings;
        this.updateType = updateType;
        this.locationHelper = locationHelper;
    }

    /**
     * Builds views up to three times: a no-data layout, a layout for the cached record, and one
     * for the final record. Each step replaces this.remoteViews, so an exception leaves the most
     * recent successful build in place for the error path. Returns this.remoteViews in both the
     * success and the failure path.
     */
    public RemoteViews createRemoteViews() {
        CurrentWeather currentWeather = null;
        // The no-data layout until the cached data is read, so an error in that read still has
        // views to show on.
        this.remoteViews = buildRemoteViews(null);
        try {
            currentWeather = this.weatherRepository.getLastKnownCurrentWeatherData();
            // Rebuilt from the cached record so that, if the fetch below throws, the error path
            // binds onto a layout that matches the cached condition.
            this.remoteViews = buildRemoteViews(currentWeather);

            // With no cached record, the method always fetches, whatever the trigger.
            if(currentWeather == null) {
                currentWeather =
                        this.weatherRepository.getTodayWeatherData();
            } else {
                switch (this.updateType) {
                    case MANUAL_UPDATE_WEATHER:
                        // A manual refresh waits only a third of the normal minimum cache time.
                        // For 30 minutes, that is 1,800,000 ms / 3 = 600,000 ms, so ten minutes.
                        // Long division truncates any remainder.
                        long minMinutesToCacheWeatherConsideringHighPriorityUpdateTime =
                                this.cacheSettings
                                        .getMinimumMinutesToCacheWeather().toMilliseconds() / 3;
                        // Any one of the three conditions triggers a fetch. Because ||
                        // short-circuits, the location check and the day check run only while the
                        // earlier checks are false.
                        if(isPassedMinimumTimeBetweenRequests(currentWeather.getLastUpdate(),
                                minMinutesToCacheWeatherConsideringHighPriorityUpdateTime) ||
                                isLocationChangedSignificantly() ||
                                isNextDaySinceLastUpdate(currentWeather.getLastUpdate())) {

                            currentWeather =
                                    this.weatherRepository.getTodayWeatherData();
                        }
                        break;
                    // Setup and configuration changes always fetch, however fresh the cache is.
                    case SETUP:
                    case ON_CHANGE_CONFIGURATION:
                        currentWeather = this.weatherRepository.getTodayWeatherData();
                        break;
                    case UPDATE_TIME:
                        // Uses the user-provided minimum in full and skips the location check,
                        // unlike the manual and user-present rules.
                        if(isPassedMinimumTimeBetweenRequests(currentWeather.getLastUpdate(),
                                this.cacheSettings
                                        .getUserProvidedMinimumMinutesToCacheCurrentWeather()
                                        .toMilliseconds()) ||
                                isNextDaySinceLastUpdate(currentWeather.getLastUpdate())) {

                            currentWeather =
                                    this.weatherRepository.getTodayWeatherData();
                        }
                        break;
                    // Same rule as UPDATE_TIME.
                    case AUTOMATIC_UPDATE_WEATHER:
                        if(isPassedMinimumTimeBetweenRequests(currentWeather.getLastUpdate(),
                                this.cacheSettings
                                        .getUserProvidedMinimumMinutesToCacheCurrentWeather()
                                        .toMilliseconds()) ||
                                isNextDaySinceLastUpdate(currentWeather.getLastUpdate())) {

                            currentWeather =
                                    this.weatherRepository.getTodayWeatherData();
                        }
                        break;
                    // Like AUTOMATIC_UPDATE_WEATHER, plus a refetch when the device has moved
                    // beyond the cache distance.
                    case ON_USER_PRESENT:
                        if(isPassedMinimumTimeBetweenRequests(currentWeather.getLastUpdate(),
                                this.cacheSettings
                                        .getUserProvidedMinimumMinutesToCacheCurrentWeather()
                                        .toMilliseconds()) ||
                                isLocationChangedSignificantly() ||
                                isNextDaySinceLastUpdate(currentWeather.getLastUpdate())) {

                            currentWeather =
                                    this.weatherRepository.getTodayWeatherData();
                        }
                        break;
                    // Any other trigger keeps the cached record without fetching.
                    default:
                        break;
                }
            }

            // Rebuilt because a fetched record may carry a different condition, and so need a
            // different layout, from the cached one.
            this.remoteViews = buildRemoteViews(currentWeather);
            bindWeather(currentWeather);
            // Cleared here so a success that follows an earlier failure is reported as a success.
            this.renderFailed = false;
            return this.remoteViews;
        } catch(final LocationDisabledException ex) {
            // A disabled location follows forceUpdate, while a location still being acquired
            // always passes false.
            onLocationException(this.context.getResources()
                    .getString(R.string.error_enable_location), forceUpdate);
        } catch(final LocationAcquiringException ex) {
            onLocationException(this.context.getResources()
                    .getString(R.string.acquiring_location), false);
        } catch (final LocationResolutionException ex) {
            onPlayServicesLocationException(this.context.getResources()
                    .getString(R.string.play_services_issue), forceUpdate,
                    ex.getConnectionResult());
        } catch (final NoInternetException ex) {
            // The last argument is true only when no record is held. That happens when the cache
            // read returned null and the fetch then threw, or the cache read itself threw. If a
            // cached record was read, a failed fetch leaves it in currentWeather, so this is
            // false.
            onGenericException(this.context.getResources().getString(R.string.error_enable_internet),
                    this.forceUpdate,
                    currentWeather == null);
        } catch (final HttpException ex) {
            onGenericException(
                    this.context.getResources().getString(R.string.error_http_exception),
                    this.forceUpdate,
                    currentWeather == null);
        } catch (final HttpRequestException ex) {
            onGenericException(
                    this.context.getResources().getString(R.string.error_http_exception),
                    this.forceUpdate,
                    currentWeather == null);
        } catch (final AppException ex) {
            onGenericException(
                    this.context.getResources().
                            getString(R.string.error_cannot_retrieve_weather),
                    this.forceUpdate,
                    currentWeather == null);
        }

        // Binds the cached record when one was read, or placeholders otherwise. The binding goes
        // onto the latest views built before the exception.
        bindWeather(currentWeather);
        this.renderFailed = true;
        return this.remoteViews;
    }

    /**
     * Applies visibility, icon padding and font colour from widgetSettings, then either the weather
     * values or placeholder texts. Requires this.remoteViews to be non-null.
     */
    private void bindWeather(final CurrentWeather currentWeather) {
        // Each of the three optional text views is shown or collapsed to match its settings flag.
        if(this.widgetSettings.isShowMinMax()) {
            this.remoteViews.setViewVisibility(R.id.min_max_temperature, View.VISIBLE);
        } else {
            this.remoteViews.setViewVisibility(R.id.min_max_temperature, View.GONE);
        }

        if(this.widgetSettings.isShowLocation()) {
            this.remoteViews.setViewVisibility(R.id.location, View.VISIBLE);
        } else {
            this.remoteViews.setViewVisibility(R.id.location, View.GONE);
        }

        if(this.widgetSettings.isShowWeatherDescription()) {
            this.remoteViews.setViewVisibility(R.id.weather_description, View.VISIBLE);
        } else {
            this.remoteViews.setViewVisibility(R.id.weather_description, View.GONE);
        }

        // RemoteViews.setViewPadding exists only from API 16, so older devices keep the layout's
        // icon padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final WidgetType widgetType = this.widgetSettings.getWidgetType();
            // getDimension returns pixels as a float, and the cast truncates: 12.75 becomes 12.
            int bottomPaddingGeneric =
                    (int) this.context.getResources().getDimension(R.dimen.padding_bottom_generic);
            int bottomPaddingForecast =
                    (int) this.context.getResources().getDimension(R.dimen.padding_bottom_forecast);
            // Without the clock, only bottom padding is set: the generic value for CurrentWeather,
            // none for SmallCurrentConditions, and the forecast value for every other type.
            if(!this.widgetSettings.isShowClock()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (widgetType == WidgetType.CurrentWeather) {
                        this.remoteViews.setViewPadding(R.id.weather_icon, 0,
                                0, 0, bottomPaddingGeneric);
                    } else if (widgetType == WidgetType.SmallCurrentConditions) {
                        this.remoteViews.setViewPadding(R.id.weather_icon, 0, 0,0, 0);
                    } else {
                        this.remoteViews.setViewPadding(R.id.weather_icon, 0,
                                0, 0, bottomPaddingForecast);
                    }
                }
            } else {
                // With the clock, the same per-type choice also adds top padding.
                // SmallCurrentConditions still gets none on any side.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    final int topPaddingForecast =
                            (int) this.context.getResources().getDimension(R.dimen.padding_top_forecast);
                    final int topPaddingGeneric =
                            (int) this.context.getResources().getDimension(R.dimen.padding_top_generic);

                    if (widgetType == WidgetType.CurrentWeather) {
                        this.remoteViews.setViewPadding(R.id.weather_icon,
                                0, topPaddingGeneric, 0, bottomPaddingGeneric);
                    } else if (widgetType == WidgetType.SmallCurrentConditions) {
                        //No change here.
                        this.remoteViews.setViewPadding(R.id.weather_icon, 0,
                                0, 0, 0);
                    } else {
                        this.remoteViews.setViewPadding(R.id.weather_icon,
                                0, topPaddingForecast, 0, bottomPaddingForecast);
                    }
                }
            }
        }

        // A null font colour leaves every text and button at its layout colour.
        final Integer fontColor = this.widgetSettings.getFontColor();
        if(fontColor != null) {
            this.remoteViews.setTextColor(R.id.min_max_temperature, fontColor);
        }

        if(fontColor != null) {
            this.remoteViews.setTextColor(R.id.last_update, fontColor);
        }

        if(fontColor != null) {
            // The refresh and settings buttons are images, so they are tinted through a colour
            // filter rather than a text colour.
            this.remoteViews.setInt(R.id.refresh, "setColorFilter", fontColor);
        }

        if(fontColor != null) {
            this.remoteViews.setInt(R.id.action_settings, "setColorFilter", fontColor);
        }

        if(fontColor != null) {
            this.remoteViews.setTextColor(R.id.location, fontColor);
        }

        if(fontColor != null) {
            this.remoteViews.setTextColor(R.id.temperature, fontColor);
        }

        if(fontColor != null) {
            this.remoteViews.setTextColor(R.id.weather_description, fontColor);
        }

        if(currentWeather != null) {
            if (currentWeather == null) {
                throw new IllegalArgumentException("The current weather is null.");
            }

            this.remoteViews.setTextViewText(R.id.location, currentWeather.getLocation());
            String description = StringUtils.capitalizeFirstLetter(
                    currentWeather.getWeatherDescription());
            this.remoteViews.setTextViewText(R.id.weather_description, description);

            // Formatted in the unit from the settings, then wrapped in the temperature string
            // resource.
            String tempValue = this.temperatureFormatter.convertToTemperatureString(
                    currentWeather.getTemperature(),
                    this.widgetSettings.getWeatherMeasureUnit());

            String temperature = this.context.getResources().getString(R.string.temperature,
                    tempValue);

            String minTemperature = this.temperatureFormatter.convertToMinTemperatureString(
                    currentWeather.getMinTemperature(),
                    this.widgetSettings.getWeatherMeasureUnit());
            String maxTemperature = this.temperatureFormatter.convertToMaxTemperatureString(
                    currentWeather.getMaxTemperature(),
                    this.widgetSettings.getWeatherMeasureUnit());

            //-1000 marks a temperature that is not available.
            if(currentWeather.getMinTemperature() == -1000.0) {
                minTemperature = "-";
            }

            if(currentWeather.getMaxTemperature() == -1000.0) {
                maxTemperature = "-";
            }
            String minMaxTemperature = this.context.getResources().
                    getString(R.string.min_max_temperature, minTemperature, maxTemperature);
            this.remoteViews.setTextViewText(R.id.temperature, temperature);
            this.remoteViews.setTextViewText(R.id.min_max_temperature, minMaxTemperature);
            // Day or night is judged from the record's sunrise and sunset times, and selects the
            // day or night icon variant.
            boolean dayNow = this.dateTimeHelper.isDayNow(
                    currentWeather.getSunriseTime(),
                    currentWeather.getSunsetTime());

            this.weatherIconAnimator.showActiveWeatherIcon(
                    currentWeather.getWeatherCondition(), this.remoteViews, dayNow);
            bindLastUpdate(currentWeather, this.remoteViews);
            // Animation requires both the constructor flag and the cache setting.
            if(this.animate && this.cacheSettings.areAnimationsEnabled()) {
                this.weatherIconAnimator
                        .startAnimation(currentWeather.getWeatherCondition(), this.remoteViews);
            }

        } else {
            // With no record, the no-data icon is drawn as daytime, and placeholder strings fill
            // the texts.
            this.weatherIconAnimator.showActiveWeatherIcon(
                    WeatherCondition.NoData, this.remoteViews, true);

            if(this.animate) {
                this.weatherIconAnimator
                        .startAnimation(WeatherCondition.NoData, this.remoteViews);
            }

            String location = this.context.getResources().getString(R.string.location);
            this.remoteViews.setTextViewText(R.id.location, location);

            String weatherDescription = this.context.getResources().getString(R.string.weather_description);
            weatherDescription = StringUtils.capitalizeFirstLetter(weatherDescription);
            this.remoteViews.setTextViewText(R.id.weather_description, weatherDescription);

            String degrees = this.context.getResources().getString(R.string.degrees);
            String minMaxTemperature = this.context.getResources().
                    getString(R.string.max_min);
            this.remoteViews.setTextViewText(R.id.temperature, degrees);
            this.remoteViews.setTextViewText(R.id.min_max_temperature, minMaxTemperature);

            // A null record leaves the last-update text empty, while the refresh layout is still
            // shown.
            bindLastUpdate(null, this.remoteViews);
        }
    }

    /**
     * Always shows the refresh layout. The age text appears only when the record is older than the
     * minimum cache duration's toValue(). For example, with a value of 30, a 20-minute-old record
     * shows nothing, and a 90-minute-old one shows hours_ago with (int)(90 / 60) = 1.
     */
    private void bindLastUpdate(final CurrentWeather currentWeather, final RemoteViews views) {
        views.setViewVisibility(R.id.refresh_layout, View.VISIBLE);
        String lastUpdate = "";
        if(currentWeather != null) {
            long millis = currentWeather.getLastUpdate();
            final Time timeNow = new Time();
            timeNow.setToNow();
            long nowMillis = timeNow.toMillis(false);

            long millisSinceLastUpdate = nowMillis - millis;
            // Divided as doubles, so fractions remain: 150,000 ms gives 2.5 minutes.
            double minutesSinceLastUpdate = (millisSinceLastUpdate / 1000.0) / 60.0;
            int hoursSinceLastUpdate = (int)(minutesSinceLastUpdate / 60.0);

            if(minutesSinceLastUpdate > this.cacheSettings.getMinimumMinutesToCacheWeather().toValue()) {
                // Under 60 minutes, whole minutes are shown, truncated. From there on, whole hours
                // are shown, truncated: 119 minutes shows 1.
                if(minutesSinceLastUpdate < 60) {
                    lastUpdate = this.context.getResources().getString(
                            R.string.minutes_ago,
                            (int) minutesSinceLastUpdate);
                } else {
                    lastUpdate = this.context.getResources().getString(
                            R.string.hours_ago,
                            hoursSinceLastUpdate);
                }
            }
        }

        views.setTextViewText(R.id.last_update, lastUpdate);
    }

    /**
     * Returns false when no last location is stored or either coordinate is null. Otherwise it
     * asks locationHelper whether the current position is farther than the cache distance from
     * that location.
     */
    private boolean isLocationChangedSignificantly() {

        boolean shouldUpdateNow = false;
        Double lastLatitude = null;
        Double lastLongitude = null;
        if(this.widgetSettings.getLastLocation() != null) {
            lastLatitude = this.widgetSettings.getLastLocation().getLatitude();
            lastLongitude = this.widgetSettings.getLastLocation().getLongitude();
        }

        if (lastLatitude != null && lastLongitude != null) {
            shouldUpdateNow = this.locationHelper.isDistanceBetweenCurrentLocationAndLocationFartherThanDistance(
                    lastLatitude,
                    lastLongitude,
                    CacheDuration.METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID.toValue());
        }
        return shouldUpdateNow;
    }

    /**
     * A null record selects the NoData layout. Every built view passes through
     * defaultValuesUpdater, so error and progress views start hidden.
     */
    private RemoteViews buildRemoteViews(final CurrentWeather currentWeather) {

        WeatherCondition weatherCondition = WeatherCondition.NoData;
        if(currentWeather != null) {
            weatherCondition = currentWeather.getWeatherCondition();
        }

        final RemoteViews views = this.widgetRemoteViews.getRemoteViews(weatherCondition);

        this.defaultValuesUpdater.update(views);

        return views;
    }

    /**
     * Ignores its argument and reports only the outcome of the last createRemoteViews. Before any
     * call it returns true.
     */
    @Override
    public boolean update(final RemoteViews view) {
        return !this.renderFailed;
    }

}
