/*
 * Adapts an AdControllerImpl into the public ColorTvAdController type through
 * SdkModule.asAdController. The factory holds only the module and one supplier, and each get call
 * reads that supplier and returns the module's non-null conversion.
 */
package com.valvozo.android;

import com.valvozo.android.api.controller.ColorTvAdController;

import app.ads.AdControllerImpl;
import app.ads.Provider;
import app.ads.Supplier;

public final class AdControllerFactory implements Provider {
    private final SdkModule module;
    private final Supplier<AdControllerImpl> adServiceProvider;

    @Override
    public Object get() {
        return provideAdController();
    }

    /**
     * Asserts run only with assertions enabled; otherwise a null argument is stored and fails at
     * the first provideAdController call.
     */
    public AdControllerFactory(SdkModule module, Supplier<AdControllerImpl> adServiceProvider) {
        assert module != null;
        this.module = module;
        assert adServiceProvider != null;
        this.adServiceProvider = adServiceProvider;
    }

    public ColorTvAdController provideAdController() {
        // adServiceProvider is read on every call, not at construction, and nothing is cached here.
        ColorTvAdController component = module.asAdController(adServiceProvider.get());
        // Rejects a null conversion so get never returns null.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<ColorTvAdController> create(SdkModule module,
        Supplier<AdControllerImpl> adServiceProvider) {
        return new AdControllerFactory(module, adServiceProvider);
    }
}
