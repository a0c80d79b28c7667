/*
 * Resets a widget's RemoteViews to a neutral state before real data is bound: it hides and empties
 * the error message, hides the progress bar, shows the refresh button and clears the last-update
 * text. When the settings hold a background colour, it also tints and fades the background image
 * with that colour. update always returns true.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget.views;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.ixmevex.animatedwidgets.R;
import com.ixmevex.animatedwidgets.model.forecast.WidgetSettings;

/**
 * Updates a widget remoteViews with default values.
 */
public final class DefaultValuesUpdater extends WidgetUpdater {

    /**
     * Read on every call to update, not when the instance is built.
     */
    private final WidgetSettings settings;

    private RemoteViews views;

    /**
     * Initializes a new instance of the {@link DefaultValuesUpdater} class.
     *
     * @param settings The widget settings.
     */
    public DefaultValuesUpdater(final WidgetSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean update(final RemoteViews view) {
        this.views = view;

        this.views.setViewVisibility(R.id.error_message, View.GONE);
        this.views.setTextViewText(R.id.error_message, "");

        this.views.setViewVisibility(R.id.progressBar, View.GONE);
        this.views.setViewVisibility(R.id.refresh, View.VISIBLE);
        this.views.setTextViewText(R.id.last_update, "");
        // Null means no custom background, so the layout's own background image is left unchanged.
        final Integer backgroundColor = this.settings.getBackgroundColor();
        if(backgroundColor != null) {
            this.views.setImageViewResource(R.id.bgcolor, R.drawable.widget_shape_with_color);
            this.views.setInt(R.id.bgcolor, "setColorFilter", backgroundColor);

            // setImageAlpha exists only from API 16, so older devices use setAlpha instead. The
            // alpha is the colour's top byte, so 0x80FF0000 gives 128.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int alpha = Color.alpha(backgroundColor);
                this.views.setInt(R.id.bgcolor, "setImageAlpha", alpha);
            } else {
                this.views.setInt(R.id.bgcolor, "setAlpha", Color.alpha(backgroundColor));
            }
        }

        return true;
    }
}
