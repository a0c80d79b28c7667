/*
 * Snackbar retry action shown when there is no internet. A click calls the fragment's refresh,
 * which reuses the existing weather loader.
 */
package com.ixmevex.animatedwidgets.activities.app.details;

import android.view.View;

final class RetryNetworkClickListener implements View.OnClickListener{

    final WeatherDetailsFragment fragment;

    RetryNetworkClickListener(final WeatherDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.refresh();
    }
}
