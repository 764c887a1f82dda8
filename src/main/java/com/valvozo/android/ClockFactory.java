package com.valvozo.android;

import app.ads.CrashStorage;
import app.ads.Provider;

/**
 * Supplies a CrashStorage from SdkModule.createRecorder and takes no other dependency.
 */
public final class ClockFactory implements Provider {
    private final SdkModule module;

    @Override
    public Object get() {
        return provideClock();
    }

    public ClockFactory(SdkModule module) {
        assert module != null;
        this.module = module;
    }

    public CrashStorage provideClock() {
        // The module is called on every provideClock call; nothing is cached.
        CrashStorage component = module.createRecorder();
        // A null result from the module is rejected.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<CrashStorage> create(SdkModule module) {
        return new ClockFactory(module);
    }
}
