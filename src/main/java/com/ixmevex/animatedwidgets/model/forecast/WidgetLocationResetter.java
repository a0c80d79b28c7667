/*
 * Gathers the widget ids of the home-screen widgets from the four widget provider classes into one
 * flat array, asking the AppWidgetManager once per provider. It changes no widget and keeps no
 * state beyond the context and manager it was given.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.ixmevex.animatedwidgets.todayweatherwidget.DailyWidgetProvider;
import com.ixmevex.animatedwidgets.todayweatherwidget.ForecastWidgetProvider;
import com.ixmevex.animatedwidgets.todayweatherwidget.SmallCurrentConditionsWidgetProvider;
import com.ixmevex.animatedwidgets.todayweatherwidget.TodayWeatherWidgetProvider;

/**
 * Knows the widgets of the app that are on the home screen.
 */
public final class WidgetLocationResetter {

	private final Context context;
	private final AppWidgetManager appWidgetManager;

	public WidgetLocationResetter(Context context, AppWidgetManager appWidgetManager) {
		this.context = context;
		this.appWidgetManager = appWidgetManager;
	}

	/**
	 * The ids of the widgets of all four providers; empty when there is none.
	 */
	public int[] getAllInstalledWidgetIds() {
		Class<?>[] providers = {TodayWeatherWidgetProvider.class, ForecastWidgetProvider.class,
				DailyWidgetProvider.class, SmallCurrentConditionsWidgetProvider.class};
		// The id arrays are kept per provider so the total is known before the result is
		// allocated; for example 2, 0, 1 and 3 ids give a result of length 6, ordered as the
		// providers are listed.
		int[][] idsPerProvider = new int[providers.length][];
		int count = 0;
		for (int i = 0; i < providers.length; i++) {
			idsPerProvider[i] = appWidgetManager.getAppWidgetIds(new ComponentName(context, providers[i]));
			count += idsPerProvider[i].length;
		}
		int[] result = new int[count];
		int position = 0;
		for (int[] ids : idsPerProvider) {
			System.arraycopy(ids, 0, result, position, ids.length);
			position += ids.length;
		}
		return result;
	}
}
