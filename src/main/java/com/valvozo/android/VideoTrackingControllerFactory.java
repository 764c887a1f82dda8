/*
 * Adapts a VideoTracker into the public ColorTvVideoTrackingController type through
 * SdkModule.asVideoTrackingController. Each get call reads the supplier, converts the value, and
 * rejects a null result, so ControllerBundleFactory's third input never arrives as null from here.
 */
package com.valvozo.android;

import com.valvozo.android.api.controller.ColorTvVideoTrackingController;

import app.ads.Provider;
import app.ads.Supplier;
import app.ads.VideoTracker;

public final class VideoTrackingControllerFactory implements Provider {
    private final SdkModule module;
    /**
     * Carries the type VideoTrackerFactory produces; a read may also pull that factory's
     * SessionManager supplier.
     */
    private final Supplier<VideoTracker> videoTrackerProvider;

    @Override
    public Object get() {
        return provideVideoTrackingController();
    }

    /**
     * Asserts check only with assertions enabled; otherwise a null argument fails on first use.
     */
    public VideoTrackingControllerFactory(SdkModule module, Supplier<VideoTracker> videoTrackerProvider) {
        assert module != null;
        this.module = module;
        assert videoTrackerProvider != null;
        this.videoTrackerProvider = videoTrackerProvider;
    }

    public ColorTvVideoTrackingController provideVideoTrackingController() {
        // Not cached: every call reads the supplier and calls the module again.
        ColorTvVideoTrackingController component = module.asVideoTrackingController(videoTrackerProvider.get());
        // Keeps get from ever returning null.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<ColorTvVideoTrackingController> create(SdkModule module,
        Supplier<VideoTracker> videoTrackerProvider) {
        return new VideoTrackingControllerFactory(module, videoTrackerProvider);
    }
}
