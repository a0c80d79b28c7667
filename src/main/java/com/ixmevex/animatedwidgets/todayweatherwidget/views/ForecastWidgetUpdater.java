/*
 * Decides, from what triggered the update, whether the widget can keep the last cached forecast or
 * must request a new one, then draws three forecast slots: the next two hourly entries and
 * tomorrow. update stores the RemoteViews in the inherited field that showForecast and
 * showHourlyData write through, so it must run before those helpers. Location and network
 * exceptions are turned into string resources and passed to the base-class handlers, after which
 * showForecast still runs with whatever forecast was obtained. That can be the cached one, or
 * null, which yields NoData icons and blank texts. Before icons are picked, missing sunrise and
 * sunset times are filled in, from current weather or from fixed hours, so that day or night
 * variants can be chosen.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.entities.HourlyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.forecast.CacheDuration;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepository;
import com.ixmevex.animatedwidgets.model.forecast.ForecastCache;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.UnitConverter;
import com.ixmevex.animatedwidgets.util.exception.HttpException;
import com.ixmevex.animatedwidgets.util.exception.HttpRequestException;
import com.ixmevex.animatedwidgets.util.exception.LocationAcquiringException;
import com.ixmevex.animatedwidgets.util.exception.LocationDisabledException;
import com.ixmevex.animatedwidgets.util.exception.LocationResolutionException;
import com.ixmevex.animatedwidgets.util.exception.NoInternetException;
import com.ixmevex.animatedwidgets.util.location.LocationResolver;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.List;

/**
 * A widget updater that updates the weather forecast.
 */
public final class ForecastWidgetUpdater extends WidgetPresenter {

    private final boolean isLoading;

    /**
     * Selects which freshness rule update applies to the cached forecast; the constructor checks
     * it for null.
     */
    private final UpdateTrigger updateTrigger;

    /**
     * update reads the stored forecast with getLastKnownForecastData and calls
     * getForecastData(false) when there is none or when the trigger's rule says the stored one
     * must be replaced.
     */
    private final ForecastCache forecastCache;

    /**
     * Read only by isLocationChanged, which compares the current position with the last saved one.
     */
    private final LocationResolver locationChecker;

