/*
 * Assembles the SessionManager that AdActionControllerFactory, AdServiceFactory,
 * RecommendationsServiceFactory and VideoTrackerFactory take as a supplier type. It depends on an
 * AdServerClient, which AdServerClientFactory builds from its own HttpRequester supplier, and it
 * also takes an HttpRequester directly. If both suppliers are those factories, one call reads an
 * HttpRequester supplier twice. Construction only stores references, and the eight suppliers are
 * read on each get or provideSessionManager call.
 */
package com.valvozo.android;

import app.ads.ConfigStore;
import app.ads.CrashStorage;
import app.ads.HttpRequester;
import app.ads.LanDeviceScanner;
import app.ads.LocationProvider;
import app.ads.Provider;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;
import app.ads.UserProfileStore;

/**
 * Builds a SessionManager through SdkModule.createSessionManager from eight supplied
 * dependencies.
 */
public final class SessionManagerFactory implements Provider {
    private final SdkModule module;
    private final Supplier<ConfigStore> configStoreProvider;
    /**
     * Supplies the type CrashStorageFactory builds from the module alone.
     */
    private final Supplier<CrashStorage> crashStorageProvider;
    /**
     * Supplies the type AdServerClientFactory produces; reading it may also read that factory's
     * HttpRequester supplier.
     */
    private final Supplier<AdServerClient> adServerClientProvider;
    private final Supplier<ThreadDispatcher> threadDispatcherProvider;
    private final Supplier<LanDeviceScanner> lanDeviceScannerProvider;
    private final Supplier<UserProfileStore> userProfileStoreProvider;
    private final Supplier<HttpRequester> httpRequesterProvider;
    private final Supplier<LocationProvider> locationProviderProvider;

    /**
     * Raw Provider entry point for the typed method below.
     */
    @Override
    public Object get() {
        return provideSessionManager();
    }

    /**
     * Asserts are checked only with assertions enabled. With them off, a null supplier is stored
     * and fails at the first provideSessionManager call.
     */
    public SessionManagerFactory(SdkModule module, Supplier<ConfigStore> configStoreProvider,
        Supplier<CrashStorage> crashStorageProvider, Supplier<AdServerClient> adServerClientProvider,
        Supplier<ThreadDispatcher> threadDispatcherProvider, Supplier<LanDeviceScanner> lanDeviceScannerProvider,
        Supplier<UserProfileStore> userProfileStoreProvider, Supplier<HttpRequester> httpRequesterProvider,
        Supplier<LocationProvider> locationProviderProvider) {
        assert module != null;
        this.module = module;
        assert configStoreProvider != null;
        this.configStoreProvider = configStoreProvider;
        assert crashStorageProvider != null;
        this.crashStorageProvider = crashStorageProvider;
        assert adServerClientProvider != null;
        this.adServerClientProvider = adServerClientProvider;
        assert threadDispatcherProvider != null;
        this.threadDispatcherProvider = threadDispatcherProvider;
        assert lanDeviceScannerProvider != null;
        this.lanDeviceScannerProvider = lanDeviceScannerProvider;
        assert userProfileStoreProvider != null;
        this.userProfileStoreProvider = userProfileStoreProvider;
        assert httpRequesterProvider != null;
        this.httpRequesterProvider = httpRequesterProvider;
        assert locationProviderProvider != null;
        this.locationProviderProvider = locationProviderProvider;
    }

    /**
     * Nothing is cached here, so every call builds through the module again; sharing one
     * SessionManager is up to whatever supplier wraps this factory.
     */
    public SessionManager provideSessionManager() {
        // Left-to-right evaluation fixes the supplier order. An exception from any supplier
        // propagates, and the module is not called.
        SessionManager component = module.createSessionManager(configStoreProvider.get(), crashStorageProvider.get(),
            adServerClientProvider.get(), threadDispatcherProvider.get(), lanDeviceScannerProvider.get(), userProfileStoreProvider.get(), httpRequesterProvider.get(),
            locationProviderProvider.get());
        // Prevents a null SessionManager from reaching any of the factories that take one as a
        // dependency.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    /**
     * All eight supplier types are distinct, so swapping two arguments is a compile error.
     */
    public static Provider<SessionManager> create(SdkModule module,
        Supplier<ConfigStore> configStoreProvider, Supplier<CrashStorage> crashStorageProvider,
        Supplier<AdServerClient> adServerClientProvider, Supplier<ThreadDispatcher> threadDispatcherProvider,
        Supplier<LanDeviceScanner> lanDeviceScannerProvider, Supplier<UserProfileStore> userProfileStoreProvider,
        Supplier<HttpRequester> httpRequesterProvider, Supplier<LocationProvider> locationProviderProvider) {
        return new SessionManagerFactory(module, configStoreProvider, crashStorageProvider, adServerClientProvider, threadDispatcherProvider, lanDeviceScannerProvider,
            userProfileStoreProvider, httpRequesterProvider, locationProviderProvider);
    }
}
