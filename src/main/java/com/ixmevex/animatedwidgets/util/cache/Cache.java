/*
 * Contract for a string-keyed cache whose entries expire: put stores a value with either a
 * lifetime counted from now or an absolute expiration time, get returns it or null, and remove
 * drops it.
 */
package com.ixmevex.animatedwidgets.util.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixmevex.animatedwidgets.util.CalendarDate;

import java.util.concurrent.TimeUnit;

public interface Cache<V> {

    @Nullable
    V get(@NonNull final String key);

    void put(@NonNull final String key, @NonNull final V value, final long duration, @NonNull final TimeUnit timeUnit);

    void put(@NonNull final String key, @NonNull final V value, @NonNull final CalendarDate expirationTime);

    void remove(@NonNull final String key);
}
