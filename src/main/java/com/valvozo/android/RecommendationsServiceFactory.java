/*
 * Builds a RecommendationsController, the input type of RecommendationEventHandlerFactory and
 * RecommendationsControllerFactory, through SdkModule.createRecommendationsService from ten
 * dependencies. One dependency is an AdActionController, the product of AdActionControllerFactory,
 * which itself takes a SessionManager supplier; this factory also takes a SessionManager supplier
 * directly. Nothing is built until get or provideRecommendationsService is called, and then all
 * ten suppliers are read on that call.
 */
package com.valvozo.android;

import app.ads.AdPrefetcher;
import app.ads.ConfigStore;
import app.ads.DeviceInfo;
import app.ads.ImageLoader;
import app.ads.Provider;
import app.ads.RecentRecommendationsStore;
import app.ads.RecommendationConfig;
import app.ads.RecommendationsController;
import app.ads.ResourceHelper;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Implements the raw Provider, so get returns Object, while create hands out a
 * Provider<RecommendationsController>.
 */
public final class RecommendationsServiceFactory implements Provider {
    private final SdkModule module;
    /**
     * The ten supplier fields line up one to one with createRecommendationsService's parameters. A
     * new dependency needs a field, constructor and create parameters, and a get call in matching
     * positions.
     */
    private final Supplier<ThreadDispatcher> threadDispatcherProvider;
    private final Supplier<ConfigStore> configStoreProvider;
    private final Supplier<SessionManager> sessionManagerProvider;
    private final Supplier<ImageLoader> imageLoaderProvider;
    private final Supplier<AdPrefetcher> adPrefetcherProvider;
    private final Supplier<RecentRecommendationsStore> recentRecommendationsStoreProvider;
    /**
     * If this supplier is an AdActionControllerFactory, reading it also reads that factory's seven
     * suppliers, including a second SessionManager supplier.
     */
    private final Supplier<AdActionController> adActionControllerProvider;
    private final Supplier<DeviceInfo> deviceInfoProvider;
    private final Supplier<RecommendationConfig> recommendationConfigProvider;
    private final Supplier<ResourceHelper> resourceHelperProvider;

    /**
     * Delegates so untyped callers receive the same checked result.
     */
    @Override
    public Object get() {
        return provideRecommendationsService();
    }

    /**
     * Asserts are evaluated only when assertions are enabled. With them off, a null supplier is
     * kept and the failure shows up as a NullPointerException at the first provideRecommendationsService call.
     */
    public RecommendationsServiceFactory(SdkModule module, Supplier<ThreadDispatcher> threadDispatcherProvider,
        Supplier<ConfigStore> configStoreProvider, Supplier<SessionManager> sessionManagerProvider,
        Supplier<ImageLoader> imageLoaderProvider, Supplier<AdPrefetcher> adPrefetcherProvider,
        Supplier<RecentRecommendationsStore> recentRecommendationsStoreProvider, Supplier<AdActionController> adActionControllerProvider,
        Supplier<DeviceInfo> deviceInfoProvider, Supplier<RecommendationConfig> recommendationConfigProvider,
        Supplier<ResourceHelper> resourceHelperProvider) {
        assert module != null;
        this.module = module;
        assert threadDispatcherProvider != null;
        this.threadDispatcherProvider = threadDispatcherProvider;
        assert configStoreProvider != null;
        this.configStoreProvider = configStoreProvider;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
        assert imageLoaderProvider != null;
        this.imageLoaderProvider = imageLoaderProvider;
        assert adPrefetcherProvider != null;
        this.adPrefetcherProvider = adPrefetcherProvider;
        assert recentRecommendationsStoreProvider != null;
        this.recentRecommendationsStoreProvider = recentRecommendationsStoreProvider;
        assert adActionControllerProvider != null;
        this.adActionControllerProvider = adActionControllerProvider;
        assert deviceInfoProvider != null;
        this.deviceInfoProvider = deviceInfoProvider;
        assert recommendationConfigProvider != null;
        this.recommendationConfigProvider = recommendationConfigProvider;
        assert resourceHelperProvider != null;
        this.resourceHelperProvider = resourceHelperProvider;
    }

    public RecommendationsController provideRecommendationsService() {
        // The suppliers are called left to right in this order on every call, and the first one to
        // throw stops the rest and skips the module. No value is kept between calls.
        RecommendationsController component = module.createRecommendationsService(threadDispatcherProvider.get(),
            configStoreProvider.get(), sessionManagerProvider.get(), imageLoaderProvider.get(), adPrefetcherProvider.get(),
            recentRecommendationsStoreProvider.get(), adActionControllerProvider.get(), deviceInfoProvider.get(), recommendationConfigProvider.get(),
            resourceHelperProvider.get());
        // Reached only after all ten suppliers have run; a null result is turned into an exception
        // here.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    /**
     * The ten supplier types are all distinct, so a swapped argument fails to compile.
     */
    public static Provider<RecommendationsController> create(SdkModule module,
        Supplier<ThreadDispatcher> threadDispatcherProvider, Supplier<ConfigStore> configStoreProvider,
        Supplier<SessionManager> sessionManagerProvider, Supplier<ImageLoader> imageLoaderProvider,
        Supplier<AdPrefetcher> adPrefetcherProvider, Supplier<RecentRecommendationsStore> recentRecommendationsStoreProvider,
        Supplier<AdActionController> adActionControllerProvider, Supplier<DeviceInfo> deviceInfoProvider,
        Supplier<RecommendationConfig> recommendationConfigProvider, Supplier<ResourceHelper> resourceHelperProvider) {
        return new RecommendationsServiceFactory(module, threadDispatcherProvider, configStoreProvider, sessionManagerProvider, imageLoaderProvider, adPrefetcherProvider,
            recentRecommendationsStoreProvider, adActionControllerProvider, deviceInfoProvider, recommendationConfigProvider, resourceHelperProvider);
    }
}
