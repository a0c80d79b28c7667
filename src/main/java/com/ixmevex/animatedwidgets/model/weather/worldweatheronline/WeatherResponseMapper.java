/*
 * Turns a parsed WeatherResponse into the app's weather entities: a current-weather snapshot,
 * hourly forecasts and up to seven daily forecasts. createHourlyForecastData flattens every
 * forecast block's hourly list into one-hour entries, and createDailyForecastDataFromHourly hands
 * that list, one day at a time, to the ForecastSummarizer. createCurrentWeatherData joins the
 * current conditions with the first forecast block and the sunrise-to-sunset range from
 * getSunInfo. Provider weather codes go through toWeatherCondition and then refineCloudsCondition,
 * which splits the few-clouds case by cloud cover. Time strings that fail to parse surface as
 * ModelException.
 */
package com.ixmevex.animatedwidgets.model.weather.worldweatheronline;

import android.content.Context;
import android.text.format.Time;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.entities.HourlyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.model.errors.ModelException;
import com.ixmevex.animatedwidgets.model.weather.TimeRange;
import com.ixmevex.animatedwidgets.model.weather.support.ForecastSummarizer;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Has no mutable fields of its own; its three collaborators are fixed at construction and reused
 * for every response it maps.
 */
public final class WeatherResponseMapper {
    /**
     * Used only to read localized cloud-description strings for the current weather.
     */
    private final Context context;
    /**
     * Turns the provider's time strings (hourly UTC times, sunrise and sunset) into Time values
     * and tests the current time against the sun range.
     */
    private final DateTimeHelper dateTimeHelper;
    private final ForecastSummarizer summarizer;

    /**
     * Constructor.
     * @param timeHelper  the time helper
     * @param context Application context.
     * @param forecastSummarizer the summarizer of hourly forecasts into daily ones.
     */
    public WeatherResponseMapper(final DateTimeHelper timeHelper, final Context context,
                                 final ForecastSummarizer forecastSummarizer) {
        // Each collaborator is required up front, so the mapping methods use the fields without
        // further null checks.
        Validation.validateNotNull(timeHelper);
        Validation.validateNotNull(context);
        Validation.validateNotNull(forecastSummarizer);

        this.dateTimeHelper = timeHelper;
        this.context = context;
        this.summarizer = forecastSummarizer;
    }

    /**
     * Gets the current weather data from json object.
     * @param weatherResponse The  weather response info.
     * @param city the city name.
     * @param country the country name.
     * @param lang the language in 2 character.
     * @return Current weather Entity containing the current weather data.
     */
    public CurrentWeather createCurrentWeatherData(final WeatherResponse weatherResponse,
                                                   final String city, final String country, final String lang) {
        final WwoCurrentCondition infoCurrent = weatherResponse.current;
        Assertions.assertNotNull(weatherResponse);
        // Only the first forecast block is read here. Its min/max temperature and UV index describe
        // the current day.
        final ForecastBlock dailyInformation = weatherResponse.forecasts != null && weatherResponse.forecasts.size() > 0 ? weatherResponse
                .forecasts.get(0) : null;
        // Stays null when the response has no forecast blocks; callers must handle a null
        // snapshot.
        CurrentWeather currentWeather;

        // No partial snapshot is built without a first block, because min/max temperature and UV
        // index come only from it.
        if (dailyInformation == null) {
            currentWeather = null;
        } else {
            final Time time = new Time();

            // The snapshot's timestamp is the device's time at mapping, not the updateTime carried
            // in the response.
            time.setToNow();

            // Reached only after the empty-forecasts check above, so getSunInfo's missing-block
            // exception cannot fire here; a malformed sun time still throws ModelException.
            final TimeRange sunInfo = this.getSunInfo(weatherResponse);
            // The raw, unrefined condition is kept here on purpose: the description check below
            // needs to see FewCloudsDay before cover thresholds change it.
            WeatherCondition weatherCondition = toWeatherCondition(infoCurrent.weatherCode);
            final Double clouds = infoCurrent.cloudCover;
            String description = infoCurrent.description;

            if (clouds != null) {
                // Substring test against a list of language codes: a code such as de or zh_rTW
                // matches, and only for matching codes is the provider's description replaced by
                // localized cloud wording.
                if ("en|de|es|ro|it|ja|fr||pl|ro|ru|sv|tr|ko|ar|cs|zh|bg|pt|el|hu|sk|zh_rTW".contains(lang)) {
                    // Only the few-clouds code is reworded, using the same cover thresholds as
                    // refineCloudsCondition: 45 percent gives the scattered-clouds string, 70 the
                    // broken-clouds one, 95 the overcast one, while 30 or less keeps the provider
                    // text.
                    if (weatherCondition == WeatherCondition.FewCloudsDay) {
                        if (clouds <= 30) {
                            //Nothing
                        } else if (clouds > 30 && clouds <= 50) {
                            description = this.context.getString(R.string.scatterd_clouds);
                        } else if (clouds > 50 && clouds <= 90) {
                            description = this.context.getString(R.string.broken_clouds);
                        } else {
                            description = this.context.getString(R.string.overcast_clouds);
                        }
                    }
                }
            }

            // Refinement must run after the description check, since it replaces FewCloudsDay once
            // cover is above 30 and the check would then never match.
            weatherCondition = refineCloudsCondition(weatherCondition, infoCurrent.cloudCover);
            // Wind speed is converted from km/h to m/s by multiplying by 1000 and dividing by
            // 3600, so 36 becomes 10. The day flag comes from dateTimeHelper comparing now with
            // the sunrise-to-sunset range.
            currentWeather = new CurrentWeather(weatherResponse.location.areaName, infoCurrent.tempC, dailyInformation.minTemperature,
                    dailyInformation.maxTemperature,
                    description, weatherResponse.location.country, time.toMillis(false), weatherCondition,
                    sunInfo.start.toMillis(false), sunInfo.end.toMillis(false),
                    this.dateTimeHelper.isBetweenIncludingStartExcludingEnd(CalendarDate.now(), CalendarDate.from(sunInfo.start),
                            CalendarDate.from(sunInfo.end)),
                    (infoCurrent.windSpeedKmph.doubleValue() * 1000.0) / 3600.0, infoCurrent.pressure, infoCurrent.humidity,
                    infoCurrent.feelsLikeC, infoCurrent.windDirection, infoCurrent.visibility, dailyInformation.uvIndex);
        }

        return currentWeather;
    }

