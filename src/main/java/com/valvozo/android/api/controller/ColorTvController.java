package com.valvozo.android.api.controller;

import com.valvozo.android.api.listener.ColorTvListener;

/**
 * Loads placements and reports the results to the registered listener.
 */
public interface ColorTvController<L extends ColorTvListener> {

    void load(String placementId);

    void setPreloadingAssets(boolean enabled);

    void registerListener(L listener);
}
