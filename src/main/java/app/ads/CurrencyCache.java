/*
 * Tracks request paths that await currency rewards in a private SharedPreferences file, each
 * mapped to the time it was added. getCachedKeys drops entries older than 72 hours before
 * returning the rest. removeCached deletes a path once its reward has been handled.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CurrencyCache {
    /**
     * 72 hours is 259,200,000 ms.
     */
    private static final long CACHE_TTL_MILLIS = TimeUnit.HOURS.toMillis(72);

    private SharedPreferences prefs;

    public CurrencyCache(Context context) {
        this.prefs = context.getSharedPreferences("com.valvozo.android.storage.CurrencyCache", Context.MODE_PRIVATE);
    }

    public void markCached(String path) {
        SdkLog.debug("Adding cache of: " + path + " |");
        // Marking a path that is already present resets its time and restarts its 72-hour life.
        prefs.edit().putLong(path, System.currentTimeMillis()).apply();
    }

    public Set<String> getCachedKeys() {
        evictExpired();
        // The apply in evictExpired updates the in-memory values at once, so getAll here no longer
        // includes the evicted paths.
        return prefs.getAll().keySet();
    }

    private void evictExpired() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Long timestamp = (Long) entry.getValue();
            // Example: a path marked at 1,000 ms is evicted once now passes 259,201,000 ms. Each
            // value is read as the Long that markCached stores.
            if (timestamp + CACHE_TTL_MILLIS < System.currentTimeMillis()) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    public void removeCached(String path) {
        prefs.edit().remove(path).apply();
    }
}
