/*
 * Stores expiring string values persistently in a private SharedPreferences file named by the
 * given key. Each entry takes three preferences: the value under its key, the expiration in epoch
 * milliseconds under the key followed by _expiration_time, and the write time under the key
 * followed by _timestamp. A string set under KEYS_SET_KEY lists every stored key. Expired entries
 * are dropped when read, and a write starts a sweep of all entries on a single daemon thread once
 * expirationSeconds have passed since the last recorded sweep. Reads and edits run under the lock,
 * and edits are written with apply.
 */
package com.ixmevex.animatedwidgets.util.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixmevex.animatedwidgets.util.CalendarDate;
import com.ixmevex.animatedwidgets.util.Validators.Assertions;
import com.ixmevex.animatedwidgets.util.Validators.Validation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

@MainThread
public final class SharedPreferencesCache implements Cache<String> {

    private static final String KEYS_SET_KEY = "KeysSetKey";
    private static final String KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED = "KeyLastTimeWhenExpiredValuesWereRemoved";
    final SharedPreferences preferences;
    final Object lock = new Object();
    private final String key;
    private final Context context;
    /**
     * Interval between background sweeps, not a lifetime for entries; each entry's expiration
     * comes from its own put.
     */
    private final int expirationSeconds;
    private final ExecutorService executor;
    /**
     * Set only at the end of the constructor; most public methods check it through
     * ensureInitialized.
     */
    private boolean initialized;

    public SharedPreferencesCache(@NonNull final String key,
                                  @NonNull final Context context) {
        this(key, context, 86400); // 24 hours
    }

