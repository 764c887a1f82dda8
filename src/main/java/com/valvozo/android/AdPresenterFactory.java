package com.valvozo.android;

import app.ads.AdControllerImpl;
import app.ads.AdPresenter;
import app.ads.Provider;
import app.ads.Supplier;

/**
 * Supplies an AdPresenter by passing the supplied AdControllerImpl to SdkModule.asAdPresenter.
 */
public final class AdPresenterFactory implements Provider {
    private final SdkModule module;
    private final Supplier<AdControllerImpl> adServiceProvider;

    @Override
    public Object get() {
        return provideAdPresenter();
    }

    public AdPresenterFactory(SdkModule module, Supplier<AdControllerImpl> adServiceProvider) {
        assert module != null;
        this.module = module;
        assert adServiceProvider != null;
        this.adServiceProvider = adServiceProvider;
    }

    public AdPresenter provideAdPresenter() {
        // adServiceProvider is read on each call, so instance sharing depends on that supplier
        // alone.
        AdPresenter component = module.asAdPresenter(adServiceProvider.get());
        // A null result from the module is rejected here.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<AdPresenter> create(SdkModule module,
        Supplier<AdControllerImpl> adServiceProvider) {
        return new AdPresenterFactory(module, adServiceProvider);
    }
}
