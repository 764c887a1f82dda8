/*
 * Lets a graph obtain an AdServerClient lazily. Each get or provideAdServerClient call reads the
 * HttpRequester supplier once, passes the value to the module, and throws rather than return null.
 */
package com.valvozo.android;

import app.ads.HttpRequester;
import app.ads.Provider;
import app.ads.Supplier;

/**
 * Supplies an AdServerClient built by SdkModule.createAdServerClient from an HttpRequester.
 */
public final class AdServerClientFactory implements Provider {
    private final SdkModule module;
    private final Supplier<HttpRequester> httpRequesterProvider;

    @Override
    public Object get() {
        return provideAdServerClient();
    }

    /**
     * Asserts check only with assertions enabled; a null argument otherwise fails on first use.
     */
    public AdServerClientFactory(SdkModule module, Supplier<HttpRequester> httpRequesterProvider) {
        assert module != null;
        this.module = module;
        assert httpRequesterProvider != null;
        this.httpRequesterProvider = httpRequesterProvider;
    }

    public AdServerClient provideAdServerClient() {
        AdServerClient component = module.createAdServerClient(httpRequesterProvider.get());
        // Reached only after the supplier and the module have both run once for this call.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<AdServerClient> create(SdkModule module,
        Supplier<HttpRequester> httpRequesterProvider) {
        return new AdServerClientFactory(module, httpRequesterProvider);
    }
}
