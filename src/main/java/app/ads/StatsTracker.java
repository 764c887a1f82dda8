/*
 * Counts events per StatKey in memory and persists each count under the key's name in a private
 * preferences file. The constructor loads every key's stored value, starting unset keys at 0.
 * Counts therefore continue across restarts, and counters.get finds an entry for every StatKey.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class StatsTracker {
    private final SharedPreferences prefs;
    private final Map<StatKey, AtomicLong> counters;

    public StatsTracker(Context context) {
        this.prefs = context.getSharedPreferences("com.valvozo.android.storage.ColorTvStats", Context.MODE_PRIVATE);
        counters = new ConcurrentHashMap<>();
        for (StatKey key : StatKey.values()) {
            counters.put(key, new AtomicLong(prefs.getLong(key.name(), 0L)));
        }
    }

    public long increment(StatKey key) {
        AtomicLong counter = counters.get(key);
        // The increment is atomic, so concurrent callers each get a distinct count; the value
        // returned is the count after this call.
        long count = counter.incrementAndGet();
        prefs.edit().putLong(key.name(), count).apply();
        return count;
    }

    public enum StatKey {
        REQUESTS_COUNT,
        IMPRESSIONS_COUNT,
        CLICKS_COUNT,
        FAILS_COUNT,
        SESSIONS_COUNT
    }
}
