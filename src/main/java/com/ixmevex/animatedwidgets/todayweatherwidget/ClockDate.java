/*
 * An immutable holder for the three clock texts: hours and minutes are kept as CharSequence and
 * the date as String. The getters return the same references given to the constructor, nulls
 * included.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

/**
 * The texts of the widget clock: hours, minutes and date.
 */
public final class ClockDate {

    private final CharSequence hours;
    private final CharSequence minutes;
    private final String date;

    public ClockDate(final CharSequence hours, final CharSequence minutes, final String date) {
        this.hours = hours;
        this.minutes = minutes;
        this.date = date;
    }

    public CharSequence getHours() {
        return this.hours;
    }

    public CharSequence getMinutes() {
        return this.minutes;
    }

    public String getDate() {
        return this.date;
    }
}
