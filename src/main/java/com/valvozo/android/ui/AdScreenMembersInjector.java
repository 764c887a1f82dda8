/*
 * Fills the three package-visible service fields of AdScreen from suppliers. accept calls each
 * supplier's get at injection time, so each injected screen receives whatever the supplier returns
 * then.
 */
package com.valvozo.android.ui;

import app.ads.AdPresenter;
import app.ads.Consumer;
import app.ads.RecentAdsStore;
import app.ads.SessionTracker;
import app.ads.Supplier;

public final class AdScreenMembersInjector implements Consumer<AdScreen> {

    private final Supplier<RecentAdsStore> adStoreProvider;
    private final Supplier<AdPresenter> trackerProvider;
    private final Supplier<SessionTracker> lifecycleProvider;

    public AdScreenMembersInjector(
            Supplier<RecentAdsStore> adStoreProvider,
            Supplier<AdPresenter> trackerProvider,
            Supplier<SessionTracker> lifecycleProvider) {

        // These asserts only run when Java assertions are enabled; otherwise a null supplier is
        // stored and fails later in accept.
        assert adStoreProvider != null;
        this.adStoreProvider = adStoreProvider;

        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;

        assert lifecycleProvider != null;
        this.lifecycleProvider = lifecycleProvider;

    }

    @Override
    public void accept(AdScreen instance) {
        // Rejects null explicitly so the failure names the cause instead of surfacing on the first
        // field write.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.adStore = adStoreProvider.get();
        instance.tracker = trackerProvider.get();
        instance.lifecycle = lifecycleProvider.get();

    }

    public static Consumer<AdScreen> create(
            Supplier<RecentAdsStore> adStoreProvider,
            Supplier<AdPresenter> trackerProvider,
            Supplier<SessionTracker> lifecycleProvider) {

        return new AdScreenMembersInjector(
                adStoreProvider,
                trackerProvider,
                lifecycleProvider);

    }

}