    /**
     * Converts the basic weather entity to a daily weather entity and gets the minimum
     * and maximum temperature.
     * @param weatherResponse the weather response.
     * @return the daily weather info (mapped from hourly ones).
     */
    public ArrayList<WeatherEntity> createDailyForecastDataFromHourly(final WeatherResponse weatherResponse) {
        // The hourly list below is built from every block, so a response whose blocks lack hourly
        // data gives an empty daily list.
        Assertions.assertNotNull(weatherResponse);

        final ArrayList<WeatherEntity> forecasts = new ArrayList<WeatherEntity>();
        // Hourly entries are built once and shared by all seven summarizer calls; the summarizer
        // filters them into its own lists and does not change this one.
        final ArrayList<WeatherEntity> hourlyForecasts = this.createHourlyForecastData(weatherResponse);
        // Starts at today's midnight; for today the summarizer keeps only hours not yet ended, and
        // past noon it narrows the representative window to at most the next five hours.
        CalendarDate currentDay = CalendarDate.ofCurrentDate(0, 0, 0);

        // Seven days are tried: today plus the next six, so starting on a Monday the last day
        // tried is Sunday.
        for (int index = 0; index < 7; index++) {
            final WeatherEntity currentForecast = this.summarizer.extractDailyForecast(currentDay, hourlyForecasts);

            // Days for which the summarizer returns null are skipped, so the list can hold fewer
            // than seven entries and a position need not equal a day offset.
            if (currentForecast != null) {
                forecasts.add(currentForecast);
            }

            currentDay = currentDay.plusDays(1);
        }

        return forecasts;
    }

