package com.valvozo.android.api.listener;

import com.valvozo.android.api.ColorTvError;

/**
 * Load results of a placement, delivered on the main thread.
 */
public interface ColorTvListener {

    void onLoaded(String placementId);

    void onError(String placementId, ColorTvError error);

    void onExpired(String placementId);
}
