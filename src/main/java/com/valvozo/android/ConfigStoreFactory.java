/*
 * Hands out ConfigStore instances on request. Its only state is the module, and every get or
 * provideConfigStore call asks the module again, so whether callers share one store is up to the
 * module.
 */
package com.valvozo.android;

import app.ads.ConfigStore;
import app.ads.Provider;

/**
 * Supplies a ConfigStore from SdkModule.createConfigStore and needs no other dependency.
 */
public final class ConfigStoreFactory implements Provider {
    private final SdkModule module;

    @Override
    public Object get() {
        return provideConfigStore();
    }

    /**
     * The assert runs only with assertions enabled; a null module otherwise fails at the first
     * provideConfigStore call.
     */
    public ConfigStoreFactory(SdkModule module) {
        assert module != null;
        this.module = module;
    }

    public ConfigStore provideConfigStore() {
        ConfigStore component = module.createConfigStore();
        // Converts a null from the module into an immediate exception.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<ConfigStore> create(SdkModule module) {
        return new ConfigStoreFactory(module);
    }
}
