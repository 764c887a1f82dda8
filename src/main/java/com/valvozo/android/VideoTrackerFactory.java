/*
 * Supplies a VideoTracker built from a SessionManager. Each get call reads the supplier once, lets
 * the module build, and throws if the result is null.
 */
package com.valvozo.android;

import app.ads.Provider;
import app.ads.Supplier;
import app.ads.VideoTracker;

/**
 * Supplies a VideoTracker built by SdkModule.createVideoTracker from a SessionManager.
 */
public final class VideoTrackerFactory implements Provider {
    private final SdkModule module;
    /**
     * Its value type is what SessionManagerFactory produces; reading it may therefore call that
     * factory's eight suppliers.
     */
    private final Supplier<SessionManager> sessionManagerProvider;

    @Override
    public Object get() {
        return provideVideoTracker();
    }

    /**
     * Asserts run only with assertions enabled; a null argument otherwise fails at the first
     * provideVideoTracker call.
     */
    public VideoTrackerFactory(SdkModule module, Supplier<SessionManager> sessionManagerProvider) {
        assert module != null;
        this.module = module;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    public VideoTracker provideVideoTracker() {
        VideoTracker component = module.createVideoTracker(sessionManagerProvider.get());
        // Converts a null from the module into an immediate exception.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<VideoTracker> create(SdkModule module,
        Supplier<SessionManager> sessionManagerProvider) {
        return new VideoTrackerFactory(module, sessionManagerProvider);
    }
}
