package com.ixmevex.animatedwidgets.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Allows store and retrieve cached data through SharedPreferences class.
 */
public final class CacheStore {

    public static String TAG = "SharedPreferencesUtil";

    private final Context context;

    /**
     * Constructor.
     *
     * @param context Context to call inner SharedPreferences instances.
     */
    public CacheStore(final Context context) {
        this.context = context;
    }

    private static String sanitizeFileName(
            final String filename) {
        // Replaces each of | \ ? * < " : > + / with '_', so "a/b:c" becomes "a_b_c". Names that
        // differ only in these characters share one file.
        return filename.replaceAll("[|\\?*<\":>+/]", "_");
    }

    /**
     * Stores the data passed with the name passed as key and the filename passed for keeping it.
     *
     * @param filename    Filename where to store the data.
     * @param jsonFeature Key under which the data is stored.
     * @param jsonData    Data to be stored.
     */
    public void cacheData(
            final String jsonData,
            final String filename,
            final String jsonFeature) {
        // A null or blank filename stores nothing and reports nothing.
        if (filename != null && filename.trim().length() != 0) {

            String sanitizedFilename = sanitizeFileName(filename);

            // Store information in SharedPreferences
            SharedPreferences preferences
                    = context.getSharedPreferences(sanitizedFilename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(jsonFeature, jsonData);
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // later read in this process sees the value.
            editor.apply();
        }
    }

    /**
     * Gets the cached data with the passed name and filename. Null is returned if not found.
     *
     * @param filename  Filename from where to get the data.
     * @param jsonField Key under which the data is stored.
     * @return The data as string.
     */
    public String getCachedData(
            final String filename,
            final String jsonField) {

        String cachedData = null;

        // Only null is rejected here, so a blank filename still reads a file. Returns null when
        // the key is absent.
        if (filename != null) {
            String sanitizedFilename = CacheStore.sanitizeFileName(filename);
            SharedPreferences preferences = context.getSharedPreferences(sanitizedFilename, Context.MODE_PRIVATE);
            cachedData = preferences.getString(jsonField, null);
        }

        return cachedData;
    }
}
