/*
 * Injects DiscoveryCenterScreen by first running the AdScreen injector on it, then setting its
 * keyRepeatFilter and its own tracker from suppliers; create builds the injector with the same
 * three arguments.
 */
package com.valvozo.android.ui;

import app.ads.AdPresenter;
import app.ads.Consumer;
import app.ads.KeyRepeatFilter;
import app.ads.Supplier;

public final class DiscoveryCenterScreenMembersInjector implements Consumer<DiscoveryCenterScreen> {

    private final Consumer<AdScreen> screenInjector;
    private final Supplier<KeyRepeatFilter> keyRepeatFilterProvider;
    private final Supplier<AdPresenter> trackerProvider;

    public DiscoveryCenterScreenMembersInjector(
            Consumer<AdScreen> screenInjector,
            Supplier<KeyRepeatFilter> keyRepeatFilterProvider,
            Supplier<AdPresenter> trackerProvider) {

        // These null checks only run when assertions are enabled.
        assert screenInjector != null;
        this.screenInjector = screenInjector;

        assert keyRepeatFilterProvider != null;
        this.keyRepeatFilterProvider = keyRepeatFilterProvider;

        assert trackerProvider != null;
        this.trackerProvider = trackerProvider;

    }

    @Override
    public void accept(DiscoveryCenterScreen instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fills the AdScreen fields, including AdScreen.tracker; the assignment below targets the
        // separate tracker field declared in DiscoveryCenterScreen, because the instance's static
        // type is that subclass.
        screenInjector.accept(instance);
        instance.keyRepeatFilter = keyRepeatFilterProvider.get();
        instance.tracker = trackerProvider.get();

    }

    public static Consumer<DiscoveryCenterScreen> create(
            Consumer<AdScreen> screenInjector,
            Supplier<KeyRepeatFilter> keyRepeatFilterProvider,
            Supplier<AdPresenter> trackerProvider) {

        return new DiscoveryCenterScreenMembersInjector(
                screenInjector,
                keyRepeatFilterProvider,
                trackerProvider);

    }

}
