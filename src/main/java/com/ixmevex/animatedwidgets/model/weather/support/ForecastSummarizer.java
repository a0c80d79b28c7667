package com.ixmevex.animatedwidgets.model.weather.support;

import com.ixmevex.animatedwidgets.model.entities.DailyForecastEntity;
import com.ixmevex.animatedwidgets.model.entities.WeatherCondition;
import com.ixmevex.animatedwidgets.model.entities.WeatherEntity;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collapses hourly entries into a single daily entry per calendar day.
 */
public final class ForecastSummarizer {
    /**
     * Extracts the daily weather forecast from hourly forecast.
     *
     * @param day          the day of the daily forecast (only year, month and day are used).
     * @param hourlyValues the hourly forecast used to extract the daily one.
     * @return the daily forecast.
     */
    public WeatherEntity extractDailyForecast(final CalendarDate day, final ArrayList<WeatherEntity> hourlyValues) {
        Assertions.assertNotNull(day);
        Assertions.assertNotNull(hourlyValues);
        // By default, the day is represented by the afternoon range from 12:00 up to 18:00.
        CalendarDate startRepresentativeTime = CalendarDate.of(day.getYear(), day.getMonth(), day.getDayOfMonth(), 12, 0, 0);
        CalendarDate endRepresentativeTime = CalendarDate.of(day.getYear(), day.getMonth(), day.getDayOfMonth(), 18, 0, 0);
        ArrayList<WeatherEntity> sameDayForecast;

        if (day.isToday()) {
            CalendarDate now = CalendarDate.now();
            Assertions.assertNotNull(now);
            Assertions.assertNotNull(hourlyValues);
            sameDayForecast = new ArrayList<WeatherEntity>();

            // keep today's forecasts that have not ended yet
            for (WeatherEntity candidate : hourlyValues) {
                // Today keeps only the entries that start today and end after now. Hours already
                // past do not affect the representative pick or today's min/max.
                if (now.isInTheSameDayWith(candidate.getFrom()) && now.isBefore(CalendarDate.from(candidate.getTo()))) {
                    sameDayForecast.add(candidate);
                }
            }

            // After noon, the range moves to the next hours. If only one hour can still be added,
            // it starts at the current hour. For example, at 14:20 with 9 hours left, the range is
            // 15:00 to 19:00 because the count is capped at 5. With 1 hour left at 22:40, it is
            // 22:00 to 23:00.
            if (now.isAfter(startRepresentativeTime)) {
                // Past noon: use the hours left in the day, at most 5, as the representative range
                int nextHours = now.getMaximumNumberOfHoursThatCanBeAddedToRemainInTheSameDay();

                switch (nextHours) {
                    case 0:
                        return null;
                    case 1:
                        startRepresentativeTime = CalendarDate.ofCurrentDate(now.getHourOfDay(), 0, 0);
                        break;
                    default:
                        startRepresentativeTime = CalendarDate.ofCurrentDate(now.getHourOfDay() + 1, 0, 0);
                        break;
                }

                if (nextHours > 5) {
                    nextHours = 5;
                }

                endRepresentativeTime = CalendarDate.ofCurrentDate(nextHours + now.getHourOfDay(), 0, 0);
            }
        } else {
            sameDayForecast = filterSameDay(hourlyValues, day);
        }

        // Returning null here also keeps findMin/MaxTemperature from being called on an empty
        // list.
        if (sameDayForecast.size() == 0) {
            return null;
        }

        WeatherEntity representativeForecast = pickRepresentativeForecast(startRepresentativeTime, endRepresentativeTime,
                sameDayForecast);

        if (representativeForecast == null) {
            return null;
        }

        // Min and max are taken over all of the day's kept entries, not only those in the
        // representative range.
        double minTemperature = findMinTemperature(sameDayForecast);
        double maxTemperature = findMaxTemperature(sameDayForecast);
        String precipUnit = representativeForecast.getPrecipitationUnit();
        Double windDirection = representativeForecast.getWindDirectionDeg();
        WeatherCondition weatherCondition = representativeForecast.getWeatherCondition();
        String description = representativeForecast.getCloudsDescription();
        Double humidity = representativeForecast.getHumidity();
        String humidityUnit = representativeForecast.getHumidityUnit();

        String windDescription = representativeForecast.getWindDescription();
        Double cloudsPercent = representativeForecast.getCloudsPercent();
        Double precipitation = representativeForecast.getPrecipitation();
        Double windSpeed = representativeForecast.getWindSpeed();

        Double pressure = representativeForecast.getPressure();
        String pressureUnit = representativeForecast.getPressureUnit();
        String precipType = representativeForecast.getPrecipitationType();
        String windDirCode = representativeForecast.getWindDirectionCode();
        String windDirDescription = representativeForecast.getWindDirectionDescription();
        String weatherDescription = representativeForecast.getWeatherDescription();
        // The daily entry spans the whole calendar day, from 00:00:00 to 23:59:59, whatever hours
        // were used.
        CalendarDate from = CalendarDate.of(day.getYear(), day.getMonth(), day.getDayOfMonth(), 0, 0, 0);
        CalendarDate to = CalendarDate.of(day.getYear(), day.getMonth(), day.getDayOfMonth(), 23, 59, 59);

        return new DailyForecastEntity(humidityUnit, windDirection, weatherCondition, description,
                maxTemperature, humidity, windDescription, cloudsPercent, precipitation,
                pressureUnit, windSpeed, precipUnit, from.toAndroidTime(),
                to.toAndroidTime(), precipType, windDirCode, minTemperature, windDirDescription,
                weatherDescription, pressure, null, null, null, null);
    }

