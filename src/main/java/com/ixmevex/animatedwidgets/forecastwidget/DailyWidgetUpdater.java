/*
 * Draws a four-slot daily forecast widget into RemoteViews. update first reads the cached
 * forecast, then chooses by UpdateTrigger whether to fetch a new one, using cache age, a change of
 * day since the last update and, for some triggers, how far the device moved. showDailyForecast
 * then fills in missing sun times, picks one entry per day starting from today, and sets each
 * slot's icon, day name and min/max text. Fetch failures are turned into messages through the base
 * class's error handlers, and the old forecast is drawn again. remoteViews is a base-class field
 * set at the start of update, and every drawing helper writes through it, so drawing is valid only
 * after update has stored it.
 */
package com.ixmevex.animatedwidgets.forecastwidget;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.DailyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherMeasureUnits;
import com.ixmevex.animatedwidgets.model.forecast.CacheDuration;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepository;
import com.ixmevex.animatedwidgets.model.forecast.ForecastCache;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.UpdateTrigger;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.WeatherIconUriSetter;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.WidgetPresenter;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.Validators.Validation;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.exception.HttpRequestException;
import com.ixmevex.animatedwidgets.util.exception.LocationAcquiringException;
import com.ixmevex.animatedwidgets.util.exception.LocationDisabledException;
import com.ixmevex.animatedwidgets.util.exception.LocationResolutionException;
import com.ixmevex.animatedwidgets.util.exception.NoInternetException;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget presenter that fills four day slots (icon, day name and min/max temperature) from the
 * cached forecast, or from a fresh fetch when the update trigger and cache rules call for one.
 */
public final class DailyWidgetUpdater extends WidgetPresenter {
    /**
     * The single source of both the cached forecast (getLastKnownForecastData) and fresh fetches
     * (getForecastData).
     */
    private final ForecastCache forecastRepository;
    private final WeatherIconUriSetter iconPresenter;
    /**
     * Read only to borrow sunrise and sunset when the forecast lacks them.
     */
    private final CurrentConditionsRepository currentWeatherReader;
    /**
     * Turns min and max temperatures into text in the unit chosen in widgetSettings.
     */
    private final UnitConverter temperatureFormatter;
    /**
     * Supplies the font color, the measure unit and the last saved location used by the moved-far
     * check.
     */
    private final WidgetSettings widgetSettings;
    private final boolean pendingUpdate;
    /**
     * Holds the cache time limits: the user-set forecast minutes for most triggers, and a separate
     * minimum for manual updates.
     */
    private final SettingsAggregate cacheSettings;
    /**
     * Fixed at construction, so one instance applies the same fetch policy on every call to
     * update.
     */
    private final UpdateTrigger updateTrigger;
    /**
     * Compares the current location with the saved one for isLocationMovedFar.
     */
    private final LocationResolver distanceChecker;

    /**
     * widgetId, dateTimeHelper, context, handler and forceUpdate go to WidgetPresenter. This class
     * later reads the inherited context, dateTimeHelper and forceUpdate fields.
     */
    public DailyWidgetUpdater(ForecastCache forecastCache, Context context,
                              WeatherIconUriSetter iconPresenter, Handler handler,
                              boolean forceUpdate, DateTimeHelper dateTimeHelper,
                              CurrentConditionsRepository currentWeatherReader,
                              UnitConverter temperatureFormatter,
                              WidgetSettings widgetSettings, int widgetId,
                              SettingsAggregate cacheSettings,
                              UpdateTrigger updateTrigger, LocationResolver distanceChecker) {
        super(widgetId, dateTimeHelper, context, handler, forceUpdate, true);
        this.pendingUpdate = false;
        // Only these three dependencies are checked for null here. The others are used unchecked
        // later.
        Validation.validateNotNull(cacheSettings);
        Validation.validateNotNull(updateTrigger);
        Validation.validateNotNull(distanceChecker);
        this.forecastRepository = forecastCache;
        this.iconPresenter = iconPresenter;
        this.currentWeatherReader = currentWeatherReader;
        this.temperatureFormatter = temperatureFormatter;
        this.widgetSettings = widgetSettings;
        this.cacheSettings = cacheSettings;
        this.updateTrigger = updateTrigger;
        this.distanceChecker = distanceChecker;
    }

    /**
     * Returns null past the end of the list, so callers blank that slot. Entries are cast to
     * DailyForecastEntity; any other WeatherEntity type in the list throws ClassCastException.
     */
    private static DailyForecastEntity getForecastAt(List<WeatherEntity> listWeatherEntity, int index) {
        return listWeatherEntity.size() > index ? (DailyForecastEntity) listWeatherEntity.get(index) : null;
    }

