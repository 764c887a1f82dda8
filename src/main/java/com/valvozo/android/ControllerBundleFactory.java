/*
 * Combines three public controller types into one ControllerBundle via
 * SdkModule.createControllerBundle. Its suppliers carry the types produced by AdControllerFactory,
 * RecommendationsControllerFactory and VideoTrackingControllerFactory in this package. Each get
 * call reads all three suppliers in ad, recommendations, video-tracking order, then rejects a null
 * bundle.
 */
package com.valvozo.android;

import com.valvozo.android.api.controller.ColorTvAdController;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;
import com.valvozo.android.api.controller.ColorTvVideoTrackingController;

import app.ads.ControllerBundle;
import app.ads.Provider;
import app.ads.Supplier;

/**
 * Builds a ControllerBundle through SdkModule.createControllerBundle from the ad, recommendations and
 * video tracking controllers.
 */
public final class ControllerBundleFactory implements Provider {
    private final SdkModule module;
    /**
     * Read once per provideControllerBundle call; if this is an AdControllerFactory, each read
     * also builds a new conversion through the module.
     */
    private final Supplier<ColorTvAdController> adControllerProvider;
    private final Supplier<ColorTvRecommendationsController> recommendationsControllerProvider;
    private final Supplier<ColorTvVideoTrackingController> videoTrackingControllerProvider;

    /**
     * Bridges the raw Provider interface to the typed method below.
     */
    @Override
    public Object get() {
        return provideControllerBundle();
    }

    /**
     * Asserts run only with assertions enabled; with them off, a null supplier is kept and fails
     * at the first provideControllerBundle call.
     */
    public ControllerBundleFactory(SdkModule module,
        Supplier<ColorTvAdController> adControllerProvider,
        Supplier<ColorTvRecommendationsController> recommendationsControllerProvider,
        Supplier<ColorTvVideoTrackingController> videoTrackingControllerProvider) {
        assert module != null;
        this.module = module;
        assert adControllerProvider != null;
        this.adControllerProvider = adControllerProvider;
        assert recommendationsControllerProvider != null;
        this.recommendationsControllerProvider = recommendationsControllerProvider;
        assert videoTrackingControllerProvider != null;
        this.videoTrackingControllerProvider = videoTrackingControllerProvider;
    }

    public ControllerBundle provideControllerBundle() {
        // Left-to-right evaluation fixes the supplier order. An exception from any supplier
        // propagates unchanged, and the module is not called.
        ControllerBundle component = module.createControllerBundle(adControllerProvider.get(),
            recommendationsControllerProvider.get(), videoTrackingControllerProvider.get());
        // Ensures get and provideControllerBundle never return null.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    /**
     * The three supplier types differ, so swapping two of them is a compile error.
     */
    public static Provider<ControllerBundle> create(SdkModule module,
        Supplier<ColorTvAdController> adControllerProvider,
        Supplier<ColorTvRecommendationsController> recommendationsControllerProvider,
        Supplier<ColorTvVideoTrackingController> videoTrackingControllerProvider) {
        return new ControllerBundleFactory(module, adControllerProvider,
            recommendationsControllerProvider, videoTrackingControllerProvider);
    }
}
