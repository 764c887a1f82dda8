/*
 * Load callbacks plus a close report telling whether the ad was watched.
 */
package com.valvozo.android.api.listener;

public interface ColorTvAdListener extends ColorTvListener {

    void onClosed(String placementId, boolean watched);
}
