/*
 * Passes a click on the automatic-detection radio button to the owning fragment, which switches
 * the widget to a detected location.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.locationchooser;

import android.view.View;

/*package*/final class AutoDetectClickListener
        implements View.OnClickListener {
    private final LocationChooserFragment fragment;

    AutoDetectClickListener(final LocationChooserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.onChooseAutomaticallyDetectLocation();
    }
}