    /**
     * Finds the representative time range and pick a forecast who has the most common weather
     * condition.
     *
     * @param startRepresentativeTime the range start of representative time.
     * @param endRepresentativeTime   the range end of representative time.
     * @param candidates              the candidates of forecasts present in the representative
     *                                time range.
     * @return the representative forecast.
     */
    private static WeatherEntity pickRepresentativeForecast(final CalendarDate startRepresentativeTime,
                                                            final CalendarDate endRepresentativeTime, final ArrayList<WeatherEntity> candidates) {
        Assertions.assertNotNull(candidates);
        Assertions.assertNotNull(startRepresentativeTime);
        Assertions.assertNotNull(endRepresentativeTime);

        ArrayList<WeatherEntity> forecastsInRepresentativeTimeRange = new ArrayList<WeatherEntity>();

        for (final WeatherEntity hourlyForecast : candidates) {
            CalendarDate currentFrom = CalendarDate.from(hourlyForecast.getFrom());
            CalendarDate currentTo = CalendarDate.from(hourlyForecast.getTo());

            // An entry counts if it starts in the range, including the start and excluding the
            // end, or ends in it, excluding the start and including the end. So an hour that only
            // partly overlaps is still included.
            if ((currentFrom.isAfterOrEqual(startRepresentativeTime) && currentFrom.isBefore(endRepresentativeTime))
                    || (currentTo.isAfter(startRepresentativeTime) && currentTo
                    .isBeforeOrEqual(endRepresentativeTime))) {
                forecastsInRepresentativeTimeRange.add(hourlyForecast);
            }
        }

        if (forecastsInRepresentativeTimeRange.size() == 0) {
            return null;
        }

        WeatherEntity representativeForecast = null;
        Map<WeatherCondition, Integer> diffWeatherConditions = countConditions(forecastsInRepresentativeTimeRange);
        if (diffWeatherConditions.size() == 1) {
            // only one weather condition, pick the middle value
            if (forecastsInRepresentativeTimeRange.size() % 2 == 0) {
                representativeForecast = forecastsInRepresentativeTimeRange.get((forecastsInRepresentativeTimeRange.size() / 2) - 1);
            } else {
                representativeForecast = forecastsInRepresentativeTimeRange.get(forecastsInRepresentativeTimeRange.size() / 2);
            }
        } else {
            // get the weather condition, if there are multiple with the same frequency, the first one in
            // the forecastsInRepresentativeTimeRange array will be picked.
            WeatherCondition mostFrequentWeatherCondition = findMostFrequentCondition(diffWeatherConditions);

            Assertions.assertNotNull(mostFrequentWeatherCondition);

            representativeForecast = pickForecastWithCondition(mostFrequentWeatherCondition,
                    diffWeatherConditions.get(mostFrequentWeatherCondition), forecastsInRepresentativeTimeRange);
        }

        return representativeForecast;
    }

    /**
     * Filters the input list by the same day of the given day with.
     *
     * @param candidates the candidates to be filtered.
     * @param day        the given day date.
     * @return the array list with same day of the input one.
     */
    private static ArrayList<WeatherEntity> filterSameDay(final ArrayList<WeatherEntity> candidates, final CalendarDate day) {
        Assertions.assertNotNull(day);
        Assertions.assertNotNull(candidates);
        ArrayList<WeatherEntity> sameDayForecast = new ArrayList<WeatherEntity>();

        for (WeatherEntity candidate : candidates) {
            // Only the start time decides the day. An entry from 23:00 to 00:00 belongs to the day
            // it starts on.
            if (day.isInTheSameDayWith(candidate.getFrom())) {
                sameDayForecast.add(candidate);
            }
        }

        return sameDayForecast;
    }

