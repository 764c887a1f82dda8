package com.valvozo.android;

import app.ads.Provider;
import app.ads.Supplier;
import app.ads.VideoTracker;

/**
 * Supplies a VideoTracker built by SdkModule.createVideoTrackingService from a SessionManager.
 */
public final class PlayerStateFactory implements Provider {
    private final SdkModule module;
    private final Supplier<SessionManager> sessionManagerProvider;

    @Override
    public Object get() {
        return providePlayerState();
    }

    public PlayerStateFactory(SdkModule module, Supplier<SessionManager> sessionManagerProvider) {
        assert module != null;
        this.module = module;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    public VideoTracker providePlayerState() {
        // The SessionManager is fetched on every call, so sharing depends on its supplier.
        VideoTracker component = module.createVideoTrackingService(sessionManagerProvider.get());
        // A null from the module fails fast with a NullPointerException.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<VideoTracker> create(SdkModule module,
        Supplier<SessionManager> sessionManagerProvider) {
        return new PlayerStateFactory(module, sessionManagerProvider);
    }
}