    /**
     * A null entry blanks both the day and the temperature. A missing min or max alone shows "-"
     * in its place, so the slot still shows a day name.
     */
    private void showTemperatureAndDay(int timeViewId, int temperatureId,
                                       DailyForecastEntity dailyForecastEntity) {
        if (dailyForecastEntity == null) {
            remoteViews.setTextViewText(temperatureId, "");
            remoteViews.setTextViewText(timeViewId, "");
        } else {
            // Only the entry's start time is read, for the day name; its end time plays no part in
            // the slot.
            Time from = dailyForecastEntity.getFrom();
            Double minTemperature = dailyForecastEntity.getMinTemperature();
            Double maxTemperature = dailyForecastEntity.getMaxTemperature();

            WeatherMeasureUnits weatherMeasureUnits = widgetSettings.getWeatherMeasureUnit();
            String temperatureMin = minTemperature != null ?
                    temperatureFormatter.convertToMinTemperatureString(minTemperature, weatherMeasureUnits) :
                    "-";

            String temperatureMax = maxTemperature != null ?
                    temperatureFormatter.convertToMaxTemperatureString(maxTemperature, weatherMeasureUnits) :
                    "-";

            // min_max_temperature receives min first, then max; the resource's placeholders must
            // follow that order.
            String temperature = context.getResources().getString(R.string.min_max_temperature,
                    temperatureMin, temperatureMax);

            // The day name comes from the entry's start, so an entry is shown under the day it
            // begins.
            String dayName = dateTimeHelper.getDayName(from);
            remoteViews.setTextViewText(temperatureId, temperature);
            remoteViews.setTextViewText(timeViewId, dayName);
        }
    }

    /**
     * Slots always use the day variant of the icon. An index past the list's end shows the NoData
     * icon.
     */
    private void showWeatherIcon(int index, List<WeatherEntity> listOfWeatherForecasts, int weatherIconId) {
        WeatherEntity dailyForecastEntity = getForecastAt(listOfWeatherForecasts, index);

        WeatherCondition weatherCondition = WeatherCondition.NoData;
        if (dailyForecastEntity != null) {
            weatherCondition = dailyForecastEntity == null ? WeatherCondition.NoData : dailyForecastEntity.getWeatherCondition();
        }

        iconPresenter.showWeatherIcon(weatherIconId, weatherCondition, true, remoteViews);
    }

