package com.valvozo.android;

import app.ads.HttpRequester;
import app.ads.Provider;
import app.ads.Supplier;

/**
 * Supplies an AdServerClient built by SdkModule.createEventQueue from an HttpRequester.
 */
public final class ConfigFactory implements Provider {
    private final SdkModule module;
    private final Supplier<HttpRequester> httpRequesterProvider;

    @Override
    public Object get() {
        return provideConfig();
    }

    public ConfigFactory(SdkModule module, Supplier<HttpRequester> httpRequesterProvider) {
        assert module != null;
        this.module = module;
        assert httpRequesterProvider != null;
        this.httpRequesterProvider = httpRequesterProvider;
    }

    public AdServerClient provideConfig() {
        // The HttpRequester is fetched on each call, so no requester is held between calls.
        AdServerClient component = module.createEventQueue(httpRequesterProvider.get());
        // A null result from the module fails here instead of at the caller.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<AdServerClient> create(SdkModule module,
        Supplier<HttpRequester> httpRequesterProvider) {
        return new ConfigFactory(module, httpRequesterProvider);
    }
}
