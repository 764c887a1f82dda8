package com.valvozo.android;

import app.ads.CurrencyCache;
import app.ads.Provider;

/**
 * Supplies a CurrencyCache from SdkModule.createCurrencyCache, with no other dependency.
 */
public final class CurrencyCacheFactory implements Provider {
    private final SdkModule module;

    @Override
    public Object get() {
        return provideCurrencyCache();
    }

    public CurrencyCacheFactory(SdkModule module) {
        assert module != null;
        this.module = module;
    }

    public CurrencyCache provideCurrencyCache() {
        // This runs again on each provideCurrencyCache call, and no instance is kept.
        CurrencyCache component = module.createCurrencyCache();
        // A null from the module fails fast here.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<CurrencyCache> create(SdkModule module) {
        return new CurrencyCacheFactory(module);
    }
}