    /**
     * Gets the hourly weather data from json object.
     * @param weatherResponse The weather response info.
     * @return the hourly forecasts.
     */
    public ArrayList<WeatherEntity> createHourlyForecastData(final WeatherResponse weatherResponse) {
        Assertions.assertNotNull(weatherResponse);
        final ArrayList<WeatherEntity> forecast = new ArrayList<WeatherEntity>();

        try {
            // Blocks and their hourly lists are walked in response order and the output keeps it;
            // the summarizer's middle pick of a representative forecast depends on that order.
            for (final ForecastBlock dailyInformation : weatherResponse.forecasts) {
                for (final WwoHourlyCondition hourlyInformation : dailyInformation.hourly) {
                    // The switch is on the constant ForecastType.HOURLY, so only the hourly case
                    // runs and each entry spans exactly one hour.
                    switch (ForecastType.HOURLY) {
                        case HOURLY: {
                            // The provider's UTC time and date strings become a Time; a malformed
                            // pair throws ParseException, rethrown below as ModelException.
                            final Time timeAdjustedForLocale = this.dateTimeHelper.convertToTimeHourMinuteUtc(hourlyInformation.utcTime,
                                    hourlyInformation.utcDate);
                            // A fresh copy is taken so shifting the hour does not alter the Time
                            // returned by the helper.
                            Time fromTime = new Time();

                            fromTime.set(timeAdjustedForLocale);
                            // The entry ends at the reported time and starts one hour earlier;
                            // normalize rolls an hour of -1 into 23:00 of the previous day, so a
                            // 00:00 report spans 23:00 to 00:00 and the summarizer, which groups
                            // by start time, counts it for the previous day.
                            fromTime.hour--;
                            fromTime.normalize(false);

                            Time toTime = null;

                            switch (ForecastType.HOURLY) {
                                case HOURLY: {
                                    // Adding the hour back to the normalized start gives an end
                                    // equal to the reported time, including across midnight.
                                    toTime = new Time();
                                    toTime.set(fromTime);
                                    toTime.hour++;
                                    toTime.normalize(false);
                                    break;
                                }
                                default:
                                    throw new IllegalArgumentException("The weather forecast time interval is invalid.");
                            }

                            // Cloud refinement is applied per hour, so daily summaries count
                            // refined conditions when choosing the most frequent one.
                            final WeatherCondition weatherCondition = refineCloudsCondition(toWeatherCondition(hourlyInformation.weatherCode),
                                    hourlyInformation.cloudCover);
                            // The hour's single tempC fills all three temperature arguments. Wind
                            // speed becomes m/s, so 18 km/h gives 5; the mm, hpa and % units are
                            // fixed labels, not read from the response.
                            forecast.add(new HourlyForecastEntity(fromTime, toTime, weatherCondition, hourlyInformation.description,
                                    hourlyInformation.precipMM, "mm", null, hourlyInformation.windDegree, hourlyInformation.windDirection,
                                    hourlyInformation.windDirection, hourlyInformation.windSpeedKmph.doubleValue() * 1000.0 / 3600.0, null,
                                    hourlyInformation.tempC, hourlyInformation.tempC,
                                    hourlyInformation.tempC, hourlyInformation.pressure, "hpa", hourlyInformation.humidity,
                                    "%", hourlyInformation.cloudCover, null));
                            break;
                        }
                        default:
                            throw new IllegalArgumentException("The weather forecast time interval is invalid.");
                    }
                }
            }

            // Entries are returned in response order, one per hourly record.
            return forecast;
        } catch (final ParseException ex) {
            throw new ModelException("The date format is invalid.", ex);
        }
    }

    /**
     * Gets the sunrise and sunset data from json object.
     * @param weatherResponse the weather response object.
     * @return the sunrise and sunset times.
     */
    public TimeRange getSunInfo(final WeatherResponse weatherResponse) {
        Assertions.assertNotNull(weatherResponse);
        Assertions.assertNotNull(weatherResponse);

        // Sun times come only from the first forecast block, so a response without blocks cannot
        // supply them and throws ModelException instead of returning an empty range.
        if (weatherResponse.forecasts == null || weatherResponse.forecasts.size() <= 0) {
            throw new ModelException("The json response doesn't have astronomic data");
        }

        // Sunrise and sunset of the first block are used even when the mapped data spans several
        // days.
        final Astronomy astronomy = weatherResponse.forecasts.get(0).astronomy;
        final TimeRange value = new TimeRange();
        final Time now = new Time();

        // The current time and the response's utcOffset are passed with each clock string so the
        // helper can place sunrise and sunset on a concrete date.
        now.setToNow();

        try {
            // Both ends are parsed before the range is returned, so a caller never gets a range
            // with only one end set.
            value.start = this.dateTimeHelper.convertToTimeHourMinuteAmPmNoUtc(astronomy.sunrise, now, weatherResponse.timeZone.utcOffset);
            value.end = this.dateTimeHelper.convertToTimeHourMinuteAmPmNoUtc(astronomy.sunset, now, weatherResponse.timeZone.utcOffset);
        } catch (ParseException e) {
            throw new ModelException("The date format is invalid.", e);
        }

        return value;
    }

