package com.valvozo.android;

import app.ads.CrashStorage;
import app.ads.Provider;

/**
 * Supplies a CrashStorage from SdkModule.createCrashStorage and takes no other dependency.
 */
public final class CrashStorageFactory implements Provider {
    private final SdkModule module;

    @Override
    public Object get() {
        return provideCrashStorage();
    }

    public CrashStorageFactory(SdkModule module) {
        assert module != null;
        this.module = module;
    }

    public CrashStorage provideCrashStorage() {
        // The module is called on every provideCrashStorage call; nothing is cached.
        CrashStorage component = module.createCrashStorage();
        // A null result from the module is rejected.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<CrashStorage> create(SdkModule module) {
        return new CrashStorageFactory(module);
    }
}
