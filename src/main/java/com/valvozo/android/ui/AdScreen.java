/*
 * Base for the ad screens that an activity drives. attach must run first: it injects adStore,
 * tracker and lifecycle, stores the activity and starts the session. release ends it by removing
 * the ad from the store, reporting whether it was watched and ending the session. The lifecycle
 * hooks do nothing here.
 */
package com.valvozo.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import app.ads.AdPresenter;
import app.ads.OverlayHost;
import app.ads.RecentAdsStore;
import app.ads.SdkInitializer;
import app.ads.SessionTracker;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.AdsResponse;

public abstract class AdScreen {

    RecentAdsStore adStore;
    AdPresenter tracker;
    SessionTracker lifecycle;

    protected Activity activity;
    protected String adId;

    public void attach(Activity activity) {
        SdkGraph.Holder.get().injectAdScreen(this);
        this.activity = activity;
        SdkInitializer.initialize(activity);
        lifecycle.startSession();
    }

    public void onStart() {
        // Override if you want
    }

    public void onStop() {
        // Override if you want
    }

    public void onPause() {
        // Override if you want
    }

    public void onResume() {
        // Override if you want
    }

    public void release() {
        // The intent is read before activity is cleared. No extras at all means not watched;
        // extras without "adWatchedExtraKey" count as watched; subclasses put false there on an
        // early back.
        Intent intent = activity.getIntent();
        activity = null;
        boolean watched = intent.getExtras() != null && intent.getExtras().getBoolean("adWatchedExtraKey", true);
        adStore.remove(adId);
        tracker.notifyAdClosed(adId, watched);
        lifecycle.endSession();
    }

    public void handleBack() {
        OverlayHost.dismissOverlay(activity);
    }

    public boolean onKeyDown(KeyEvent event) {
        return false;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public AdsResponse getAd() {
        return adStore.get(adId);
    }

}
