package com.valvozo.android;

import app.ads.Provider;
import app.ads.RecommendationConfig;

/**
 * Supplies a RecommendationConfig from SdkModule.createRecommendationConfig, with no other dependency.
 */
public final class RecommendationConfigFactory implements Provider {
    private final SdkModule module;

    @Override
    public Object get() {
        return provideRecommendationConfig();
    }

    public RecommendationConfigFactory(SdkModule module) {
        assert module != null;
        this.module = module;
    }

    public RecommendationConfig provideRecommendationConfig() {
        // This is called anew for each provideRecommendationConfig call; this factory does no caching.
        RecommendationConfig component = module.createRecommendationConfig();
        // A null from the module fails fast here.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<RecommendationConfig> create(SdkModule module) {
        return new RecommendationConfigFactory(module);
    }
}
