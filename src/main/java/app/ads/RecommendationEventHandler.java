package app.ads;

import com.valvozo.android.model.RecommendationsResponse;

/**
 * Receives the user's interactions with recommendations.
 */

public interface RecommendationEventHandler {

  /**
   * Called when the recommendation center has been closed.
   *
   * @param placementId the placement of the recommendation center
   */
  void onRecommendationCenterClosed(String placementId);

  /**
   * Called when the Up Next fragment has been closed.
   *
   * @param placementId the placement of the Up Next fragment
   */
  void onUpNextClosed(String placementId);

  /**
   * Called when the user chose a video.
   *
   * @param item the chosen video
   */
  void onVideoChosen(RecommendationsResponse.Video item);

  /**
   * In RecommendationsController this cancels the current Up Next fragment's auto-start and
   * forgets that fragment.
   */
  void releaseUpNextFragment();

  /**
   * Shows a pending recommendation center once the Up Next fragment allows it.
   *
   * @param placementId the placement to show
   */
  void onPlaybackEnded(String placementId);
}
