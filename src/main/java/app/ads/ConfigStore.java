/*
 * Persists app settings in one private SharedPreferences file, with typed getters and setters
 * keyed by three enums. Each value is stored under its enum constant's name(), so renaming a
 * constant leaves its stored value unreachable. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {
    private final SharedPreferences prefs;

    public ConfigStore(Context context) {
        this.prefs = context.getSharedPreferences("com.valvozo.android.storage.Config", Context.MODE_PRIVATE);
    }

    public boolean getFlag(FlagKey flagKey, boolean defaultValue) {
        return prefs.getBoolean(flagKey.name(), defaultValue);
    }

    public boolean isFlagEnabled(FlagKey flagKey) {
        return getFlag(flagKey, false);
    }

    public void setFlag(FlagKey flagKey, boolean value) {
        prefs.edit().putBoolean(flagKey.name(), value).apply();
    }

    public long getLong(LongKey longKey) {
        // Unset longs read as 0. For LAST_POLL_TIMESTAMP this means the first currency poll always
        // runs.
        return prefs.getLong(longKey.name(), 0);
    }

    public void setLong(LongKey longKey, long value) {
        prefs.edit().putLong(longKey.name(), value).apply();
    }

    public String getString(StringKey key) {
        // Unset strings read as an empty string.
        return prefs.getString(key.name(), "");
    }

    public void setString(StringKey key, String value) {
        prefs.edit().putString(key.name(), value).apply();
    }

    public enum FlagKey {
        DEBUG_MODE,
        REGISTERED_INSTALLATION,
        REGISTERED_REFERRER,
        IS_LIMIT_AD_TRACKING_ENABLED,
        RECORD_AUDIO_ENABLED
    }

    public enum LongKey {
        CURRENCY_ICON_RES,
        COINS_AMOUNT,
        LAST_POLL_TIMESTAMP
    }

    public enum StringKey {
        REFERRER,
        CURRENCY_NAME,
        APP_ID,
        USER_AGENT,
        ADVERTISING_ID,
        LAST_EMAIL,
        LAST_PHONE_NUMBER,
        APP_VERSION,
        SESSION_ID,
        USER_ID
    }
}
