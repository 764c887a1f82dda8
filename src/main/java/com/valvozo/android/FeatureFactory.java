package com.valvozo.android;

import app.ads.AdControllerImpl;
import app.ads.AdPresenter;
import app.ads.Provider;
import app.ads.Supplier;

/**
 * Supplies an AdPresenter by passing the supplied AdControllerImpl to SdkModule.asAdTracker.
 */
public final class FeatureFactory implements Provider {
    private final SdkModule module;
    private final Supplier<AdControllerImpl> sessionProvider;

    @Override
    public Object get() {
        return provideFeature();
    }

    public FeatureFactory(SdkModule module, Supplier<AdControllerImpl> sessionProvider) {
        assert module != null;
        this.module = module;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
    }

    public AdPresenter provideFeature() {
        // sessionProvider is read on each call, so instance sharing depends on that supplier
        // alone.
        AdPresenter component = module.asAdTracker(sessionProvider.get());
        // A null result from the module is rejected here.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    public static Provider<AdPresenter> create(SdkModule module,
        Supplier<AdControllerImpl> sessionProvider) {
        return new FeatureFactory(module, sessionProvider);
    }
}