    /**
     * Returns true only when the whole try block, including drawing, finishes. When one of the
     * caught exceptions is thrown, the matching handler runs, the widget is still drawn with the
     * forecast value held at that moment, and false is returned.
     */
    @Override
    public final boolean update(final RemoteViews remoteViews) {
        // Must be stored first, because showForecast and showHourlyData write to this field rather
        // than taking the views as a parameter.
        this.remoteViews = remoteViews;
        // Declared outside the try so the catch blocks and the final showForecast see the last
        // value assigned. If the cached read succeeded but the refresh threw, the cached forecast
        // is still drawn and forecast == null is false.
        Forecast forecast = null;

        try {
            forecast = forecastCache.getLastKnownForecastData();
            if (forecast != null) {
                // Time of the cached forecast in epoch milliseconds, the reference point for every
                // age and day-change check below.
                long lastUpdateWeatherMillis = forecast.getLastUpdate().toMillis(false);

                // UPDATE_TIME and AUTOMATIC_UPDATE_WEATHER refresh when the user-provided cache
                // interval has passed or isNextDaySinceLastUpdate is true. ON_USER_PRESENT adds a
                // location check, and MANUAL_UPDATE_WEATHER uses getMinimumMinutesToCacheWeather
                // instead of the user value. For example, with a 60 minute user interval and a
                // forecast from 10:00, an ON_USER_PRESENT update at 10:30 keeps the cache unless
                // the device moved beyond the distance threshold or a day change is reported.
                switch (this.updateTrigger){
                    case UPDATE_TIME:
                        if(this.isPassedMinimumTimeBetweenRequests(
                                lastUpdateWeatherMillis,
                                this.cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds()
                                ) ||
                                this.isNextDaySinceLastUpdate(lastUpdateWeatherMillis)) {

                            forecast = forecastCache.getForecastData(false);
                        }
                        break;
                    // Manual requests are measured against the non-user minimum, so they can
                    // refresh sooner or later than the automatic triggers depending on the two
                    // settings.
                    case MANUAL_UPDATE_WEATHER:
                        if(this.isPassedMinimumTimeBetweenRequests(
                                lastUpdateWeatherMillis,
                                this.cacheSettings.getMinimumMinutesToCacheWeather().toMilliseconds()
                                ) ||
                                this.isLocationChanged() ||
                                this.isNextDaySinceLastUpdate(lastUpdateWeatherMillis)) {

                            forecast = forecastCache.getForecastData(false);
                        }
                        break;
                    case ON_USER_PRESENT:
                        if(this.isPassedMinimumTimeBetweenRequests(
                                lastUpdateWeatherMillis,
                                this.cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds()
                                ) ||
                                this.isLocationChanged() ||
                                this.isNextDaySinceLastUpdate(lastUpdateWeatherMillis)) {

                            forecast = forecastCache.getForecastData(false);
                        }
                        break;
                    case AUTOMATIC_UPDATE_WEATHER:
                        if(this.isPassedMinimumTimeBetweenRequests(lastUpdateWeatherMillis,
                                this.cacheSettings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds()
                                ) || this.isNextDaySinceLastUpdate(lastUpdateWeatherMillis)) {

                            forecast = forecastCache.getForecastData(false);
                        }
                        break;
                    // Configuration changes and first setup fall through to the same branch and
                    // always request data, ignoring cache age and location.
                    case ON_CHANGE_CONFIGURATION:
                    case SETUP:
                        forecast = forecastCache.getForecastData(false);
                        break;
                    // All six UpdateTrigger constants have a case, so this is reached only if a
                    // constant is added without a matching case here.
                    default:
                        throw new IllegalArgumentException(
                                "The updateWeatherTrigger is invalid" + this.updateTrigger.toString());
                }

            } else {
                // With nothing cached, the forecast is always requested, whatever the trigger.
                forecast = forecastCache.getForecastData(false);
            }

            // Reached only when no exception was thrown, so the widget is drawn once and update
            // reports success.
            this.showForecast(forecast);

            return true;
        } catch (LocationDisabledException exception){
            // The location handlers receive only the message and the force flag, with no
            // indication of whether a forecast exists.
            final String locationDisabledMessage =
                    this.context.getResources().getString(R.string.error_enable_location);
            this.onLocationException(locationDisabledMessage, this.forceUpdate);
        } catch (LocationAcquiringException exception){
            final String acquiringLocationMessage =
                    this.context.getResources().getString(R.string.acquiring_location);
            this.onLocationException(acquiringLocationMessage, this.forceUpdate);
        } catch (LocationResolutionException exception){
            final String acquiringLocationMessage =
                    this.context.getResources().getString(R.string.play_services_issue);
            // Also forwards the connection result carried by the exception, for the base class to
            // act on.
            this.onPlayServicesLocationException(acquiringLocationMessage, this.forceUpdate, exception.getConnectionResult());
        } catch (NoInternetException exception){
            final String noInternetExceptionErrorMessage =
                    this.context.getResources().getString(R.string.error_enable_internet);
            // The third argument is true only when no forecast was obtained, either cached or
            // fetched, so the handler can tell an empty widget from one that still shows older
            // data.
            this.onGenericException(noInternetExceptionErrorMessage, this.forceUpdate, forecast == null);
        } catch (HttpException exception){
            final String httpExceptionErrorMessage =
                    this.context.getResources().getString(R.string.error_http_exception);
            this.onGenericException(httpExceptionErrorMessage, this.forceUpdate, forecast == null);
        } catch (HttpRequestException exception){
            final String httpExceptionErrorMessage =
                    this.context.getResources().getString(R.string.error_http_exception);
            this.onGenericException(httpExceptionErrorMessage, this.forceUpdate, forecast == null);
        } catch (AppException exception) {
            // Any other AppException gets the general cannot-retrieve message and follows the same
            // path as the network errors.
            final String noWeatherForecastCouldBeRetrievedErrorMessage =
                    this.context.getResources().getString(R.string.error_cannot_retrieve_weather);
            this.onGenericException(noWeatherForecastCouldBeRetrievedErrorMessage, this.forceUpdate, forecast == null);
        }

        // Drawing after an error keeps the widget consistent: a cached forecast is shown as usual,
        // and a null one leads to NoData icons and blank texts.
        this.showForecast(forecast);

        return false;
    }

