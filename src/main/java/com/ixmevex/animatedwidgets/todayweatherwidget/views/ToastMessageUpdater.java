package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.content.Context;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * A widget updater that updates the view and shows a toast message.
 */
public final class ToastMessageUpdater extends WidgetUpdater {

    /**
     * A reference to the context.
     */
    final Context context;

    /**
     * The message to show.
     */
    final String message;

    /**
     * A reference to the {@link Handler} object.
     */
    private final Handler handler;

    /**
     * Initializes a new instance of {@linkplain ToastMessageUpdater} class.
     *
     * @param message A string containing the message.
     * @param context A reference to the {@link android.content.Context}
     * @param handler A reference to a {@link Handler} object.
     */
    public ToastMessageUpdater(final String message, final Context context,
                               final Handler handler) {
        // The message is shown as given. The remote views are not touched by this updater.
        this.message = message;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Updates the widget and shows the specified message inside a toast.
     *
     * @param remoteViews The {@link RemoteViews}.
     * @return A value to indicate whether UI updated.
     */
    @Override
    public boolean update(final RemoteViews remoteViews) {

        // The toast is posted through the handler so it is created on that handler's thread. Toast
        // needs a thread with a Looper, normally the main thread. True is returned before the
        // toast actually appears.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ToastMessageUpdater.this.context, ToastMessageUpdater.this.message,
                        Toast.LENGTH_LONG).show();
            }
        });

        return true;
    }
}
