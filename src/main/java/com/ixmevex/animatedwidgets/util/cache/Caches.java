/*
 * Hands out process-wide shared cache instances, each created lazily on its first request and
 * reused afterwards.
 */
package com.ixmevex.animatedwidgets.util.cache;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class Caches {

    @Nullable
    private static Cache<Object> timeBasedCache = new LruTimeCache<>();

    @Nullable
    private static SharedPreferencesCache sharedPreferencesCache;

    /**
     * The Context passed on the first call decides where the preferences file lives. Later calls
     * return that same instance and ignore their context.
     */
    public static SharedPreferencesCache getSharedPreferencesCache(@NonNull final Context context) {

        if (sharedPreferencesCache == null) {
            sharedPreferencesCache = new SharedPreferencesCache("appSharedPreferencesCache", context);
        }

        return sharedPreferencesCache;
    }


    public static Cache<Object> getTimeBasedCache() {

        if (timeBasedCache == null) {
            timeBasedCache = new LruTimeCache<>();
        }

        return timeBasedCache;
    }
}
