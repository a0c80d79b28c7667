/*
 * Builds a new SettingsAggregate on every call, backed by whatever data store DataStoreFactory
 * creates for the given context.
 */
package com.ixmevex.animatedwidgets.model.forecast;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.weather.DataStoreFactory;

/**
 * Creates the application-wide settings.
 */
public final class SettingsAggregateFactory {

	public static SettingsAggregate create(Context context) {
		return new SettingsAggregate(DataStoreFactory.create(context));
	}
}
