/*
 * Declares the ad controller: it loads and shows placements like any controller, and keeps the
 * currency listeners, which callers add, remove, clear or read back as a list.
 */
package com.valvozo.android.api.controller;

import com.valvozo.android.api.listener.ColorTvAdListener;
import com.valvozo.android.api.listener.ColorTvOnCurrencyEarnedListener;

import java.util.List;

/**
 * Loads and shows ads; rewards are reported to the currency listeners.
 */
public interface ColorTvAdController extends ColorTvController<ColorTvAdListener> {

    void show(String placementId);

    void addOnCurrencyEarnedListener(ColorTvOnCurrencyEarnedListener listener);

    void removeOnCurrencyEarnedListener(ColorTvOnCurrencyEarnedListener listener);

    void clearOnCurrencyEarnedListeners();

    List<ColorTvOnCurrencyEarnedListener> getOnCurrencyEarnedListeners();
}
