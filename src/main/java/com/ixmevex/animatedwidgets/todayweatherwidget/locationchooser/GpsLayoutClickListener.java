/*
 * Makes a click anywhere on the GPS row act like a click on the automatic-detection radio button:
 * it checks that button first, then asks the fragment to switch.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.view.View;

/*package*/final class GpsLayoutClickListener
        implements View.OnClickListener {
    private final LocationChooserFragment fragment;

    GpsLayoutClickListener(final LocationChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.autoDetectButton.setChecked(true);
        this.fragment.onChooseAutomaticallyDetectLocation();
    }
}
