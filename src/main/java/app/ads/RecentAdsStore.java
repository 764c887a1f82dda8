/*
 * Keeps recent AdsResponse objects in their own preferences file, using KeyValueStore's rule that
 * the first write wins.
 */
package app.ads;

import android.content.Context;
import android.support.annotation.NonNull;

import com.valvozo.android.model.AdsResponse;

import org.json.JSONException;

public class RecentAdsStore extends KeyValueStore<AdsResponse> {
    public RecentAdsStore(Context context) {
        super(createStorage(context));
    }

    private static JsonPreferenceStore<AdsResponse> createStorage(Context context) {
        return new JsonPreferenceStore<AdsResponse>("com.replay.android.storage.RecentAds", context) {
            @Override
            @NonNull
            protected AdsResponse fromJson(String json) throws JSONException {
                // Builds an AdsResponse from the stored JSON text. A JSONException here is logged
                // by JsonPreferenceStore, and the entry then reads as absent.
                return parseAd(json);
            }

            @NonNull
            protected AdsResponse parseAd(String json) throws JSONException {
                return new AdsResponse(json);
            }
        };
    }
}
