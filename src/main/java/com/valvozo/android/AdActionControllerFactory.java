/*
 * Lets a dependency graph get an AdActionController on demand. Construction through create or the
 * constructor only stores the module and the seven suppliers, and no supplier is called until get
 * or provideAdActionController runs. Each of those calls reads every supplier once, passes the
 * values to the module, and returns the module's result. If the module returns null, the call
 * throws a NullPointerException instead.
 */
package com.valvozo.android;

import app.ads.ConfigStore;
import app.ads.CurrencyCache;
import app.ads.HttpRequester;
import app.ads.Provider;
import app.ads.StatsTracker;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Builds an AdActionController through SdkModule.createAdActionController from seven supplied
 * dependencies, among them an AdServerClient and a SessionManager.
 */
public final class AdActionControllerFactory implements Provider {
    /**
     * Does the actual building; this factory only gathers the module's arguments and checks what
     * comes back.
     */
    private final SdkModule module;
    /**
     * Each supplier field is read only inside provideAdActionController, once per call. Whether
     * two calls get the same instance depends on the supplier, not on this class.
     */
    private final Supplier<ConfigStore> configStoreProvider;
    private final Supplier<StatsTracker> statsTrackerProvider;
    private final Supplier<ThreadDispatcher> threadDispatcherProvider;
    private final Supplier<AdServerClient> adServerClientProvider;
    private final Supplier<SessionManager> sessionManagerProvider;
    private final Supplier<HttpRequester> httpRequesterProvider;
    private final Supplier<CurrencyCache> currencyCacheProvider;

    /**
     * The raw Provider contract returns Object; delegating here gives untyped callers the same
     * null-checked result as the typed method.
     */
    @Override
    public Object get() {
        return provideAdActionController();
    }

    /**
     * These asserts check only when assertions are enabled. A null supplier otherwise fails at the
     * first provideAdActionController call.
     */
    public AdActionControllerFactory(SdkModule module, Supplier<ConfigStore> configStoreProvider,
        Supplier<StatsTracker> statsTrackerProvider, Supplier<ThreadDispatcher> threadDispatcherProvider,
        Supplier<AdServerClient> adServerClientProvider, Supplier<SessionManager> sessionManagerProvider,
        Supplier<HttpRequester> httpRequesterProvider, Supplier<CurrencyCache> currencyCacheProvider) {
        assert module != null;
        this.module = module;
        assert configStoreProvider != null;
        this.configStoreProvider = configStoreProvider;
        assert statsTrackerProvider != null;
        this.statsTrackerProvider = statsTrackerProvider;
        assert threadDispatcherProvider != null;
        this.threadDispatcherProvider = threadDispatcherProvider;
        assert adServerClientProvider != null;
        this.adServerClientProvider = adServerClientProvider;
        assert sessionManagerProvider != null;
        this.sessionManagerProvider = sessionManagerProvider;
        assert httpRequesterProvider != null;
        this.httpRequesterProvider = httpRequesterProvider;
        assert currencyCacheProvider != null;
        this.currencyCacheProvider = currencyCacheProvider;
    }

    public AdActionController provideAdActionController() {
        // Arguments are evaluated left to right, so the suppliers run in this order. If one
        // throws, the later suppliers are skipped and the module is never called.
        AdActionController component = module.createAdActionController(configStoreProvider.get(), statsTrackerProvider.get(),
            threadDispatcherProvider.get(), adServerClientProvider.get(), sessionManagerProvider.get(), httpRequesterProvider.get(), currencyCacheProvider.get());
        // Turns a null from the module into an immediate failure, so no caller of get or
        // provideAdActionController ever receives null.
        if (component == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return component;
    }

    /**
     * All seven suppliers have distinct types, so passing two in swapped positions fails to
     * compile rather than miswiring.
     */
    public static Provider<AdActionController> create(SdkModule module,
        Supplier<ConfigStore> configStoreProvider, Supplier<StatsTracker> statsTrackerProvider,
        Supplier<ThreadDispatcher> threadDispatcherProvider, Supplier<AdServerClient> adServerClientProvider,
        Supplier<SessionManager> sessionManagerProvider, Supplier<HttpRequester> httpRequesterProvider,
        Supplier<CurrencyCache> currencyCacheProvider) {
        return new AdActionControllerFactory(module, configStoreProvider, statsTrackerProvider, threadDispatcherProvider, adServerClientProvider,
            sessionManagerProvider, httpRequesterProvider, currencyCacheProvider);
    }
}
