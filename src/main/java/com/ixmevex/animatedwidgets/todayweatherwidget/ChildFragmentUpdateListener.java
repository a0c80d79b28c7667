/*
 * A one-method callback with no arguments and no result, so the host must read any changed
 * settings itself.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

/**
 * Implemented by the activities that host a configuration fragment. A child fragment calls it
 * after it changed the settings, so the host can refresh what it shows.
 */
public interface ChildFragmentUpdateListener {
    void onUpdateChildFragment();
}
