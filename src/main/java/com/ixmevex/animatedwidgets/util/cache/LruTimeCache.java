/*
 * Keeps up to 60 values in memory, each with its own expiration time, and drops expired ones both
 * on read and from a background timer. Entries live in an LruCache, which evicts the least
 * recently used entry when a 61st is added. A single daemon thread runs a cleanup task at the
 * earliest known expiration, and that task reschedules itself for the next one. The lock guards
 * both the entries and cleanupFuture, which the calling thread and the cleanup thread share.
 */
package com.ixmevex.animatedwidgets.util.cache;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import com.ixmevex.animatedwidgets.errors.AppException;
import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@MainThread
public final class LruTimeCache<V> implements Cache<V> {

    final Object lock = new Object();

    LruCache<String, CacheEntry<V>> entries;

    private ScheduledExecutorService cleanupExecutor;

    ScheduledFuture<?> cleanupFuture;

    public LruTimeCache() {
        this.entries = new LruCache<>(60);
        this.cleanupExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull final Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                // Daemon, so a pending cleanup does not keep the JVM alive.
                thread.setDaemon(true);

                return thread;
            }
        });
    }

    @Nullable
    private Map.Entry<String, CacheEntry<V>> findNextToExpire() {
        Map<String, CacheEntry<V>> entries = this.entries.snapshot();
        Set<Map.Entry<String, CacheEntry<V>>> entrySet = entries.entrySet();
        Map.Entry<String, CacheEntry<V>> next = null;
        for (Map.Entry<String, CacheEntry<V>> entry : entrySet) {
            if (next == null || entry.getValue().isExpiringBefore(next.getValue())) {
                next = entry;
            }
        }

        return next;
    }

    /**
     * Keeps at most one pending cleanup and only ever moves it earlier. If the pending run is
     * 10000 ms away and a new entry expires in 2000 ms, the pending run is cancelled and a new one
     * set for 2001 ms. If the new entry expires in 20000 ms, the pending run is kept, since it
     * reschedules itself for later entries.
     */
    private void scheduleCleanup(long millisecondsFromNow) {
        try {
            final CleanupRunnable cleanupRunnable = new CleanupRunnable();
            if (cleanupFuture == null) {
                // The extra millisecond makes the task run just after the expiration instant, when
                // that expiration time already lies in the past.
                cleanupFuture = cleanupExecutor.schedule(cleanupRunnable,
                        millisecondsFromNow + 1,
                        TimeUnit.MILLISECONDS);
            } else if (cleanupFuture.isDone() || cleanupFuture.getDelay(TimeUnit.MILLISECONDS) > millisecondsFromNow) {

                cleanupFuture.cancel(true);

                // cancel leaves the future done, so this also covers a pending run that was just
                // cancelled.
                if (cleanupFuture.isDone()) {
                    cleanupFuture = cleanupExecutor.schedule(cleanupRunnable,
                            millisecondsFromNow + 1,
                            TimeUnit.MILLISECONDS);
                }
            }
        } catch (Throwable e) {
        }
    }

    private void ensureNotDestroyed() {
        if (cleanupExecutor.isShutdown()) {
            throw new AppException("The time based cache is destroyed");
        }
    }

    void scheduleCleanupAt(@NonNull final CalendarDate expirationTime) {
        Assertions.assertNotNull(expirationTime);
        long millisecondsFromNow = expirationTime.getDelayFromNow(TimeUnit.MILLISECONDS);
        scheduleCleanup(millisecondsFromNow);
    }

    @Override
    @Nullable
    public V get(@NonNull final String key) {

        Validation.validateNotNull(key);
        V value;

        // Expired entries are removed here as well as by the timer, since the timer may not have
        // fired yet. remove takes the same lock again, which Java allows for the thread that
        // already holds it.
        synchronized (lock) {
            CacheEntry<V> entry = entries.get(key);
            if (entry == null) {
                value = null;
            } else if (entry.isExpired()) {
                // Cleanup
                remove(key);
                value = null;
            } else {
                value = entry.getValue();
            }
        }

        return value;
    }

    @Override
    public void put(@NonNull final String key,
                    @NonNull final V value,
                    long duration,
                    @NonNull final TimeUnit timeUnit) {

        ensureNotDestroyed();
        Validation.validateNotNull(key);
        Validation.validateNotNull(value);

        synchronized (lock) {
            // Entry lifetime and cleanup delay both keep milliseconds.
            entries.put(key, new CacheEntry<>(value,
                    CalendarDate.from(CalendarDate.now().toEpochMilliseconds() + timeUnit.toMillis(duration))));
            scheduleCleanup(timeUnit.toMillis(duration));
        }
    }

    @Override
    public void put(@NonNull final String key,
                    @NonNull final V value,
                    @NonNull CalendarDate expirationTime) {

        ensureNotDestroyed();
        Validation.validateNotNull(key);
        Validation.validateNotNull(value);
        Validation.validateNotNull(expirationTime);

        synchronized (lock) {
            entries.put(key, new CacheEntry<>(value, expirationTime));
            scheduleCleanupAt(expirationTime);
        }
    }

    @Override
    public void remove(@NonNull final String key) {

        ensureNotDestroyed();
        Validation.validateNotNull(key);

        synchronized (lock) {
            entries.remove(key);  // This will remove only if the element exists

            // After a removal the earliest expiration may belong to a later entry. Rescheduling
            // only ever moves the pending run earlier, so a run set for the removed entry still
            // fires and then reschedules itself.
            Map.Entry<String, CacheEntry<V>> next = findNextToExpire();

            if (next != null) {
                CalendarDate expireTime = next.getValue().getExpirationTime();
                scheduleCleanupAt(expireTime);
            }
        }
    }

    /**
     * Timer task run on the cleanup thread: it sweeps out expired entries, then sets the timer for
     * the next expiration.
     */
    private final class CleanupRunnable implements Runnable {

        @Override
        public void run() {

            try {
                synchronized (lock) {
                    // Iterates a snapshot copy because entries are removed from the live cache
                    // during the loop.
                    Map<String, CacheEntry<V>> entries = LruTimeCache.this.entries.snapshot();

                    for (Map.Entry<String, CacheEntry<V>> entry : entries.entrySet()) {
                        if (entry.getValue().isExpired()) {
                            LruTimeCache.this.entries.remove(entry.getKey());
                        }
                    }

                    Map.Entry<String, CacheEntry<V>> next = findNextToExpire();

                    // Cleared before rescheduling. While this run is in progress its future is not
                    // done, and its delay is no longer above the new one, so scheduleCleanup would
                    // otherwise schedule nothing.
                    cleanupFuture = null;  //resetting

                    // This will schedule the next execution
                    if (next != null) {
                        CalendarDate expirationDate = next.getValue().getExpirationTime();
                        scheduleCleanupAt(expirationDate);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }
}
