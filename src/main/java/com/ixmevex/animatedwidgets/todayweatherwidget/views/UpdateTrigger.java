package com.ixmevex.animatedwidgets.todayweatherwidget.views;

/**
 * Enum that indicates a trigger that causes the widget to update.
 */
public enum UpdateTrigger {
    /**
     * First time the widget is added.
     */
    SETUP,
    /**
     * Time to update the widget.
     */
    UPDATE_TIME,
    /**
     * The screen is unlocked or the current user is present.
     */
    ON_USER_PRESENT,
    /**
     * Automatic update the weather in the widget.
     */
    AUTOMATIC_UPDATE_WEATHER,
    /**
     * Manual update the weather in the widget.
     */
    MANUAL_UPDATE_WEATHER,
    /**
     * The widget configuration has changed.
     */
    ON_CHANGE_CONFIGURATION

}
