/*
 * Stores response objects as JSON strings in a private SharedPreferences file and checks their
 * validUntil date when they are read. containsValid and containsFresh differ only on entries with
 * an empty validUntil: the first treats them as absent, the second as present. Both treat a date
 * at or before now as expired. get returns an object only when containsFresh is true, parsing it
 * again from the stored string through the subclass's fromJson.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONException;

import com.valvozo.android.model.BaseResponse;

public abstract class JsonPreferenceStore<T extends BaseResponse> {
    private SharedPreferences prefs;

    public JsonPreferenceStore(String fileName, Context context) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void put(String key, T object) {
        // Stored as object.toString(), so fromJson must accept that text form.
        prefs.edit().putString(key, object.toString()).apply();
    }

    public boolean containsValid(String key) {
        if (prefs.contains(key)) {
            // Example: an entry with no validUntil gives false here but true from containsFresh.
            return isNotExpired(key, false);
        }
        return false;
    }

    /**
     * defaultResult is the result for entries with an empty validUntil. Unparseable stored JSON
     * counts as absent either way.
     */
    private boolean isNotExpired(String key, boolean defaultResult) {
        boolean notExpired = false;
        T value = read(key);
        if (value != null) {
            final String validUntil = value.getValidUntil();
            if (!TextUtils.isEmpty(validUntil)) {
                // validUntil must be in the form DateParser.parseDefaultDate reads; it is compared
                // in milliseconds against the current time.
                long timestamp = DateParser.parseDefaultDate(validUntil).getTime();
                notExpired = timestamp > Calendar.getInstance().getTimeInMillis();
            } else {
                notExpired = defaultResult;
            }
        }
        return notExpired;
    }

    public T get(String key) {
        // The value is parsed twice: once by the freshness check and once here.
        return containsFresh(key) ? read(key) : null;
    }

    public boolean containsFresh(String key) {
        if (prefs.contains(key)) {
            return isNotExpired(key, true);
        }
        return false;
    }

    private T read(String key) {
        // A missing key reads as an empty string, which parse turns into null.
        return parse(prefs.getString(key, ""));
    }

    private T parse(String value) {
        T object = null;
        try {
            if (!value.isEmpty()) {
                object = fromJson(value);
            }
        } catch (JSONException e) {
            // A parse error is logged and gives null, which the callers treat as absent.
            SdkLog.logException(e);
        }
        return object;
    }

    @NonNull
    protected abstract T fromJson(String json) throws JSONException;

    public void remove(String key) {
        removeKey(prefs, key);
    }

    private void removeKey(final SharedPreferences prefs, String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
