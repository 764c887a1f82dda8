/*
 * Test listener that stores each SDK callback in a field for later assertions. Loaded, closed and
 * center-closed calls append placement ids to lists, so repeats show up as duplicates. Errors go
 * into an insertion-ordered map, where a second error for one placement replaces the first.
 * Expired and Up Next close callbacks are ignored.
 */
package app.ads;

import com.valvozo.android.api.ColorTvError;
import com.valvozo.android.api.listener.ColorTvContentRecommendationListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Records what the SDK reports to an app's recommendation listener. */
class RecordingRecommendationListener implements ColorTvContentRecommendationListener {

    final List<String> loaded = new ArrayList<>();
    final Map<String, ColorTvError> errors = new LinkedHashMap<>();
    final List<String> centerClosed = new ArrayList<>();
    final List<String> closed = new ArrayList<>();
    final List<String> chosen = new ArrayList<>();
    /**
     * Holds only the click parameters of the latest chosen item; null until content is chosen.
     */
    Map<String, String> chosenClickParams;

    @Override public void onLoaded(String placementId) {
        loaded.add(placementId);
    }

    @Override public void onError(String placementId, ColorTvError error) {
        errors.put(placementId, error);
    }

    @Override public void onExpired(String placementId) {
    }

    @Override public void onRecommendationCenterClosed(String placementId) {
        centerClosed.add(placementId);
    }

    @Override public void onUpNextClosed(String placementId) {
    }

    @Override public void onClosed(String placementId) {
        closed.add(placementId);
    }

    @Override public void onContentChosen(String partnerVideoId, String url, Map<String, String> clickParams) {
        // Each choice is recorded as the video id and URL joined by a space.
        chosen.add(partnerVideoId + " " + url);
        chosenClickParams = clickParams;
    }
}
