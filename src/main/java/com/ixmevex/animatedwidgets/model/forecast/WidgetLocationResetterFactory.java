/*
 * Builds a WidgetLocationResetter for a context, fetching that context's AppWidgetManager from the
 * platform on every call.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Creates {@link WidgetLocationResetter} instances.
 */
public final class WidgetLocationResetterFactory {

	public static WidgetLocationResetter create(Context context) {
		return new WidgetLocationResetter(context, AppWidgetManager.getInstance(context));
	}
}
