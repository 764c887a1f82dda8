/*
 * Recommendation listener: on top of load results it hears which surface closed and which content
 * was chosen, with its link and click parameters.
 */
package com.valvozo.android.api.listener;

import java.util.Map;

public interface ColorTvContentRecommendationListener extends ColorTvListener {

    void onRecommendationCenterClosed(String placementId);

    void onUpNextClosed(String placementId);

    /**
     * Sent after either close callback.
     */
    void onClosed(String placementId);

    void onContentChosen(String partnerVideoId, String url, Map<String, String> clickParams);
}
