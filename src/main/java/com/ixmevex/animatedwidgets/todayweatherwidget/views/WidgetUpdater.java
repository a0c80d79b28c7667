/*
 * Declares one abstract update step that fills RemoteViews and returns a boolean.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.widget.RemoteViews;

public abstract class WidgetUpdater {
    public abstract boolean update(RemoteViews remoteViews);
}
