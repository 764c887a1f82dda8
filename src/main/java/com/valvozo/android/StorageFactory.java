package com.valvozo.android;

import app.ads.CurrencyCache;
import app.ads.Provider;

/**
 * Supplies a CurrencyCache from SdkModule.createTimer, with no other dependency.
 */
public final class StorageFactory implements Provider {
    private final SdkModule module;

    @Override
    public Object get() {
        return provideStorage();
    }

    public StorageFactory(SdkModule module) {
        assert module != null;
        this.module = module;
    }

    public CurrencyCache provideStorage() {
        // This runs again on each provideStorage call, and no instance is kept.
        CurrencyCache component = module.createTimer();
        // A null from the module fails fast here.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<CurrencyCache> create(SdkModule module) {
        return new StorageFactory(module);
    }
}