    /**
     * Maps a weather code of the response to a weather condition.
     * @return The weather condition, NoData for unknown codes.
     */
    private static WeatherCondition toWeatherCondition(final int weatherCode) {
        // Several codes share one condition, for example 248 and 260 both give Fog and 263 and 266
        // both give LightIntensityDrizzle.
        WeatherCondition weatherCondition;

        // Clear and cloudy codes map only to their day variants; nothing here decides day or
        // night.
        switch (weatherCode) {
            case 113:
                weatherCondition = WeatherCondition.SkyIsClearDay;
                break;

            case 116:
                weatherCondition = WeatherCondition.FewCloudsDay;
                break;

            case 119:
                weatherCondition = WeatherCondition.BrokenCloudsDay;
                break;

            case 122:
                weatherCondition = WeatherCondition.OvercastCloudsDay;
                break;

            case 143:
                weatherCondition = WeatherCondition.Mist;
                break;

            case 260:
                weatherCondition = WeatherCondition.Fog;
                break;

            case 227:
                weatherCondition = WeatherCondition.Snow;
                break;

            case 230:
                weatherCondition = WeatherCondition.HeavySnow;
                break;

            case 248:
                weatherCondition = WeatherCondition.Fog;
                break;

            case 263:
                weatherCondition = WeatherCondition.LightIntensityDrizzle;
                break;

            case 266:
                weatherCondition = WeatherCondition.LightIntensityDrizzle;
                break;

            case 281:
                weatherCondition = WeatherCondition.Drizzle;
                break;

            case 284:
                weatherCondition = WeatherCondition.HeavyIntensityDrizzle;
                break;

            case 293:
                weatherCondition = WeatherCondition.LightRain;
                break;

            case 296:
                weatherCondition = WeatherCondition.LightRain;
                break;

            case 299:
                weatherCondition = WeatherCondition.ModerateRain;
                break;

            case 302:
                weatherCondition = WeatherCondition.ModerateRain;
                break;

            case 305:
                weatherCondition = WeatherCondition.HeavyIntensityRain;
                break;

            case 308:
                weatherCondition = WeatherCondition.HeavyIntensityRain;
                break;

            case 311:
                weatherCondition = WeatherCondition.FreezingRain;
                break;

            case 314:
                weatherCondition = WeatherCondition.FreezingRain;
                break;

            case 317:
                weatherCondition = WeatherCondition.Sleet;
                break;

            case 320:
                weatherCondition = WeatherCondition.Sleet;
                break;

            case 323:
                weatherCondition = WeatherCondition.LightSnow;
                break;

            case 326:
                weatherCondition = WeatherCondition.LightSnow;
                break;

            case 329:
                weatherCondition = WeatherCondition.Snow;
                break;

            case 332:
                weatherCondition = WeatherCondition.Snow;
                break;

            case 335:
                weatherCondition = WeatherCondition.HeavySnow;
                break;

            case 338:
                weatherCondition = WeatherCondition.HeavySnow;
                break;

            case 350:
                weatherCondition = WeatherCondition.Sleet;
                break;

            case 353:
                weatherCondition = WeatherCondition.LightIntensityShowerRain;
                break;

            case 356:
                weatherCondition = WeatherCondition.HeavyIntensityShowerRain;
                break;

            case 359:
                weatherCondition = WeatherCondition.HeavyIntensityShowerRain;
                break;

            case 362:
                weatherCondition = WeatherCondition.ShowerSleet;
                break;

            case 365:
                weatherCondition = WeatherCondition.ShowerSleet;
                break;

            case 368:
                weatherCondition = WeatherCondition.LightShowerSnow;
                break;

            case 371:
                weatherCondition = WeatherCondition.HeavyShowerSnow;
                break;

            case 374:
                weatherCondition = WeatherCondition.ShowerSleet;
                break;

            case 377:
                weatherCondition = WeatherCondition.ShowerSleet;
                break;

            case 386:
                weatherCondition = WeatherCondition.ThunderstormWithLightRain;
                break;

            case 389:
                weatherCondition = WeatherCondition.ThunderstormWithRain;
                break;

            case 392:
                weatherCondition = WeatherCondition.Snow;
                break;

            case 395:
                weatherCondition = WeatherCondition.HeavySnow;
                break;

            case 200:
                weatherCondition = WeatherCondition.Thunderstorm;
                break;

            case 185:
                weatherCondition = WeatherCondition.Drizzle;
                break;

            case 182:
                weatherCondition = WeatherCondition.Sleet;
                break;

            case 179:
                weatherCondition = WeatherCondition.Snow;
                break;

            case 176:
                weatherCondition = WeatherCondition.ModerateRain;
                break;

            // An unlisted code yields NoData rather than an exception, so mapping continues for
            // the rest of the response.
            default:
                weatherCondition = WeatherCondition.NoData;
                break;
        }

        return weatherCondition;
    }

    /**
     * Only FewCloudsDay changes, by cloud cover: 30 or less stays, above 30 up to 50 becomes
     * ScatteredCloudsDay, above 50 up to 90 BrokenCloudsDay, above 90 OvercastCloudsDay; for
     * example 70 gives BrokenCloudsDay.
     */
    private static WeatherCondition refineCloudsCondition(final WeatherCondition original, final Double cloudsPercent) {
        WeatherCondition result = original;

        // A null cover leaves the condition unchanged, as does any condition other than
        // FewCloudsDay.
        if (cloudsPercent != null) {
            if (result == WeatherCondition.FewCloudsDay) {
                if (cloudsPercent <= 30) {
                    result = WeatherCondition.FewCloudsDay;
                } else if (cloudsPercent > 30 && cloudsPercent <= 50) {
                    result = WeatherCondition.ScatteredCloudsDay;
                } else if (cloudsPercent > 50 && cloudsPercent <= 90) {
                    result = WeatherCondition.BrokenCloudsDay;
                } else {
                    result = WeatherCondition.OvercastCloudsDay;
                }
            }
        }

        return result;
    }
}
