/*
 * Wraps a JsonPreferenceStore so that the first write wins: put stores a value only when the key
 * has no entry with a future validUntil. get reads through the store's fresh check, so an entry
 * without validUntil is returned by get yet can still be overwritten by put.
 */
package app.ads;

import com.valvozo.android.model.BaseResponse;

public class KeyValueStore<T extends BaseResponse> {
    protected JsonPreferenceStore<T> storage;

    public KeyValueStore(JsonPreferenceStore<T> storage) {
        this.storage = storage;
    }

    public void put(String key, T value) {
        if (!contains(key)) {
            storage.put(key, value);
        }
    }

    public T get(String key) {
        return storage.get(key);
    }

    public boolean contains(String key) {
        return storage.containsValid(key);
    }

    public void remove(String key) {
        storage.remove(key);
    }

    public void clear() {
        storage.clear();
    }
}
