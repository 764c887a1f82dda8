/*
 * Adapts a RecommendationsController into the public ColorTvRecommendationsController type through
 * SdkModule.asRecommendationsController. Each get call reads the single supplier, converts its
 * value, and throws if the conversion is null.
 */
package com.valvozo.android;

import com.valvozo.android.api.controller.ColorTvRecommendationsController;

import app.ads.Provider;
import app.ads.RecommendationsController;
import app.ads.Supplier;

public final class RecommendationsControllerFactory implements Provider {
    private final SdkModule module;
    /**
     * Shares its value type with RecommendationEventHandlerFactory's input, the type
     * RecommendationsServiceFactory builds.
     */
    private final Supplier<RecommendationsController> recommendationsControllerProvider;

    @Override
    public Object get() {
        return provideRecommendationsController();
    }

    /**
     * Asserts check only with assertions enabled; a null argument otherwise fails at first use.
     */
    public RecommendationsControllerFactory(SdkModule module,
        Supplier<RecommendationsController> recommendationsControllerProvider) {
        assert module != null;
        this.module = module;
        assert recommendationsControllerProvider != null;
        this.recommendationsControllerProvider = recommendationsControllerProvider;
    }

    public ColorTvRecommendationsController provideRecommendationsController() {
        // Not cached: the supplier and the module are both called on every request.
        ColorTvRecommendationsController component = module.asRecommendationsController(recommendationsControllerProvider.get());
        // Keeps null from reaching callers of get.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<ColorTvRecommendationsController> create(SdkModule module,
        Supplier<RecommendationsController> recommendationsControllerProvider) {
        return new RecommendationsControllerFactory(module, recommendationsControllerProvider);
    }
}
