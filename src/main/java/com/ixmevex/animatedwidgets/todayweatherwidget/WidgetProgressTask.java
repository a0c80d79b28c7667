/*
 * Puts one widget into a busy state: doInBackground shows the progress bar and hides the refresh
 * view in the given RemoteViews, and onPostExecute pushes those views to the widget through
 * AppWidgetManager. executeOnWidgetUpdaterExecutor runs the task on the executor from
 * WidgetExecutors instead of the AsyncTask default.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;

public final class WidgetProgressTask extends AsyncTask<Void, Void, Void>{

    private RemoteViews remoteViews;
    private final AppWidgetManager appWidgetManager;
    private final int widgetId;

    public WidgetProgressTask(final int widgetId,
                              final RemoteViews remoteViews,
                              final AppWidgetManager appWidgetManager){
        this.remoteViews = remoteViews;
        this.appWidgetManager = appWidgetManager;
        this.widgetId = widgetId;
    }
    @Override
    protected Void doInBackground(final Void... voids){
        this.remoteViews.setViewVisibility(R.id.progressBar, View.VISIBLE);
        this.remoteViews.setViewVisibility(R.id.refresh, View.GONE);
        return null;
    }

    public void executeOnWidgetUpdaterExecutor(){
        executeOnExecutor(WidgetExecutors.getExecutor());
    }

    @Override
    protected void onPostExecute(final Void aVoid) {
        // Runs on the main thread after doInBackground has recorded the visibility changes;
        // without this call the widget never receives them.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
        super.onPostExecute(aVoid);
    }

}
