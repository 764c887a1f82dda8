/*
 * Keeps recent RecommendationsResponse objects by key, with write and removal rules that differ
 * from KeyValueStore. put replaces an entry unless a valid entry for the key already has the same
 * recommendationsFor value. setLastKey removes an entry and marks its key, so that the next remove
 * call for that key is skipped.
 */
package app.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.valvozo.android.model.RecommendationsResponse;

import org.json.JSONException;

public class RecentRecommendationsStore extends KeyValueStore<RecommendationsResponse> {
    private String lastKey = "";

    public RecentRecommendationsStore(Context context) {
        super(createStorage(context));
    }

    @NonNull
    private static JsonPreferenceStore<RecommendationsResponse> createStorage(Context context) {
        return new JsonPreferenceStore<RecommendationsResponse>("com.valvozo.android.storage.RecentRecommendations", context) {
            @Override
            @NonNull
            protected RecommendationsResponse fromJson(String json) throws JSONException {
                return parseRecommendation(json);
            }

            @NonNull
            protected RecommendationsResponse parseRecommendation(String json) throws JSONException {
                return new RecommendationsResponse(json);
            }
        };
    }

    @Override
    public void put(String key, RecommendationsResponse response) {
        // Example: a stored entry for A and a new response for B means the new one replaces it; a
        // second response for A does not.
        if (!matches(key, response.getRecommendationsFor())) {
            storage.put(key, response);
        }
    }

    public void setLastKey(String placementId) {
        // super.remove goes straight to KeyValueStore's removal and bypasses the lastKey check
        // below.
        super.remove(placementId);
        lastKey = placementId;
    }

    public boolean matches(String key, String recommendationsFor) {
        // contains counts only entries with a future validUntil, so an entry without one never
        // matches.
        return super.contains(key) && get(key).getRecommendationsFor().equals(recommendationsFor);
    }

    @Override
    public void remove(String key) {
        // Every call clears lastKey, so only the first remove after setLastKey is skipped, and
        // only when its key matches.
        if (!lastKey.equals(key)) {
            super.remove(key);
        }
        lastKey = "";
    }
}