    /**
     * Mutates the given forecast by filling in sunrise and sunset before the slots are drawn.
     */
    private void showDailyForecast(Forecast dailyForecast) {
        Integer fontColor = widgetSettings.getFontColor();
        // With no font color set, the views keep the color from the layout.
        if (fontColor != null) {
            remoteViews.setTextColor(R.id.time1, fontColor);
            remoteViews.setTextColor(R.id.time2, fontColor);
            remoteViews.setTextColor(R.id.time3, fontColor);
            remoteViews.setTextColor(R.id.time4, fontColor);
            remoteViews.setTextColor(R.id.temperature1, fontColor);
            remoteViews.setTextColor(R.id.temperature2, fontColor);
            remoteViews.setTextColor(R.id.temperature3, fontColor);
            remoteViews.setTextColor(R.id.temperature4, fontColor);
        }
        if (dailyForecast != null) {
            // Sun times are written onto the passed Forecast object itself; nothing in this method
            // saves that object anywhere.
            CurrentWeather currentWeather = currentWeatherReader.
                    getLastKnownCurrentWeatherData();
            if (currentWeather != null) {
                // Sunrise and sunset are taken from the last known current weather only when the
                // forecast lacks them. Values already present are kept.
                if (dailyForecast.getSunrise() == null) {
                    // Each filled-in time is a new Time object, so the forecast gets its own
                    // object for it.
                    Time timeSunrise = new Time();
                    timeSunrise.set(currentWeather.getSunrise());
                    dailyForecast.setSunrise(timeSunrise);
                }
                if (dailyForecast.getSunset() == null) {
                    Time timeSunset = new Time();
                    timeSunset.set(currentWeather.getSunset());
                    dailyForecast.setSunset(timeSunset);
                }
            } else {
                // No current weather known: assume sunrise at 7:00 and sunset at 19:00 today where
                // the forecast lacks them. Values already present are kept.
                Time timeNow = new Time();
                // Only today's date is taken from now; the times of day are fixed. Example: at
                // 15:30 on 10 Mar the defaults become 10 Mar 07:00:00 and 10 Mar 19:00:00.
                timeNow.setToNow();
                Time sunrise = new Time();
                sunrise.set(0, 0, 7, timeNow.monthDay, timeNow.month, timeNow.year);
                sunrise.normalize(false);
                if (dailyForecast.getSunrise() == null) {
                    dailyForecast.setSunrise(sunrise);
                }

                Time sunset = new Time();
                sunset.set(0, 0, 19, timeNow.monthDay, timeNow.month, timeNow.year);
                if (dailyForecast.getSunset() == null) {
                    dailyForecast.setSunset(sunset);
                }
            }

            if (dailyForecast == null) {
                throw new IllegalArgumentException("The daily forecast is null.");
            }
            int timeCount = 4;
            // Four slots match the four icon, time and temperature views in the layout.
            List<WeatherEntity> weatherDataEntitiesStartingFromNow = getWeatherDataEntitiesStartingFromNow(timeCount, dailyForecast.getForecastData());
            // The call above uses this class's own day-by-day picker, not Forecast's method of the
            // same name, which picks entries not yet ended. Icons and texts both index the same
            // picked list, so slot n's icon, day and temperatures describe the same entry.
            showWeatherIcon(0, weatherDataEntitiesStartingFromNow, R.id.weather_icon1);
            showWeatherIcon(1, weatherDataEntitiesStartingFromNow, R.id.weather_icon2);
            showWeatherIcon(2, weatherDataEntitiesStartingFromNow, R.id.weather_icon3);
            showWeatherIcon(3, weatherDataEntitiesStartingFromNow, R.id.weather_icon4);

            showTemperatureAndDay(R.id.time1, R.id.temperature1, getForecastAt(weatherDataEntitiesStartingFromNow, 0));
            showTemperatureAndDay(R.id.time2, R.id.temperature2, getForecastAt(weatherDataEntitiesStartingFromNow, 1));
            showTemperatureAndDay(R.id.time3, R.id.temperature3, getForecastAt(weatherDataEntitiesStartingFromNow, 2));
            showTemperatureAndDay(R.id.time4, R.id.temperature4, getForecastAt(weatherDataEntitiesStartingFromNow, 3));

        } else {
            // No forecast at all: every slot shows the NoData icon in its day variant, and every
            // text is set to an empty string.
            showFirstWeatherIcon(WeatherCondition.NoData, true, remoteViews);
            showSecondWeatherIcon(WeatherCondition.NoData, true, remoteViews);
            showThirdWeatherIcon(WeatherCondition.NoData, true, remoteViews);
            showFourWeatherIcon(WeatherCondition.NoData, true, remoteViews);

            showTemperatureAndDay(R.id.time1, R.id.temperature1, null);
            showTemperatureAndDay(R.id.time2, R.id.temperature2, null);
            showTemperatureAndDay(R.id.time3, R.id.temperature3, null);
            showTemperatureAndDay(R.id.time4, R.id.temperature4, null);

            showTemperatureAndDay(R.id.time1, R.id.time1, null);
            showTemperatureAndDay(R.id.time2, R.id.time2, null);
            showTemperatureAndDay(R.id.time3, R.id.time3, null);
            showTemperatureAndDay(R.id.time4, R.id.time4, null);
        }
    }

    /**
     * True only when a last location is saved and the current location is farther from it than
     * METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID. With no saved location it never forces a refetch.
     */
    private boolean isLocationMovedFar() {

        Double lastLatitude = null;
        Double lastLongitude = null;

        // Both coordinates must be present; a saved location with only one of them also counts as
        // no saved location.
        if (widgetSettings.getLastLocation() != null) {
            lastLatitude = widgetSettings.getLastLocation().getLatitude();
            lastLongitude = widgetSettings.getLastLocation().getLongitude();
        }

        if (lastLatitude != null && lastLongitude != null) {
            // This CacheDuration is the one in model.forecast, not the minutes enum in
            // model.entities. Its constant's toValue is passed to the resolver as the distance
            // limit.
            Double distanceUntilWeatherCacheIsNotValid = CacheDuration.METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID.toValue();
            return distanceChecker.isDistanceBetweenCurrentLocationAndLocationFartherThanDistance(lastLatitude, lastLongitude, distanceUntilWeatherCacheIsNotValid);
        }
        return false;

    }

