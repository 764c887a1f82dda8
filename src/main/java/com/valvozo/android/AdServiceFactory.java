/*
 * Produces an AdControllerImpl, the type AdControllerFactory takes as input, from ten dependencies
 * passed to SdkModule.createAdService. Construction only records the module and the suppliers, and
 * they are first called when get or provideAdService runs. A null returned by the module becomes a
 * NullPointerException, so neither method returns null.
 */
package com.valvozo.android;

import app.ads.AdControllerImpl;
import app.ads.AdPrefetcher;
import app.ads.ConfigStore;
import app.ads.CurrencyCache;
import app.ads.DeviceInfo;
import app.ads.HttpRequester;
import app.ads.ImageLoader;
import app.ads.Provider;
import app.ads.RecentAdsStore;
import app.ads.ResourceHelper;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Implements the raw Provider, so get returns Object. Typed callers use provideAdService or the
 * Provider<AdControllerImpl> returned by create.
 */
public final class AdServiceFactory implements Provider {
    private final SdkModule module;
    /**
     * The ten supplier fields match createAdService's parameters one to one. Adding a dependency
     * means adding a field, plus a constructor parameter, a create parameter and a get call in
     * provideAdService, all in matching positions.
     */
    private final Supplier<ThreadDispatcher> threadDispatcherProvider;
    private final Supplier<ConfigStore> configStoreProvider;
    /**
     * Supplies a SessionManager, the type SessionManagerFactory produces; reading it may therefore
     * read all of that factory's suppliers too.
     */
    private final Supplier<SessionManager> sessionProvider;
    private final Supplier<ImageLoader> imageLoaderProvider;
    private final Supplier<AdPrefetcher> adPrefetcherProvider;
    private final Supplier<RecentAdsStore> recentAdsStoreProvider;
    private final Supplier<DeviceInfo> deviceInfoProvider;
    private final Supplier<ResourceHelper> resourceHelperProvider;
    private final Supplier<HttpRequester> httpRequesterProvider;
    private final Supplier<CurrencyCache> currencyCacheProvider;

    /**
     * Delegates so raw-Provider callers get the same null-checked value as typed callers.
     */
    @Override
    public Object get() {
        return provideAdService();
    }

    /**
     * Java asserts run only when assertions are enabled. With them off, a null supplier is stored
     * silently and fails with a NullPointerException at the first provideAdService call.
     */
    public AdServiceFactory(SdkModule module, Supplier<ThreadDispatcher> threadDispatcherProvider,
        Supplier<ConfigStore> configStoreProvider, Supplier<SessionManager> sessionProvider,
        Supplier<ImageLoader> imageLoaderProvider, Supplier<AdPrefetcher> adPrefetcherProvider,
        Supplier<RecentAdsStore> recentAdsStoreProvider, Supplier<DeviceInfo> deviceInfoProvider,
        Supplier<ResourceHelper> resourceHelperProvider, Supplier<HttpRequester> httpRequesterProvider,
        Supplier<CurrencyCache> currencyCacheProvider) {
        assert module != null;
        this.module = module;
        assert threadDispatcherProvider != null;
        this.threadDispatcherProvider = threadDispatcherProvider;
        assert configStoreProvider != null;
        this.configStoreProvider = configStoreProvider;
        assert sessionProvider != null;
        this.sessionProvider = sessionProvider;
        assert imageLoaderProvider != null;
        this.imageLoaderProvider = imageLoaderProvider;
        assert adPrefetcherProvider != null;
        this.adPrefetcherProvider = adPrefetcherProvider;
        assert recentAdsStoreProvider != null;
        this.recentAdsStoreProvider = recentAdsStoreProvider;
        assert deviceInfoProvider != null;
        this.deviceInfoProvider = deviceInfoProvider;
        assert resourceHelperProvider != null;
        this.resourceHelperProvider = resourceHelperProvider;
        assert httpRequesterProvider != null;
        this.httpRequesterProvider = httpRequesterProvider;
        assert currencyCacheProvider != null;
        this.currencyCacheProvider = currencyCacheProvider;
    }

    public AdControllerImpl provideAdService() {
        // Arguments are evaluated left to right, so all ten suppliers are called in this order on
        // every provideAdService call. This factory keeps nothing between calls, so whether instances
        // are shared depends entirely on the suppliers and the module.
        AdControllerImpl component = module.createAdService(threadDispatcherProvider.get(),
            configStoreProvider.get(), sessionProvider.get(), imageLoaderProvider.get(), adPrefetcherProvider.get(),
            recentAdsStoreProvider.get(), deviceInfoProvider.get(), resourceHelperProvider.get(), httpRequesterProvider.get(),
            currencyCacheProvider.get());
        // Checked only after all ten suppliers and the module have run, so a null result still
        // costs one call to each supplier.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    /**
     * Every supplier parameter has a distinct type, so a swapped argument fails to compile; the
     * parameter order simply mirrors the constructor.
     */
    public static Provider<AdControllerImpl> create(SdkModule module,
        Supplier<ThreadDispatcher> threadDispatcherProvider, Supplier<ConfigStore> configStoreProvider,
        Supplier<SessionManager> sessionProvider, Supplier<ImageLoader> imageLoaderProvider,
        Supplier<AdPrefetcher> adPrefetcherProvider, Supplier<RecentAdsStore> recentAdsStoreProvider,
        Supplier<DeviceInfo> deviceInfoProvider, Supplier<ResourceHelper> resourceHelperProvider,
        Supplier<HttpRequester> httpRequesterProvider, Supplier<CurrencyCache> currencyCacheProvider) {
        // Passes the arguments straight through; the constructor asserts are the only checks, and
        // they run only when assertions are enabled.
        return new AdServiceFactory(module, threadDispatcherProvider, configStoreProvider, sessionProvider, imageLoaderProvider,
            adPrefetcherProvider, recentAdsStoreProvider, deviceInfoProvider, resourceHelperProvider, httpRequesterProvider,
            currencyCacheProvider);
    }
}
