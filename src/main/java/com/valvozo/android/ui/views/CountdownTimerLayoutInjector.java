/*
 * Sets the injected members of a CountdownTimerLayout. accept first passes the instance to the
 * given FrameLayout consumer, then sets resourceHelper from the supplier.
 */
package com.valvozo.android.ui.views;

import android.widget.FrameLayout;

import app.ads.Consumer;
import app.ads.ResourceHelper;
import app.ads.Supplier;

public final class CountdownTimerLayoutInjector implements Consumer<CountdownTimerLayout> {
    private final Consumer<FrameLayout> frameLayoutInjector;
    private final Supplier<ResourceHelper> resourceHelperProvider;

    public CountdownTimerLayoutInjector(Consumer<FrameLayout> frameLayoutInjector, Supplier<ResourceHelper> resourceHelperProvider) {
        // These asserts are checked only when the JVM runs with assertions enabled.
        assert frameLayoutInjector != null;
        this.frameLayoutInjector = frameLayoutInjector;
        assert resourceHelperProvider != null;
        this.resourceHelperProvider = resourceHelperProvider;
    }

    @Override
    public void accept(CountdownTimerLayout instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        frameLayoutInjector.accept(instance);
        // The supplier is asked on every accept, so each instance gets whatever it returns at that
        // moment.
        instance.resourceHelper = resourceHelperProvider.get();
    }

    /**
     * Static factory that takes the same arguments as the constructor.
     */
    public static Consumer<CountdownTimerLayout> create(Consumer<FrameLayout> frameLayoutInjector, Supplier<ResourceHelper> resourceHelperProvider) {
        return new CountdownTimerLayoutInjector(frameLayoutInjector, resourceHelperProvider);
    }
}
