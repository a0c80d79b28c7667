/*
 * Builds place services from an application context. Each call wires a new HttpHelper around a new
 * ContextProvider for that context, plus a new LocaleHelper, so no helper instance is shared
 * between services or between calls.
 */
package com.ixmevex.animatedwidgets.util.location;

import android.content.Context;

import com.ixmevex.animatedwidgets.util.ContextProvider;
import com.ixmevex.animatedwidgets.util.HttpHelper;
import com.ixmevex.animatedwidgets.util.LocaleHelper;

public final class PlaceFactory {

    /**
     * Same wiring as createPlaceDetails; only the returned service class differs.
     */
    public static GooglePlacesAutocomplete create(
            final Context applicationContext) {
        final HttpHelper httpHelper = new HttpHelper(
                new ContextProvider(applicationContext));
        final LocaleHelper localeHelper = new LocaleHelper();
        return new GooglePlacesAutocomplete(httpHelper,
                localeHelper);
    }

    public static GooglePlaceDetailsService createPlaceDetails(
            final Context applicationContext) {
        final HttpHelper httpHelper = new HttpHelper(
                new ContextProvider(applicationContext));
        final LocaleHelper localeHelper = new LocaleHelper();
        return new GooglePlaceDetailsService(httpHelper,
                localeHelper);
    }
}
