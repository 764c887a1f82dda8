/*
 * Callback reporting a reward earned on a placement, with its amount and type.
 */
package com.valvozo.android.api.listener;

public interface ColorTvOnCurrencyEarnedListener {

    void onCurrencyEarned(String placementId, int amount, String type);
}
