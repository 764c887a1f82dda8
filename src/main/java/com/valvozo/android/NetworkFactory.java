package com.valvozo.android;

import app.ads.ConfigStore;
import app.ads.Provider;

/**
 * Supplies a ConfigStore from SdkModule.createSettings and needs no other dependency.
 */
public final class NetworkFactory implements Provider {
    private final SdkModule module;

    @Override
    public Object get() {
        return provideNetwork();
    }

    public NetworkFactory(SdkModule module) {
        assert module != null;
        this.module = module;
    }

    public ConfigStore provideNetwork() {
        // The module is asked again on every call, and no instance is kept here.
        ConfigStore component = module.createSettings();
        // A null result from the module is rejected.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<ConfigStore> create(SdkModule module) {
        return new NetworkFactory(module);
    }
}