    /**
     * Finds the minimum temperature in the forecasts.
     *
     * @param forecastsInRepresentativeTimeRange the forecast array.
     * @return the minimum temperature.
     */
    private static double findMinTemperature(final ArrayList<WeatherEntity> forecastsInRepresentativeTimeRange) {
        Assertions.assertNotNullOrEmpty(forecastsInRepresentativeTimeRange);
        double minTemp = forecastsInRepresentativeTimeRange.get(0).getMinTemperature();

        for (int index = 1; index < forecastsInRepresentativeTimeRange.size(); index++) {
            WeatherEntity current = forecastsInRepresentativeTimeRange.get(index);

            if (minTemp > current.getMinTemperature()) {
                minTemp = current.getMinTemperature();
            }
        }

        return minTemp;
    }

    /**
     * Finds the maximum temperature in the forecasts.
     *
     * @param forecastsInRepresentativeTimeRange the forecast array.
     * @return the maximum temperature.
     */
    private static double findMaxTemperature(final ArrayList<WeatherEntity> forecastsInRepresentativeTimeRange) {
        Assertions.assertNotNullOrEmpty(forecastsInRepresentativeTimeRange);
        double maxTemp = forecastsInRepresentativeTimeRange.get(0).getMaxTemperature();

        for (int index = 1; index < forecastsInRepresentativeTimeRange.size(); index++) {
            final WeatherEntity current = forecastsInRepresentativeTimeRange.get(index);

            if (maxTemp < current.getMaxTemperature()) {
                maxTemp = current.getMaxTemperature();
            }
        }

        return maxTemp;
    }

    /**
     * Finds the most frequent condition in the forecastsInRepresentativeTimeRange.
     *
     * @param frequencies A map with weather conditions as keys and frequencies as values.
     * @return the most frequent weather condition.
     */
    private static WeatherCondition findMostFrequentCondition(final Map<WeatherCondition, Integer> frequencies) {
        Assertions.assertNotNull(frequencies);
        Assertions.assertIsTrue(frequencies.size() != 0);
        int maximum = 0;
        WeatherCondition result = null;

        for (Map.Entry<WeatherCondition, Integer> input : frequencies.entrySet()) {
            final int currentValue = input.getValue();

            // The strict comparison keeps the earlier entry on ties. Combined with the insertion
            // order from countConditions, the condition seen first in the list wins.
            if (currentValue > maximum) {
                result = input.getKey();
                maximum = currentValue;
            }
        }

        return result;
    }

    /**
     * Picks the middle forecast among those of the given weather condition: the one at position
     * count / 2, rounded up, counting from one.
     *
     * @param condition                          the specified weather condition.
     * @param numberOfForecastsInMostFrequentWeatherCondition
     *                                           the number of times that the weather condition repeats
     *                                           itself in the representativeForecastWeathers array.
     * @param forecastsInRepresentativeTimeRange the representativeForecastWeathers array.
     * @return the picked forecast, null if no such forecast is found.
     */
    private static WeatherEntity pickForecastWithCondition(final WeatherCondition condition, final int numberOfForecastsInMostFrequentWeatherCondition,
                                                           final ArrayList<WeatherEntity> forecastsInRepresentativeTimeRange) {
        Assertions.assertNotNullOrEmpty(forecastsInRepresentativeTimeRange);
        Assertions.assertIsTrue(numberOfForecastsInMostFrequentWeatherCondition > 0);
        // ceil(count / 2). For example, a count of 4 picks the 2nd match and a count of 5 picks
        // the 3rd.
        int numberOfForecastsWhichAreInFirstHalf = numberOfForecastsInMostFrequentWeatherCondition % 2 == 0
                ? numberOfForecastsInMostFrequentWeatherCondition / 2 : (numberOfForecastsInMostFrequentWeatherCondition / 2) + 1;
        int indexAmongCorrectWeatherConditions = 1;

        for (WeatherEntity forecast : forecastsInRepresentativeTimeRange) {
            if (forecast.getWeatherCondition() != condition) {
                continue;
            }

            if (indexAmongCorrectWeatherConditions == numberOfForecastsWhichAreInFirstHalf) {
                return forecast;
            }

            indexAmongCorrectWeatherConditions++;
        }

        return null;
    }

    /**
     * Counts the number of weather conditions.
     *
     * @param input the input weather forecasts.
     * @return a map of different weather conditions with their frequency as values.
     */
    private static Map<WeatherCondition, Integer> countConditions(final ArrayList<WeatherEntity> input) {
        Assertions.assertNotNull(input);
        // LinkedHashMap keeps first-seen order, which is what the tie break in
        // findMostFrequentCondition relies on.
        Map<WeatherCondition, Integer> diffCond = new LinkedHashMap<WeatherCondition, Integer>();

        for (WeatherEntity forecast : input) {
            WeatherCondition current = forecast.getWeatherCondition();

            if (diffCond.containsKey(current)) {
                int count = diffCond.get(current);
                diffCond.put(current, count + 1);
            } else {
                diffCond.put(current, 1);
            }
        }

        return diffCond;
    }
}
