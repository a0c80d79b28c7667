/*
 * Rebuilds one widget's views and pushes them to the widget. In doInBackground the task gets fresh
 * RemoteViews from the WeatherViewsUpdater, attaches the click intents, then lets each
 * WidgetUpdater fill the views in order. onPostExecute hands the result to AppWidgetManager, and
 * executeOnWidgetUpdaterExecutor runs the task on the shared widget executor.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.todayweatherwidget.views.WeatherViewsUpdater;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.WidgetPresenter;
import com.ixmevex.animatedwidgets.todayweatherwidget.views.WidgetUpdater;

public final class WidgetUpdateTask extends AsyncTask<Void, Void, Void>{

    private RemoteViews remoteViews;
    private final AppWidgetManager appWidgetManager;
    private final WidgetUpdater[] updaters;
    private final int widgetId;
    private final WidgetClickIntents clickIntents;
    private final WeatherViewsUpdater viewFactory;

    public WidgetUpdateTask(final int widgetId,
                            final AppWidgetManager appWidgetManager,
                            final WidgetClickIntents clickIntents,
                            final WeatherViewsUpdater viewFactory,
                            final WidgetUpdater ... updaters){
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
        this.clickIntents = clickIntents;
        this.updaters = updaters;
        this.viewFactory = viewFactory;
    }
    @Override
    protected Void doInBackground(final Void... voids){
        remoteViews = viewFactory.createRemoteViews();
        clickIntents.update(remoteViews);
        // With null or no updaters, the widget still gets its layout and click handlers.
        if (updaters != null && updaters.length > 0) {
            boolean failedToUpdate = false;
            for (WidgetUpdater updater : updaters) {
                // Once any updater returns false, each later WidgetPresenter has errors turned off
                // before it runs. For example, if the first of three updaters fails, the second
                // and third run with no error display.
                if(failedToUpdate && updater instanceof WidgetPresenter){
                    //disable error presentations
                    ((WidgetPresenter)updater).setShowErrors(false);
                }

                final boolean result = updater.update(remoteViews);
                // failedToUpdate never goes back to false, so one failure affects every updater
                // that follows it.
                failedToUpdate = (!result) ? true : failedToUpdate;
            }
        }
        return null;
    }

    public void executeOnWidgetUpdaterExecutor(){
        executeOnExecutor(WidgetExecutors.getExecutor());
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        super.onPostExecute(aVoid);
    }

}
