/*
 * Receives the outcome of a weather load; the error path still gets a state, possibly holding
 * last-known cached data.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import com.ixmevex.animatedwidgets.errors.AppException;

public interface WeatherDataCallback {
    void onWeatherDataRetrievedSuccessfully(WeatherDetailsState weatherDetailsState);

    void onWeatherDataRetrievedWithError(WeatherDetailsState weatherDetailsState, AppException error);
}
