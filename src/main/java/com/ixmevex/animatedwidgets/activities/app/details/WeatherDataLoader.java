/*
 * Loads current conditions, the hourly forecast and the daily forecast off the main thread and
 * hands them to a WeatherDataCallback. WeatherDataLoader holds the repositories, settings and time
 * helper. WeatherDataTask reaches it through a weak reference in doInBackground and reuses each
 * cached value unless it is missing, lacks an update time or is older than its configured cache
 * time. If a fetch throws AppException, the task falls back to the last-known values of all three
 * and passes the error along, then onPostExecute calls the matching listener method.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.os.AsyncTask;

import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.model.entities.CurrentWeather;
import com.ixmevex.animatedwidgets.model.entities.Forecast;
import com.ixmevex.animatedwidgets.model.forecast.CurrentConditionsRepository;
import com.ixmevex.animatedwidgets.model.forecast.ForecastCache;
import com.ixmevex.animatedwidgets.model.forecast.SettingsAggregate;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;
import com.ixmevex.animatedwidgets.util.async.AsyncResult;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;

import java.lang.ref.WeakReference;

final class WeatherDataLoader {
    final CurrentConditionsRepository weatherRepository;
    final ForecastCache hourlyForecastRepository;
    final ForecastCache dailyForecastRepository;
    final SettingsAggregate settings;
    final DateTimeHelper timeHelper;

    WeatherDataLoader(CurrentConditionsRepository weatherRepository,
                      ForecastCache hourlyForecastRepository,
                      ForecastCache dailyForecastRepository,
                      DateTimeHelper timeHelper,
                      SettingsAggregate settings) {
        Assertions.assertNotNull(weatherRepository);
        Assertions.assertNotNull(hourlyForecastRepository);
        Assertions.assertNotNull(dailyForecastRepository);
        Assertions.assertNotNull(timeHelper);
        Assertions.assertNotNull(settings);
        this.settings = settings;
        this.weatherRepository = weatherRepository;
        this.hourlyForecastRepository = hourlyForecastRepository;
        this.dailyForecastRepository = dailyForecastRepository;
        this.timeHelper = timeHelper;
    }

    /**
     * Both fetch methods pass false to the cache's getForecastData and are called by the task when
     * cached data is not usable.
     */
    final Forecast fetchDailyForecast() {
        return dailyForecastRepository.getForecastData(false);
    }

    final Forecast fetchHourlyForecast() {
        return hourlyForecastRepository.getForecastData(false);
    }

    /**
     * Holds the loader and the listener only through weak references, so a pending task keeps
     * neither alive; each is checked for null at the point the task uses it.
     */
    static class WeatherDataTask extends AsyncTask<Void, Void, AsyncResult<WeatherDetailsState>> {
        private static final String TAG = WeatherDataTask.class.getSimpleName() + "." + WeatherDataTask.class.getSimpleName();
        private final WeakReference<WeatherDataLoader> loaderRef;
        private final WeakReference<WeatherDataCallback> listenerRef;
        private final boolean forceRefresh;

        WeatherDataTask(WeatherDataLoader loader, WeatherDataCallback listener) {
            Assertions.assertNotNull(listener);
            Assertions.assertNotNull(loader);
            listenerRef = new WeakReference<>(listener);
            loaderRef = new WeakReference<>(loader);
            forceRefresh = false;
        }

        @Override
        protected AsyncResult<WeatherDetailsState> doInBackground(Void... voids) {
            // Starts with three null values; this empty state is what the task delivers if the
            // loader has already been collected.
            WeatherDetailsState detailsState = new WeatherDetailsState(null, null, null);

            AsyncResult<WeatherDetailsState> result;
            WeatherDataLoader loader = loaderRef.get();

            // With the loader gone, the result carries no error, so a listener that is still
            // present receives the success callback with all three values null.
            if (loader == null) {
                result = new AsyncResult<>(detailsState, null);
                return result;
            }

            try {
                if (forceRefresh) {
                    detailsState.currentWeather = loader.weatherRepository.getTodayWeatherData();
                    detailsState.hourlyForecast = loader.fetchHourlyForecast();
                    detailsState.dailyForecast = loader.fetchDailyForecast();
                    result = new AsyncResult<>(detailsState, null);
                } else {
                    // Cached data is reused unless it is missing or older than the configured cache time
                    CurrentWeather currentWeather = loader.weatherRepository.getLastKnownCurrentWeatherData();
                    // Current conditions use the minimum weather cache time, converted with
                    // toMilliseconds; a missing record or missing update time forces a fetch
                    // without checking the age.
                    if (currentWeather == null ||
                            currentWeather.getLastUpdateTime() == null ||
                            loader.timeHelper.areNumberOfMillisecondsPassedSinceLastTime(loader.settings.getMinimumMinutesToCacheWeather().toMilliseconds(),
                                    currentWeather.getLastUpdateTime())) {
                        // If this or a later fetch throws AppException, the remaining steps are
                        // skipped and the catch block builds the result instead.
                        currentWeather = loader.weatherRepository.getTodayWeatherData();
                    }
                    detailsState.currentWeather = currentWeather;

                    Forecast hourlyForecast = loader.hourlyForecastRepository.getLastKnownForecastData();
                    // The hourly and the daily forecast share the user-provided forecast
                    // cache time, which is separate from the current-conditions time above.
                    if (hourlyForecast == null ||
                            hourlyForecast.getLastUpdate() == null ||
                            loader.timeHelper.areNumberOfMillisecondsPassedSinceLastTime(loader.settings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds(),
                                    hourlyForecast.getLastUpdate())) {
                        hourlyForecast = loader.fetchHourlyForecast();
                    }
                    detailsState.hourlyForecast = hourlyForecast;

                    // Same rule as the hourly forecast but checked on its own, so one forecast can
                    // be refetched while the other is taken from the cache.
                    Forecast dailyForecast = loader.dailyForecastRepository.getLastKnownForecastData();
                    if (dailyForecast == null ||
                            dailyForecast.getLastUpdate() == null ||
                            loader.timeHelper.areNumberOfMillisecondsPassedSinceLastTime(loader.settings.getUserProvidedMinimumMinutesToCacheForecastWeather().toMilliseconds(),
                                    dailyForecast.getLastUpdate())) {
                        dailyForecast = loader.fetchDailyForecast();
                    }
                    detailsState.dailyForecast = dailyForecast;
                    result = new AsyncResult<>(detailsState, null);
                }
            } catch (AppException error) {
                // All three values are reread from the caches' last-known data, replacing anything
                // fetched earlier in the try block, and any of them may be null.
                CurrentWeather currentWeather = loader.weatherRepository.getLastKnownCurrentWeatherData();
                Forecast hourlyForecast = loader.hourlyForecastRepository.getLastKnownForecastData();
                Forecast dailyForecast = loader.dailyForecastRepository.getLastKnownForecastData();
                // Argument order is currentWeather, dailyForecast, hourlyForecast.
                detailsState = new WeatherDetailsState(currentWeather, dailyForecast, hourlyForecast);
                result = new AsyncResult<>(detailsState, error);
            }
            return result;
        }

        @Override
        protected void onPostExecute(AsyncResult<WeatherDetailsState> asyncResult) {
            // Runs on the main thread after doInBackground; if the listener has been collected,
            // the result is dropped.
            super.onPostExecute(asyncResult);
            WeatherDataCallback listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            // A non-null exception is cast to AppException, the only exception type this task
            // stores. The error callback still receives the fallback state built in the catch
            // block.
            if (asyncResult.getException() != null) {
                listener.onWeatherDataRetrievedWithError(asyncResult.getResult(), (AppException) asyncResult.getException());
            } else {
                listener.onWeatherDataRetrievedSuccessfully(asyncResult.getResult());
            }
        }
    }
}
