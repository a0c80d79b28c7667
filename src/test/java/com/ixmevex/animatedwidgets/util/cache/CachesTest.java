/*
 * Checks expiry in two caches: the in-memory LruTimeCache and the cache kept in SharedPreferences,
 * which also keeps a timestamp per key.
 */
package com.ixmevex.animatedwidgets.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixmevex.animatedwidgets.util.CalendarDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CachesTest {

    @Test
    public void timeCacheEntriesExpireOneByOne() {
        final Cache<Object> cache = new LruTimeCache<>();
        cache.put("fresh", "a", 1, TimeUnit.HOURS);
        // An expiry one second in the past makes the entry stale already, so get returns null at
        // once.
        cache.put("stale", "b", CalendarDate.now().plusSeconds(-1));
        assertEquals("a", cache.get("fresh"));
        assertNull(cache.get("stale"));
        cache.remove("fresh");
        assertNull(cache.get("fresh"));
    }

    @Test
    public void preferencesCacheKeepsTimestampsAndDropsExpiredValues() {
        final SharedPreferencesCache cache = Caches.getSharedPreferencesCache(RuntimeEnvironment.getApplication());
        final CalendarDate stamp = CalendarDate.of(2020, 1, 2);
        cache.put("forecast", "xml", 1, TimeUnit.HOURS, stamp);
        assertEquals("xml", cache.get("forecast"));
        // The timestamp given at put comes back unchanged, compared in epoch milliseconds.
        assertEquals(stamp.toEpochMilliseconds(), cache.getTimeStamp("forecast").toEpochMilliseconds());

        cache.put("old", "xml", CalendarDate.now().plusSeconds(-1));
        assertNull(cache.get("old"));
        // Reading the expired entry also removes it from the underlying preferences.
        assertFalse(cache.preferences.contains("old"));

        try {
            // The key forecast_timestamp is refused with IllegalArgumentException.
            cache.put("forecast_timestamp", "x", 1, TimeUnit.HOURS);
            fail();
        } catch (IllegalArgumentException expected) {
            expected.getMessage();
        }
    }
}
