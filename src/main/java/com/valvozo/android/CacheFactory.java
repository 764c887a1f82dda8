package com.valvozo.android;

import app.ads.Provider;
import app.ads.RecommendationConfig;

/**
 * Supplies a RecommendationConfig from SdkModule.createDeviceInfo, with no other dependency.
 */
public final class CacheFactory implements Provider {
    private final SdkModule module;

    @Override
    public Object get() {
        return provideCache();
    }

    public CacheFactory(SdkModule module) {
        assert module != null;
        this.module = module;
    }

    public RecommendationConfig provideCache() {
        // This is called anew for each provideCache call; this factory does no caching.
        RecommendationConfig component = module.createDeviceInfo();
        // A null from the module fails fast here.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<RecommendationConfig> create(SdkModule module) {
        return new CacheFactory(module);
    }
}
