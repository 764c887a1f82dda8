package com.valvozo.android.api.controller;

import com.valvozo.android.api.listener.ColorTvContentRecommendationListener;
import com.valvozo.android.api.storage.ColorTvContentRecommendationConfig;
import com.valvozo.android.api.ui.fragment.ColorTvUpNextFragment;

/**
 * Loads content recommendations and shows them in the recommendation center or the Up Next card.
 */
public interface ColorTvRecommendationsController extends ColorTvController<ColorTvContentRecommendationListener> {

    ColorTvContentRecommendationConfig getConfig();

    void load(String placementId, String clickParams);

    void loadOnlyUpNext(String placementId);

    void loadOnlyUpNext(String placementId, String clickParams);

    void showRecommendationCenter(String placementId);

    ColorTvUpNextFragment getUpNextFragment(String placementId);
}
