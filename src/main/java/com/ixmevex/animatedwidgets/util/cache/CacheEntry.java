/*
 * Pairs a cached value with the instant it expires. Expiry is judged against the current time on
 * each call, and two entries can be ordered by which one expires first.
 */
package com.ixmevex.animatedwidgets.util.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixmevex.animatedwidgets.util.CalendarDate;

public final class CacheEntry<V> {

    private final CalendarDate expirationTime;
    private final V value;

    /**
     * Expiration is fixed here, at construction: with durationSeconds 30 the entry expires 30
     * seconds after this call, not after it is stored.
     */
    public CacheEntry(@NonNull final V value, final int durationSeconds) {
        CalendarDate now = CalendarDate.now();
        this.expirationTime = now.plusSeconds(durationSeconds);
        this.value = value;
    }

    public CacheEntry(@NonNull final V value, @NonNull final CalendarDate expirationTime) {
        this.expirationTime = expirationTime;
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CacheEntry<?> that = (CacheEntry<?>) o;

        return expirationTime.equals(that.expirationTime) && value.equals(that.value);
    }

    public CalendarDate getExpirationTime() {
        return expirationTime;
    }

    public V getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        int result = expirationTime.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }

    public boolean isExpired() {
        return expirationTime.isInThePast();
    }

    /**
     * Only a strictly earlier expiration counts, so two entries with equal times both return
     * false. A scan for the earliest entry therefore keeps the first one it met.
     */
    public boolean isExpiringBefore(@NonNull final CacheEntry other) {
        CalendarDate otherExpireTime = other.getExpirationTime();
        return getExpirationTime().isBefore(otherExpireTime);
    }
}