    public SharedPreferencesCache(@NonNull final String key,
                                  @NonNull final Context context,
                                  final int expirationSeconds) {
        Validation.validateNotNullOrEmpty(key);
        Validation.validateNotNull(context);
        this.key = key;
        this.context = context;
        this.expirationSeconds = expirationSeconds;
        this.preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull final Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                thread.setDaemon(true);

                return thread;
            }
        });
        // Records a sweep as just done when none is recorded yet, so the first sweep is due
        // expirationSeconds after the first construction and a new process does not postpone it.
        if (!preferences.contains(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED)) {
            updateCleanupTime();
        }
        this.initialized = true;
    }

    /**
     * Rejects keys that would collide with the bookkeeping entries. For example, storing under
     * foo_timestamp would overwrite the timestamp of foo, and storing under KEYS_SET_KEY would
     * replace the key set with a string.
     */
    private static void validateKey(@NonNull final String key) {
        Assertions.assertNotNullOrEmpty(key);
        String expirationTimeKeySuffix = "_expiration_time";
        String timestampKeySuffix = "_timestamp";
        if (key.endsWith(expirationTimeKeySuffix)
                || key.endsWith(timestampKeySuffix)
                || key.equals(KEYS_SET_KEY)
                || key.equals(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED)) {
            throw new IllegalArgumentException("The key cannot have this suffix: " + key);
        }
    }

    private void ensureInitialized() {
        if (!this.initialized) {
            throw new IllegalStateException("The state of teh object is invalid");
        }
    }

    /**
     * True when no sweep has been recorded, or when expirationSeconds have passed since the last
     * one. With the default 86400 and a sweep recorded at time T, a sweep is due once the clock
     * passes T plus one day.
     */
    boolean isCleanupDue() {

        boolean cleanupDue = true;

        if (preferences.contains(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED)) {
            // The fallback default is never read, because contains was checked first.
            long lastTimeWhenExpiredValuesWereRemovedMilliseconds =
                    preferences.getLong(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED,
                            CalendarDate.of(1978, 1, 1).toEpochMilliseconds());
            CalendarDate lastCleanUp = CalendarDate.from(lastTimeWhenExpiredValuesWereRemovedMilliseconds);
            lastCleanUp = lastCleanUp.plusSeconds(expirationSeconds);
            cleanupDue = lastCleanUp.isInThePast();
        }
        return cleanupDue;
    }

    /**
     * apply updates the in-memory preferences at once, so a later isCleanupDue in this process
     * sees the new time even before the disk write finishes.
     */
    void updateCleanupTime() {

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(KEY_LAST_TIME_WHEN_EXPIRED_VALUES_WERE_REMOVED,
                CalendarDate.now().toEpochMilliseconds());
        editor.apply();
    }

    @Override
    @Nullable
    public String get(@NonNull final String key) {

        ensureInitialized();

        Validation.validateNotNull(key);
        String value = null;
        synchronized (lock) {
            // A value with no expiration entry is treated as absent, and get returns null.
            if (preferences.contains(key + "_expiration_time")) {
                long expiringTimeMilliseconds = preferences.getLong(key + "_expiration_time",
                        CalendarDate.of(1978, 1, 1).toEpochMilliseconds());
                CalendarDate expirationTime = CalendarDate.from(expiringTimeMilliseconds);
                // An expired entry is removed here, so it goes away even if no sweep runs. remove
                // takes the same lock again.
                if (expirationTime.isInThePast()) {
                    // clean up
                    remove(key);
                } else {
                    value = preferences.getString(key, null);
                }
            }
        }

        return value;
    }

    @Nullable
    public CalendarDate getTimeStamp(@NonNull final String key) {

        ensureInitialized();

        Validation.validateNotNullOrEmpty(key);
        CalendarDate timeStamp = null;
        synchronized (lock) {
            if (preferences.contains(key + "_timestamp")) {
                long mills = preferences.getLong(key + "_timestamp", 0);
                timeStamp = CalendarDate.from(mills);
            }
        }

        return timeStamp;
    }

    @Override
    public void put(@NonNull final String key,
                    @NonNull final String value,
                    long duration,
                    @NonNull final TimeUnit timeUnit) {

        ensureInitialized();

        Validation.validateNotNullOrEmpty(key);
        Validation.validateNotNullOrEmpty(value);
        Validation.validateNotNull(timeUnit);
        validateKey(key);

        synchronized (lock) {
            // toSeconds truncates, so a duration of 1500 milliseconds keeps the entry for 1
            // second. The expiration is counted from this call.
            int expirationSeconds = (int) timeUnit.toSeconds(duration);
            CalendarDate expirationTime = CalendarDate.now().plusSeconds(expirationSeconds);
            put(key, value, expirationTime);
        }
    }

    /**
     * Use this method when you need a timestamp that is not the current time
     */
    public void put(@NonNull final String key,
                    @NonNull final String value,
                    long duration,
                    @NonNull final TimeUnit timeUnit,
                    @NonNull final CalendarDate timeStamp) {
        // Does no checks itself; the four-argument put it calls validates the key, value,
        // expiration and timestamp.
        synchronized (lock) {
            int expirationSeconds = (int) timeUnit.toSeconds(duration);
            CalendarDate expirationTime = CalendarDate.now().plusSeconds(expirationSeconds);
            put(key, value, expirationTime, timeStamp);
        }
    }

    @Override
    public void put(@NonNull final String key, @NonNull final String value, @NonNull final CalendarDate expirationTime) {
        put(key, value, expirationTime, CalendarDate.now());
    }

    /**
     * Use this method when you need a timestamp that is not the current time
     */
    public void put(@NonNull final String key,
                    @NonNull final String value,
                    @NonNull final CalendarDate expirationTime,
                    @NonNull final CalendarDate timeStamp) {

        ensureInitialized();

        Validation.validateNotNullOrEmpty(key);
        Validation.validateNotNullOrEmpty(value);
        Validation.validateNotNull(expirationTime);
        validateKey(key);
        Validation.validateNotNull(timeStamp);

        synchronized (lock) {
            // A copy is changed, since the set the preferences return must not be modified.
            Set<String> keys = new LinkedHashSet<>(preferences.getStringSet(KEYS_SET_KEY, new LinkedHashSet<String>()));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // The set holds each key only once, so rewriting an existing key changes its value and
            // times without adding a duplicate.
            keys.add(key);
            editor.putStringSet(KEYS_SET_KEY, keys);
            editor.putLong(key + "_expiration_time", expirationTime.toEpochMilliseconds());
            editor.putLong(key + "_timestamp", timeStamp.toEpochMilliseconds());
            // All four changes go through one editor, so they are committed together.
            editor.apply();
        }
        // Checked outside the lock, on the calling thread. CleanupTask checks again under the
        // lock, so a second task queued before the first one finishes finds the new sweep time and
        // does nothing.
        if (isCleanupDue()) {
            executor.submit(new CleanupTask());
        }
    }

    @Override
    public void remove(@NonNull final String key) {
        ensureInitialized();

        Validation.validateNotNullOrEmpty(key);
        validateKey(key);
        synchronized (lock) {
            // Acts only when the value itself is stored; otherwise nothing is edited, including
            // any expiration or timestamp entries for that key.
            if (preferences.contains(key)) {
                SharedPreferences.Editor editor = preferences.edit();
                Set<String> keys = new LinkedHashSet<>(preferences.getStringSet(KEYS_SET_KEY, new LinkedHashSet<String>()));
                editor.remove(key);
                editor.remove(key + "_expiration_time");
                editor.remove(key + "_timestamp");
                keys.remove(key);
                editor.putStringSet(KEYS_SET_KEY, keys);
                editor.apply();
            }
        }
    }

    /**
     * Sweep run on the executor thread: it drops every expired key listed in the key set, then
     * records the sweep time.
     */
    private final class CleanupTask implements Runnable {

        @Override
        public void run() {
            synchronized (lock) {
                if (isCleanupDue()) {
                    Set<String> keys = preferences.getStringSet(KEYS_SET_KEY, new LinkedHashSet<String>());
                    // Copied to a list because remove rewrites the stored set during the loop.
                    List<String> keysCopy = new ArrayList<>(keys);
                    for (String key : keysCopy) {
                        // A listed key with no expiration entry counts as expired.
                        boolean isExpired = true;
                        if (preferences.contains(key + "_expiration_time")) {
                            long expirationMilliseconds = preferences.getLong(key + "_expiration_time",
                                    CalendarDate.of(1978, 1, 1).toEpochMilliseconds());
                            CalendarDate expirationTime = CalendarDate.from(expirationMilliseconds);
                            isExpired = expirationTime.isInThePast();
                        }
                        if (isExpired) {
                            remove(key);
                        }
                    }
                    // Recorded even when nothing was removed, so the next sweep waits another
                    // expirationSeconds.
                    updateCleanupTime();
                }
            }
        }
    }
}
