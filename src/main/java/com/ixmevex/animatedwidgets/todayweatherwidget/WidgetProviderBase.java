/*
 * Shared AppWidgetProvider base for the four widget providers: it sends deleted ids to
 * TodayWeatherWidgetService for teardown and stops that service once no widget of the app remains
 * installed. Subclasses supply onUpdate.
 */
package com.ixmevex.animatedwidgets.todayweatherwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.ixmevex.animatedwidgets.model.forecast.WidgetLocationResetterFactory;

public class WidgetProviderBase extends AppWidgetProvider {

	public WidgetProviderBase() {
		super();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		final Intent deleteIntent = new Intent(context.getApplicationContext(), TodayWeatherWidgetService.class);
		deleteIntent.setAction("OnDeleteWidgetAction");
		deleteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(deleteIntent);
		super.onDeleted(context, appWidgetIds);

		// The installed count is checked after the delete request is sent; when it is zero, the
		// service is stopped as well.
		final int[] installedWidgetIds = WidgetLocationResetterFactory.create(context).getAllInstalledWidgetIds();
		if (installedWidgetIds.length == 0) {
			final Intent serviceIntent = new Intent(context, TodayWeatherWidgetService.class);
			context.stopService(serviceIntent);
		}
	}



	@Override
	public void onDisabled(Context context) {

		// onDisabled runs when the last instance of this provider is removed; the service is
		// stopped only if no widget of any provider is left.
		final int[] installedWidgetIds = WidgetLocationResetterFactory.create(context).getAllInstalledWidgetIds();
		if (installedWidgetIds.length == 0) {
			final Intent serviceIntent = new Intent(context, TodayWeatherWidgetService.class);
			context.stopService(serviceIntent);
		}

		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// The base dispatch routes widget broadcasts to onUpdate, onDeleted, onEnabled and
		// onDisabled.
		super.onReceive(context, intent);
	}
}
