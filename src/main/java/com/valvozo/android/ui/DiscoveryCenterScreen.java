/*
 * Shows a recommendations grid for one ad, using the whole activity content area. attach runs the
 * base setup, injects this class's own fields, checks that the ad has items, then adds the grid
 * fragment or reuses the one already registered under its tag. Keys pass through a repeat filter
 * and then to the grid, and pausing polls currency rewards.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.KeyEvent;

import app.ads.AdPresenter;
import app.ads.KeyRepeatFilter;
import app.ads.RecommendationFragment;
import app.ads.RecommendationsFragment;
import app.ads.SdkLog;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.AdsResponse;

public class DiscoveryCenterScreen extends AdScreen {

    KeyRepeatFilter keyRepeatFilter;
    /**
     * This field hides AdScreen.tracker; code in this class reads this one, which is set by a
     * separate injection.
     */
    AdPresenter tracker;

    private RecommendationFragment gridFragment;

    private AdsResponse ad;

    public static DiscoveryCenterScreen create(String adId) {
        DiscoveryCenterScreen screen = new DiscoveryCenterScreen();
        screen.setAdId(adId);
        return screen;
    }

    @Override
    public void attach(Activity activity) {
        super.attach(activity);
        // keyRepeatFilter and this class's tracker are only read after this call.
        SdkGraph.Holder.get().injectDiscoveryCenterScreen(this);

        ad = getAd();
        if (ad == null || ad.getItems().isEmpty()) {
            SdkLog.error("Discovery Center ad was not available");
            activity.finish();
            return;
        }

        showGridFragment();
    }

    private void showGridFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Reusing the tagged fragment avoids stacking a second grid when one is already in the
        // fragment manager.
        Fragment fragment = fragmentManager.findFragmentByTag("grid_center_fragment");
        if (fragment == null) {
            addGridFragment(fragmentManager);
        } else {
            gridFragment = (RecommendationFragment) fragment;
        }
    }

    private void addGridFragment(FragmentManager fragmentManager) {
        gridFragment = RecommendationsFragment.newInstance(ad);
        // Replaces android.R.id.content directly, so this screen needs no setContentView.
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, gridFragment, "grid_center_fragment")
                .commit();
    }

    @Override
    public void onPause() {
        super.onPause();

        tracker.pollCurrencyRewards();
    }

    @Override
    public void release() {
        // The base release runs first while the activity is still set, and the grid reference is
        // dropped afterwards.
        super.release();
        gridFragment = null;
    }

    @Override
    public boolean onKeyDown(KeyEvent event) {
        // Short-circuits in order: a key the filter ignores within 350 ms is consumed without
        // reaching the grid, a key the grid handles is consumed, and anything else gets the base
        // result, false.
        return keyRepeatFilter.shouldIgnoreKey(event, 350L) ||
                gridFragment.dispatchKeyEvent(event) ||
                super.onKeyDown(event);
    }

}
