/*
 * Snackbar retry action shown when no location is found. A click calls the fragment's refresh,
 * which shows the indicator and reloads weather.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.view.View;

final class RetryLocationClickListener implements View.OnClickListener{

    final WeatherDetailsFragment fragment;

    RetryLocationClickListener(final WeatherDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.refresh();
    }
}