    /**
     * Picks at most timeCount entries, never two from the same calendar day, in list order. The
     * threshold starts at yesterday 23:59:59, so an entry is taken only if it starts after it.
     * Each taken entry moves the threshold one day later. Example: on 10 Mar the first entry
     * starting after 9 Mar 23:59:59 is taken; the next must start after 10 Mar 23:59:59. Earlier
     * entries are skipped. An empty input gives an empty list.
     */
    public final List<WeatherEntity> getWeatherDataEntitiesStartingFromNow(int timeCount, List<WeatherEntity> weatherDataEntities) {

        List<WeatherEntity> weatherEntityList = new ArrayList<>();
        int currentItemCount = 0;
        // Start at the end of yesterday; each taken entry moves the threshold one day forward.
        Time currentDate = new Time();
        currentDate.setToNow();
        // On the 1st of a month monthDay - 1 is 0; normalize(true) rolls it back to the last day
        // of the previous month (1 Mar becomes 28 or 29 Feb). Passing true ignores the DST flag
        // when normalizing.
        currentDate.set(59, 59, 23, currentDate.monthDay - 1, currentDate.month, currentDate.year);
        currentDate.normalize(true);
        // The input list is only read; the entries taken keep their list order in the result.
        for (WeatherEntity w : weatherDataEntities
        ) {
            if (dateTimeHelper.isAfter(w.getFrom(), currentDate)) {
                if (currentItemCount < timeCount) {
                    weatherEntityList.add(w);
                    currentItemCount++;
                    // Moving past the month's last day (for example 31 + 1) is carried into the
                    // next month by normalize.
                    currentDate.monthDay = currentDate.monthDay + 1;
                    currentDate.normalize(true);
                } else {
                    // Once timeCount entries are taken, the rest of the list is not scanned.
                    break;
                }

            }
        }

        return weatherEntityList;
    }

    /**
     * These four methods differ only in the icon view they target: weather_icon1 to weather_icon4.
     */
    public final void showFirstWeatherIcon(WeatherCondition weatherConditions, boolean isDayNow, RemoteViews remoteWidgetView) {
        iconPresenter.showWeatherIcon(R.id.weather_icon1, weatherConditions, isDayNow, remoteWidgetView);
    }

    public final void showSecondWeatherIcon(WeatherCondition weatherConditions, boolean isDayNow, RemoteViews remoteWidgetView) {
        iconPresenter.showWeatherIcon(R.id.weather_icon2, weatherConditions, isDayNow, remoteWidgetView);
    }

    public final void showThirdWeatherIcon(WeatherCondition weatherConditions, boolean isDayNow, RemoteViews remoteWidgetView) {
        iconPresenter.showWeatherIcon(R.id.weather_icon3, weatherConditions, isDayNow, remoteWidgetView);
    }

    public final void showFourWeatherIcon(WeatherCondition weatherConditions, boolean isDayNow, RemoteViews remoteWidgetView) {
        iconPresenter.showWeatherIcon(R.id.weather_icon4, weatherConditions, isDayNow, remoteWidgetView);
    }

