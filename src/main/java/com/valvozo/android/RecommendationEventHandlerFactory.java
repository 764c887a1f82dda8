/*
 * Exposes a RecommendationsController as a RecommendationEventHandler. Each get call reads the
 * supplier once, passes the controller to SdkModule.asRecommendationEventHandler, and returns its
 * result. The same input type feeds RecommendationsControllerFactory, which turns it into the
 * public ColorTvRecommendationsController instead.
 */
package com.valvozo.android;

import app.ads.Provider;
import app.ads.RecommendationEventHandler;
import app.ads.RecommendationsController;
import app.ads.Supplier;

/**
 * Supplies a RecommendationEventHandler by passing a RecommendationsController to
 * SdkModule.asRecommendationEventHandler.
 */
public final class RecommendationEventHandlerFactory implements Provider {
    private final SdkModule module;
    /**
     * Its value type is the one RecommendationsServiceFactory produces. Reading it may therefore
     * trigger that factory's ten suppliers.
     */
    private final Supplier<RecommendationsController> recommendationsControllerProvider;

    /**
     * Raw Provider entry point; returns the same null-checked handler as the typed method.
     */
    @Override
    public Object get() {
        return provideRecommendationEventHandler();
    }

    /**
     * The asserts only check when assertions are enabled. Otherwise a null argument surfaces at
     * the first provideRecommendationEventHandler call.
     */
    public RecommendationEventHandlerFactory(SdkModule module, Supplier<RecommendationsController> recommendationsControllerProvider) {
        assert module != null;
        this.module = module;
        assert recommendationsControllerProvider != null;
        this.recommendationsControllerProvider = recommendationsControllerProvider;
    }

    public RecommendationEventHandler provideRecommendationEventHandler() {
        // Nothing is cached, so each call reads the supplier and calls the module again.
        RecommendationEventHandler component = module.asRecommendationEventHandler(recommendationsControllerProvider.get());
        // Rejects a null handler before it can reach a caller.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    /**
     * Thin static wrapper around the constructor, typed as Provider<RecommendationEventHandler>.
     */
    public static Provider<RecommendationEventHandler> create(SdkModule module,
        Supplier<RecommendationsController> recommendationsControllerProvider) {
        return new RecommendationEventHandlerFactory(module, recommendationsControllerProvider);
    }
}
