package com.valvozo.android.ui.views;

import android.widget.FrameLayout;

import app.ads.Consumer;
import app.ads.ResourceHelper;
import app.ads.Supplier;

/**
 * Member injector for CountdownTimerLayout. It injects the FrameLayout members first and then sets
 * resourceHelper from the supplier.
 */
public final class CountdownTimerLayoutInjector implements Consumer<CountdownTimerLayout> {
    private final Consumer<FrameLayout> frameLayoutInjector;
    private final Supplier<ResourceHelper> configProvider;

    public CountdownTimerLayoutInjector(Consumer<FrameLayout> frameLayoutInjector, Supplier<ResourceHelper> configProvider) {
        assert frameLayoutInjector != null;
        this.frameLayoutInjector = frameLayoutInjector;
        assert configProvider != null;
        this.configProvider = configProvider;
    }

    @Override
    public void accept(CountdownTimerLayout instance) {
        // A null instance fails here, before any injector or supplier is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Parent-type members are injected first; this class's own field is assigned last.
        frameLayoutInjector.accept(instance);
        instance.resourceHelper = configProvider.get();
    }

    public static Consumer<CountdownTimerLayout> create(Consumer<FrameLayout> frameLayoutInjector, Supplier<ResourceHelper> configProvider) {
        return new CountdownTimerLayoutInjector(frameLayoutInjector, configProvider);
    }
}