    @Override
    public final boolean update(RemoteViews remoteViews) {
        // Stored before anything else, because showDailyForecast and its helpers write through
        // this field rather than a parameter.
        this.remoteViews = remoteViews;

        // Declared outside the try so that the catches and the final redraw see whichever forecast
        // was last assigned.
        Forecast dailyForecast = null;
        try {
            // The cached forecast is read first. The triggers below use it to decide whether to
            // fetch, and it is what stays on screen if a fetch throws.
            dailyForecast = forecastRepository.getLastKnownForecastData();

            // updateTrigger was checked for null in the constructor, so the switch never receives
            // null.
            switch (updateTrigger) {
                // Setup and configuration changes always fetch, whatever the cache age.
                case SETUP:
                case ON_CHANGE_CONFIGURATION:
                    // Every fetch path passes the same false argument, so the triggers differ only
                    // in when they fetch.
                    dailyForecast = forecastRepository.getForecastData(false);
                    break;
                // Fetches for any one of three reasons: the cache time has passed, the device is
                // far from the saved location, or the day has changed since the last update. With
                // no cache, it always fetches.
                case ON_USER_PRESENT: {
                    if (dailyForecast == null) {
                        dailyForecast = forecastRepository.getForecastData(false);
                    } else {
                        // A cached forecast must carry its last-update time; a null here throws a
                        // NullPointerException that none of the catches below handle.
                        long lastUpdateMillis = dailyForecast.getLastUpdate().toMillis(false);
                        // The || tests short-circuit from left to right, so the location check
                        // runs only when the cache time has not yet passed.
                        if (
                                isPassedMinimumTimeBetweenRequests(lastUpdateMillis,
                                        cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                        ||
                                        isLocationMovedFar()
                                        ||
                                        isNextDaySinceLastUpdate(lastUpdateMillis)) {

                            dailyForecast = forecastRepository.getForecastData(false);
                        }
                    }
                    break;
                }
                // Automatic and time-tick updates do not check location movement. Only the
                // user-present and manual triggers refetch because the device moved.
                case AUTOMATIC_UPDATE_WEATHER: {
                    if (dailyForecast == null) {
                        dailyForecast = forecastRepository.getForecastData(false);
                    } else {
                        long lastUpdateMillis = dailyForecast.getLastUpdate().toMillis(false);
                        // The same cache-time and day-change tests as ON_USER_PRESENT, without the
                        // location test.
                        if (isPassedMinimumTimeBetweenRequests(lastUpdateMillis,
                                cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                ||
                                isNextDaySinceLastUpdate(lastUpdateMillis)) {

                            dailyForecast = forecastRepository.getForecastData(false);
                        }
                    }
                    break;
                }
                case MANUAL_UPDATE_WEATHER: {
                    // We allow weather update after MinimumMinutesToCache minutes.
                    if (dailyForecast == null) {
                        dailyForecast = forecastRepository.getForecastData(false);
                    } else {
                        long lastUpdateMillis = dailyForecast.getLastUpdate().toMillis(false);
                        // Manual updates use getMinimumMinutesToCacheWeather, unlike the other
                        // triggers, which use the user-provided forecast cache time.
                        if (isPassedMinimumTimeBetweenRequests(lastUpdateMillis,
                                cacheSettings.getMinimumMinutesToCacheWeather().toMilliseconds())
                                ||
                                isLocationMovedFar()
                                ||
                                isNextDaySinceLastUpdate(lastUpdateMillis)) {

                            dailyForecast = forecastRepository.getForecastData(false);
                        }
                    }
                    break;
                }
                // The same policy as AUTOMATIC_UPDATE_WEATHER: the user-set cache time or a day
                // change, with no location test.
                case UPDATE_TIME: {
                    if (dailyForecast == null) {
                        dailyForecast = forecastRepository.getForecastData(false);
                    } else {
                        long lastUpdateMillis = dailyForecast.getLastUpdate().toMillis(false);
                        if (isPassedMinimumTimeBetweenRequests(lastUpdateMillis,
                                cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds())
                                ||
                                isNextDaySinceLastUpdate(lastUpdateMillis)) {

                            dailyForecast = forecastRepository.getForecastData(false);
                        }
                    }
                    break;
                }
                default: {
                    // IllegalArgumentException is a platform type and not an app exception type,
                    // so none of the catches below handle it and it leaves update.
                    throw new IllegalArgumentException("The update weather trigger is invalid: " + updateTrigger);
                }
            }

            // Success path: draw the forecast and report true. The failure paths below draw again
            // and report false.
            showDailyForecast(dailyForecast);
            return true;
        } catch (LocationDisabledException e) {
            // Location failures show a message that depends on the kind of failure, and they pass
            // only forceUpdate to the handler.
            onLocationException(context.getResources().getString(R.string.error_enable_location),
                    forceUpdate);
        } catch (LocationAcquiringException e) {
            onLocationException(context.getResources().getString(R.string.acquiring_location),
                    forceUpdate);
        } catch (LocationResolutionException e) {
            // Play services failures also hand the exception's ConnectionResult to the base
            // class's handler.
            onPlayServicesLocationException(context.getResources().getString(R.string.play_services_issue),
                    forceUpdate,
                    e.getConnectionResult());

        } catch (NoInternetException e) {
            String errorMessage = context.getResources().getString(R.string.error_enable_internet);
            // The last argument is true only when there is no forecast at all to fall back on; the
            // location errors above do not pass it.
            onGenericException(errorMessage, forceUpdate, dailyForecast == null);
        } catch (HttpException e) {
            String errorMessage = context.getResources().getString(R.string.error_http_exception);
            onGenericException(errorMessage, forceUpdate, dailyForecast == null);
        } catch (HttpRequestException e) {
            String errorMessage = context.getResources().getString(R.string.error_http_exception);
            onGenericException(errorMessage, forceUpdate, dailyForecast == null);
        } catch (AppException e) {
            String errorMessage = context.getResources().getString(R.string.error_cannot_retrieve_weather);
            onGenericException(errorMessage, forceUpdate, dailyForecast == null);
        }

        // If a fetch threw, dailyForecast still holds the cached forecast read before the switch,
        // so old data is redrawn. It is null only if nothing was cached or the cache read itself
        // threw.
        showDailyForecast(dailyForecast);

        // false tells the caller that the fetch failed, even though old data, or NoData slots,
        // were drawn.
        return false;
    }
}
