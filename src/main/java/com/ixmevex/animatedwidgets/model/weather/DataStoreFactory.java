/*
 * Builds a WidgetDataStore by hand: a new JsonParser and LocaleHelper feed an
 * ApplicationSettingsConverter, and a CacheStore bound to the given context supplies storage. Each
 * create call builds a fresh set of instances, so nothing is shared between two stores.
 */
package com.ixmevex.animatedwidgets.model.weather;

import android.content.Context;

import com.ixmevex.animatedwidgets.model.entities.ApplicationSettingsConverter;
import com.ixmevex.animatedwidgets.model.entities.JsonParser;
import com.ixmevex.animatedwidgets.util.CacheStore;
import com.ixmevex.animatedwidgets.util.LocaleHelper;

/**
 * Data store factory.
 * Creates {@link WidgetDataStore} instances.
 */
public class DataStoreFactory {

    public static final String TAG = DataStoreFactory.class.getSimpleName();

    /**
     * Creates a widget data store.
     */
    public static WidgetDataStore create(final Context context) {
        final JsonParser jsonParser = new JsonParser();
        final LocaleHelper localeHelper = new LocaleHelper();
        final ApplicationSettingsConverter applicationSettingsConverter =
                new ApplicationSettingsConverter(jsonParser, localeHelper);
        // Only the cache receives the context; the parser, locale helper and converter are built
        // without it.
        final CacheStore cacheStore = new CacheStore(context);
        return new WidgetDataStore(cacheStore, applicationSettingsConverter);
    }
}
