/*
 * Holds the shared state a widget update needs (context, handler, widget id, the RemoteViews being
 * built and an error switch) and turns failures into user feedback. The error methods show text in
 * the widget, post a toast through the handler, or start a dialog activity that carries the widget
 * id. remoteViews must be assigned before any error method runs, because each of them can write
 * into it. Two time checks report whether a new request is due: one by calendar day and one by
 * elapsed interval.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.activities.common.IntentKey;
import com.ixmevex.animatedwidgets.activities.dialogs.PlayServicesErrorDialog;
import com.ixmevex.animatedwidgets.activities.dialogs.enablelocationaccess.EnableLocationAccessDialog;
import com.ixmevex.animatedwidgets.util.DateTimeHelper;

/**
 * Base class for widget presenters; shows errors in the widget, as toasts or as dialogs.
 */
public abstract class WidgetPresenter extends WidgetUpdater {

    public final Context context;
    public DateTimeHelper dateTimeHelper;
    protected final int widgetId;
    /**
     * Toasts are posted to this handler rather than shown on the calling thread.
     */
    protected final Handler handler;
    public boolean forceUpdate;
    /**
     * Master switch: when false, every on...Exception method returns without any effect.
     */
    protected boolean showErrors;
    /**
     * The constructor leaves this null; it must be set before showError runs, or a
     * NullPointerException is thrown.
     */
    public RemoteViews remoteViews;

    public WidgetPresenter(final int widgetId,
                           final DateTimeHelper dateTimeHelper, final Context context,
                           final Handler handler, boolean forceUpdate, boolean showErrors) {
        this.dateTimeHelper = dateTimeHelper;
        this.context = context;
        this.handler = handler;
        this.widgetId = widgetId;
        this.forceUpdate = forceUpdate;
        this.showErrors = showErrors;
    }

    /**
     * Makes the error_message view visible and fills it; nothing in this class hides it again.
     */
    private void showError(String errorMessage) {
        this.remoteViews.setViewVisibility(R.id.error_message, View.VISIBLE);
        this.remoteViews.setTextViewText(R.id.error_message, errorMessage);
    }

    //True when no last update is known or it happened on another day
    public boolean isNextDaySinceLastUpdate(Long lastUpdateMillis) {
        if (lastUpdateMillis != null) {
            Time now = new Time();
            now.setToNow();

            Time previousRequestTime = new Time();
            previousRequestTime.set(lastUpdateMillis);
            // Compares calendar year and day of year in the default time zone, not elapsed time. A
            // last update at 23:59 and now at 00:01 the next day differ in yearDay, so this
            // returns true after two minutes.
            if (previousRequestTime.year == now.year && previousRequestTime.yearDay == now.yearDay) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Unlike isNextDaySinceLastUpdate, a null last update gives false here.
     */
    public boolean isPassedMinimumTimeBetweenRequests(Long lastUpdateMillis, long intervalMillis) {
        boolean result = false;
        Time nowTime = new Time();
        nowTime.setToNow();

        // The comparison is strictly greater: with a last update at 1000 ms and an interval of 500
        // ms, now at 1500 gives false and 1501 gives true.
        if (lastUpdateMillis != null &&
                nowTime.toMillis(false) > lastUpdateMillis + intervalMillis) {
            result = true;
        }
        return result;
    }

    /**
     * The widget text and the toast are chosen independently, so both, either or neither may
     * appear, and only when showErrors is set.
     */
    public void onGenericException(final String message, boolean showToast, boolean showOptionsInWidget) {
        if (showErrors) {
            if (showOptionsInWidget) {
                this.showError(message);
            }
            if (showToast) {
                //the toast is shown through the handler
                this.handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(context, message,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }


    /**
     * Unlike onGenericException, the widget message is always shown here; showOptionsInWidget only
     * decides whether the location dialog is launched.
     */
    public void onLocationException(final String message, boolean showOptionsInWidget) {
        if (showErrors) {
            this.showError(message);
            if (showOptionsInWidget) {
                Intent chooseLocationIntent = new Intent(this.context,
                        EnableLocationAccessDialog.class);
                chooseLocationIntent.putExtra("widgetId", widgetId);
                // NEW_TASK is required to start an activity from a non-Activity context, and
                // CLEAR_TASK removes any activities already in that task first.
                chooseLocationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                this.context.startActivity(chooseLocationIntent);
            }
        }
    }

    /**
     * connectionResult must be non-null when showOptionsInWidget is true, because it is read
     * without a check.
     */
    public void onPlayServicesLocationException(final String message, boolean showOptionsInWidget, ConnectionResult connectionResult) {
        if (showErrors) {
            this.showError(message);
            if (showOptionsInWidget) {
                Intent playServicesErrorDialogIntent = new Intent(this.context,
                        PlayServicesErrorDialog.class);
                playServicesErrorDialogIntent.putExtra("widgetId", widgetId);
                // Serialize information about the error so we can recreate it in
                // the dialog.
                int errorCode = connectionResult.getErrorCode();
                PendingIntent errorResolution = connectionResult.getResolution();
                playServicesErrorDialogIntent.putExtra("connectionResultErrorCode",
                        errorCode);
                // The resolution is optional, so that extra is added only when present.
                if (errorResolution != null) {
                    playServicesErrorDialogIntent.putExtra(
                            "connectionResultPendingIntent", errorResolution);
                }
                // A second intent for the location dialog, carrying the same widget id, is nested
                // as an extra under the CHOOSE_LOCATION_INTENT key; only the outer intent gets
                // task flags.
                Intent chooseLocationIntent = new Intent(this.context,
                        EnableLocationAccessDialog.class);
                chooseLocationIntent.putExtra("widgetId", widgetId);
                playServicesErrorDialogIntent.putExtra(IntentKey.CHOOSE_LOCATION_INTENT.toValue(), chooseLocationIntent);
                playServicesErrorDialogIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(playServicesErrorDialogIntent);
            }
        }
    }

    /**
     * Lets a caller turn feedback on or off after construction.
     */
    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }
}
