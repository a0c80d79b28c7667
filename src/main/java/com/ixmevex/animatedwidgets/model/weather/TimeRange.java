/*
 * A mutable holder with two public Time fields, null until assigned and never checked.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.text.format.Time;

/**
 * A span of time; for sun information start is the sunrise and end the sunset.
 */
public final class TimeRange {
    public Time start;
    public Time end;
}