    /**
     * Gets tomorrow's weather condition.
     * @return the weather condition for tomorrow.
     */
    private WeatherCondition getTomorrowWeatherCondition(){
        // Reads the daily cache, not the hourly one, and uses entry 1 only when the list has more
        // than two entries and that entry's start falls on tomorrow. With daily entries for today,
        // tomorrow and the day after, it returns tomorrow's condition. Any exception, and any
        // other case, gives null, and showForecast then falls back to hourly data.
        WeatherCondition result = null;
        try {
            final Forecast forecast = this.dailyForecastCache.getLastKnownForecastData();
            if(forecast != null && forecast.getForecastData().size() > 2){
                final WeatherEntity forecastDay = forecast.getForecastData().get(1);
                final CalendarDate forecastDate = CalendarDate.from(forecastDay.getFrom());
                boolean isTomorrow = forecastDate.isTomorrow();
                if(isTomorrow) {
                    result = forecastDay.getWeatherCondition();
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * A reference to the ForecastCache object.
     */
    private final ForecastCache dailyForecastCache;

    /**
     * A reference to the WeatherIconUriSetter object.
     */
    private final WeatherIconUriSetter signImageSetter;

    /**
     * A reference to the CurrentConditionsRepository object.
     */
    private final CurrentConditionsRepository currentWeatherProvider;

    /**
     * A reference to the converter that allows to converts from different weather unites to a string.
     */
    private final UnitConverter temperatureFormatter;

    /**
     * A reference to the {@link WidgetSettings} object.
     */
    private final WidgetSettings widgetSettings;

    /**
     * A reference to the {@link SettingsAggregate} object.
     */
    private final SettingsAggregate cacheSettings;

    /**
     * Initialize a new instance of
     * {@link ForecastWidgetUpdater} class.
     *
     * @param forecastCache                            A reference to the {@link ForecastCache} used to update the forecast.
     * @param widgetSettings                           A reference to a {@link WidgetSettings} that provides the widget settings.
     * @param context                                  A reference to the context of the application.
     * @param appWidgetId                              The Id of the widget.
     * @param signImageSetter                          A reference to a {@link WeatherIconUriSetter} objec used to manipulates the UI in order to show the correct weather icon on the widget.
     * @param mainHandler                              A reference to the {@link Handler} of the main thread.
     * @param isForced                                 A value indicating whether it is forced.
     * @param dailyForecastCache                       A reference to the daily {@link ForecastCache}, read for tomorrow's icon.
     * @param temperatureFormatter                     A reference to the {@link UnitConverter} object.
     * @param dateTimeHelper                           A reference to the {@link DateTimeHelper} object.
     * @param currentWeatherProvider                   A reference to a {@link CurrentConditionsRepository}.
     * @param cacheSettings                            A reference to a {@link SettingsAggregate}.
     * @param trigger                                  The trigger that causes the update.
     * @param locationChecker                          Reference to helper that verifies location-related operations.
     */
    public ForecastWidgetUpdater(final ForecastCache forecastCache,
                                 final Context context,
                                 final WeatherIconUriSetter signImageSetter,
                                 final Handler mainHandler,
                                 final boolean isForced,
                                 final DateTimeHelper dateTimeHelper,
                                 final ForecastCache dailyForecastCache,
                                 final CurrentConditionsRepository currentWeatherProvider,
                                 final UnitConverter temperatureFormatter,
                                 final WidgetSettings widgetSettings,
                                 final int appWidgetId,
                                 final SettingsAggregate cacheSettings,
                                 final UpdateTrigger trigger,
                                 final LocationResolver locationChecker) {

        // context, dateTimeHelper, forceUpdate and remoteViews, used throughout this class, are
        // inherited from WidgetPresenter; the base constructor receives the widget id, helper,
        // context, handler and force flag.
        super(appWidgetId, dateTimeHelper, context, mainHandler, isForced, true);
        // forecastCache and dailyForecastCache are separate parameters of the same type. Only
        // dailyForecastCache, cacheSettings, trigger and locationChecker are checked for null
        // here.
        this.isLoading = false;
        // These checks run before any field is assigned.
        Validation.validateNotNull(cacheSettings);
        Validation.validateNotNull(trigger);
        Validation.validateNotNull(locationChecker);
        Validation.validateNotNull(dailyForecastCache);

        this.updateTrigger = trigger;
        this.locationChecker = locationChecker;
        this.dailyForecastCache = dailyForecastCache;
        this.signImageSetter = signImageSetter;
        this.currentWeatherProvider = currentWeatherProvider;
        this.temperatureFormatter = temperatureFormatter;
        this.widgetSettings = widgetSettings;
        this.cacheSettings = cacheSettings;
        this.forecastCache = forecastCache;
    }

    private static WeatherCondition getWeatherConditionOrNoData(
            final WeatherEntity weatherEntity) {

        // A missing entry still yields a condition, NoData, so every icon slot always gets an
        // image request.
        return weatherEntity == null ? WeatherCondition.NoData : weatherEntity.getWeatherCondition();
    }

    /**
     * Shows the first weather icon and background on the widget, based on the weather condition.
     *
     * @param weatherConditions The weather condition to show.
     * @param isDayNow          A value indicating whether the day icon is shown.
     */
    public void showFirstWeatherIcon(final WeatherCondition weatherConditions, boolean isDayNow, RemoteViews remoteViews) {
        // The three show methods differ only in the target image view id; WeatherIconUriSetter
        // picks the icon from the condition and the day flag.
        this.signImageSetter.showWeatherIcon(R.id.first_img_background, weatherConditions, isDayNow, remoteViews);
    }

    /**
     * Shows the second weather icon and background on the widget, based on the weather condition.
     *
     * @param weatherConditions The weather condition to show.
     * @param isDayNow          A value indicating whether the day icon is shown.
     */
    public void showSecondWeatherIcon(final WeatherCondition weatherConditions, boolean isDayNow, RemoteViews remoteViews) {
        this.signImageSetter.showWeatherIcon(R.id.second_img_background, weatherConditions, isDayNow, remoteViews);
    }

    /**
     * Shows the third weather icon and background on the widget, based on the weather condition.
     *
     * @param weatherConditions The weather condition to show.
     * @param isDayNow          A value indicating whether the day icon is shown.
     */
    public void showThirdWeatherIcon(final WeatherCondition weatherConditions, boolean isDayNow, RemoteViews remoteViews) {
        this.signImageSetter.showWeatherIcon(R.id.third_img_background, weatherConditions, isDayNow, remoteViews);
    }

    /**
     * With no entry, the day flag is taken from the current time. Otherwise it comes from the
     * entry's start time, both against the same sunrise and sunset values.
     */
    private boolean isDayTime(HourlyForecastEntity hourlyForecastEntity, Time sunrise, Time sunset){
        boolean isDayNow;
        if (hourlyForecastEntity == null) {
            isDayNow = this.dateTimeHelper.isDayNow(sunrise, sunset);
        } else {
            isDayNow = this.dateTimeHelper.isDay(hourlyForecastEntity.getFrom(), sunrise, sunset) ;
        }

        return isDayNow;
    }

    private String formatMinTemperature(final double minTemperature){
        // Formats using the measure unit currently set for the widget, so a unit change takes
        // effect on the next draw.
        return this.temperatureFormatter.convertToMinTemperatureString(minTemperature, this.widgetSettings.getWeatherMeasureUnit());
    }

    /**
     * A null entry clears both the hour and temperature texts, so the slot shows empty strings.
     * The hour label uses the entry's end time (getTo), while isDayTime uses its start time.
     */
    private void showHourlyData(final int hourId, final int temperatureId, HourlyForecastEntity hourlyForecastEntity){
        if(hourlyForecastEntity != null){
            final double temperature = hourlyForecastEntity.getTemperatureValue();
            final String temperatureString = this.context.getResources().getString(
                    R.string.temperature,
                    this.temperatureFormatter.convertToTemperatureString(temperature, this.widgetSettings.getWeatherMeasureUnit())
            );
            final String hour = this.dateTimeHelper.getHourWithPmAm(hourlyForecastEntity.getTo());
            this.remoteViews.setTextViewText(temperatureId, temperatureString);
            this.remoteViews.setTextViewText(hourId, hour);
        } else {
            this.remoteViews.setTextViewText(temperatureId, "");
            this.remoteViews.setTextViewText(hourId, "");
        }
    }

    /**
     * Shows the forecast.
     *
     * @param forecast A reference to a {@link Forecast}.
     */
    private void showForecast(final Forecast forecast) {

        // Applied before checking the forecast, so the color also holds on the no-data path; a
        // null color leaves the layout's own colors.
        final Integer color = this.widgetSettings.getFontColor();
        if (color != null) {
            this.remoteViews.setTextColor(R.id.first_temperature, color);
            this.remoteViews.setTextColor(R.id.second_temperature, color);
            this.remoteViews.setTextColor(R.id.third_temperature, color);

            this.remoteViews.setTextColor(R.id.first_date, color);
            this.remoteViews.setTextColor(R.id.second_date, color);
            this.remoteViews.setTextColor(R.id.third_date, color);
        }

        boolean isDayNow = false;

        if (forecast != null) {

            // Missing sunrise and sunset are written onto the forecast object itself, so later
            // reads of this instance see them; values already present are never replaced.
            final CurrentWeather currentWeather = this.currentWeatherProvider.getLastKnownCurrentWeatherData();
            if(currentWeather != null) {
                if (forecast.getSunrise() == null) {
                    final Time sunrise = new Time();
                    sunrise.set(currentWeather.getSunrise());

                    forecast.setSunrise(sunrise);
                }
                if (forecast.getSunset() == null) {
                    final Time sunset = new Time();
                    sunset.set(currentWeather.getSunset());

                    forecast.setSunset(sunset);
                }
            }
            else{
                // Without current weather, sunrise and sunset are fixed at 07:00:00 and 19:00:00
                // of today's local date where the forecast lacks them. Values already present are
                // kept.
                Time timeNow = new Time();
                timeNow.setToNow();

                final Time sunrise = new Time();
                // Time.set takes second, minute, hour, day, month and year in that order, so (0,
                // 0, 7, ...) is 07:00:00 of today.
                sunrise.set(0, 0, 7, timeNow.monthDay, timeNow.month, timeNow.year);
                // normalize recomputes derived fields such as the weekday after the fields were
                // set directly.
                sunrise.normalize(false);
                if (forecast.getSunrise() == null) {
                    forecast.setSunrise(sunrise);
                }

                final Time sunset = new Time();
                sunset.set(0, 0, 19, timeNow.monthDay, timeNow.month, timeNow.year);
                if (forecast.getSunset() == null) {
                    forecast.setSunset(sunset);
                }
            }

            if (forecast == null) {
                throw new IllegalArgumentException("The hourly forecast is null.");
            }

            // Only positions 0 and 1 are read from this list; getWeatherDataAt returns null for a
            // shorter list, so a one-entry list leaves the second slot with a NoData icon and
            // blank texts.
            List<WeatherEntity> weatherEntities = forecast.getWeatherDataEntitiesStartingFromNow(3);

            //FIRST

            HourlyForecastEntity hourly = (HourlyForecastEntity) ForecastWidgetUpdater.getWeatherDataAt(weatherEntities, 0);
            WeatherCondition weatherCondition = ForecastWidgetUpdater.getWeatherConditionOrNoData(hourly);
            isDayNow = this.isDayTime(hourly, forecast.getSunrise(), forecast.getSunset());
            showFirstWeatherIcon(weatherCondition, isDayNow, this.remoteViews);

            //SECOND

            hourly = (HourlyForecastEntity) ForecastWidgetUpdater.getWeatherDataAt(weatherEntities, 1);
            weatherCondition = ForecastWidgetUpdater.getWeatherConditionOrNoData(hourly);
            isDayNow = this.isDayTime(hourly, forecast.getSunrise(), forecast.getSunset());
            showSecondWeatherIcon(weatherCondition, isDayNow, this.remoteViews);

            //THIRD

            weatherCondition = this.getTomorrowWeatherCondition();
            isDayNow = true;

            if(weatherCondition == null){
                hourly = (HourlyForecastEntity)forecast.getTomorrowWeatherConditionFromHourlyData();
                weatherCondition = ForecastWidgetUpdater.getWeatherConditionOrNoData(hourly);
            }

            showThirdWeatherIcon(weatherCondition, isDayNow, this.remoteViews);


            //TEMPERATURE

            this.showHourlyData(R.id.first_date, R.id.first_temperature, (HourlyForecastEntity)ForecastWidgetUpdater.getWeatherDataAt(weatherEntities, 0));
            this.showHourlyData(R.id.second_date, R.id.second_temperature, (HourlyForecastEntity)ForecastWidgetUpdater.getWeatherDataAt(weatherEntities, 1));

            // Tomorrow's text depends on which values exist. With both, min_max_temperature
            // formats min then max, e.g. min 12 and max 20 give both values. With one, the
            // temperature resource holds that one alone. With neither, the text is an empty
            // string.
            HourlyForecastEntity maxHourly = (HourlyForecastEntity)forecast.getTomorrowMaxTemp();
            HourlyForecastEntity minHourly = (HourlyForecastEntity)forecast.getTomorrowMinTemp();
            String temperatureString = "";
            String minTemp;
            String maxTemp;
            if(maxHourly != null && maxHourly.getMaxTemperature() != null){
                maxTemp = this.temperatureFormatter.convertToMaxTemperatureString(maxHourly.getMaxTemperature(), this.widgetSettings.getWeatherMeasureUnit());
                if(minHourly != null && minHourly.getMinTemperature() != null) {
                    minTemp = this.formatMinTemperature(minHourly.getMinTemperature());
                    temperatureString = this.context.getResources().getString(R.string.min_max_temperature,minTemp,maxTemp);
                }
                else{
                    temperatureString = this.context.getResources().getString(R.string.temperature, maxTemp);
                }
            }
            else if(minHourly != null && minHourly.getMinTemperature() != null){
                minTemp = this.formatMinTemperature(minHourly.getMinTemperature());
                temperatureString = this.context.getResources().getString(R.string.temperature, minTemp);
            }

            this.remoteViews.setTextViewText(R.id.third_temperature, temperatureString);

            //DATES
            this.remoteViews.setTextViewText(R.id.third_date, this.dateTimeHelper.getTomorrowDay());

        } else {
            // Without a forecast, every icon slot gets NoData with the day variant, and
            // showHourlyData(null) blanks all three hour and temperature texts, including
            // tomorrow's.
            this.showFirstWeatherIcon(WeatherCondition.NoData, true, this.remoteViews);
            this.showSecondWeatherIcon(WeatherCondition.NoData, true, this.remoteViews);
            this.showThirdWeatherIcon(WeatherCondition.NoData, true, this.remoteViews);

            this.showHourlyData(R.id.first_date, R.id.first_temperature, null);
            this.showHourlyData(R.id.second_date, R.id.second_temperature, null);
            this.showHourlyData(R.id.third_date, R.id.third_temperature, null);
        }
    }

    private static WeatherEntity getWeatherDataAt(List<WeatherEntity> weatherEntities, int position){
        // Bounds-checked lookup: for a list of size 1, position 0 gives the entry and position 1
        // gives null.
        return weatherEntities.size() > position ? weatherEntities.get(position) : null;
    }

    /**
     * Without a saved last location this returns false, so MANUAL_UPDATE_WEATHER and
     * ON_USER_PRESENT rely only on their time rules. Otherwise locationChecker compares the
     * current position with the saved one against METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID.
     */
    private boolean isLocationChanged(){
        Double lat = null, lon = null;
        if(this.widgetSettings.getLastLocation() != null) {
            lat = this.widgetSettings.getLastLocation().getLatitude();
            lon = this.widgetSettings.getLastLocation().getLongitude();
        }

        boolean isLocationChange = false;

        if(lat != null && lon != null) {
            isLocationChange = this.locationChecker.isDistanceBetweenCurrentLocationAndLocationFartherThanDistance(
                    lat,
                    lon,
                    CacheDuration.METERS_UNTIL_WEATHER_CACHE_IS_NOT_VALID.toValue());
        }

        return isLocationChange;
    }
}
