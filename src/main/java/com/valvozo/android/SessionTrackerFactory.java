/*
 * Puts together the session tracker, the dependency in this group with the most inputs. It takes
 * configuration, stats, session, location, recent ads, both video caches, images and
 * recommendation handling from suppliers. The constructor only stores the suppliers. All the work
 * happens in provide, which resolves every supplier and passes the results to the module.
 */
package com.valvozo.android;

import app.ads.ConfigStore;
import app.ads.ImageCache;
import app.ads.LocationProvider;
import app.ads.LongVideoCache;
import app.ads.Provider;
import app.ads.RecentAdsStore;
import app.ads.RecommendationEventHandler;
import app.ads.SessionTracker;
import app.ads.ShortVideoCache;
import app.ads.StatsTracker;
import app.ads.Supplier;

/**
 * Builds a SessionTracker from nine suppliers. They are resolved fresh on every get, first to
 * ninth, in the exact order of the createSessionTracker parameters.
 */
public final class SessionTrackerFactory implements Provider {
  /**
   * The module that actually builds the tracker; this factory only gathers its arguments.
   */
  private final SdkModule module;
  /**
   * The nine supplier fields below line up one to one with the nine createSessionTracker
   * parameters. When adding or reordering a dependency, the constructor, create and provide must
   * all change together.
   */
  private final Supplier<ConfigStore> configStoreProvider;
  private final Supplier<StatsTracker> statsTrackerProvider;
  private final Supplier<SessionManager> sessionManagerProvider;
  private final Supplier<LocationProvider> locationProviderProvider;
  private final Supplier<RecentAdsStore> recentAdsStoreProvider;
  private final Supplier<LongVideoCache> longVideoCacheProvider;
  private final Supplier<ShortVideoCache> shortVideoCacheProvider;
  private final Supplier<ImageCache> imageCacheProvider;
  private final Supplier<RecommendationEventHandler> recommendationEventHandlerProvider;

  public SessionTrackerFactory(SdkModule module, Supplier<ConfigStore> configStoreProvider, Supplier<StatsTracker> statsTrackerProvider, Supplier<SessionManager> sessionManagerProvider, Supplier<LocationProvider> locationProviderProvider, Supplier<RecentAdsStore> recentAdsStoreProvider, Supplier<LongVideoCache> longVideoCacheProvider, Supplier<ShortVideoCache> shortVideoCacheProvider, Supplier<ImageCache> imageCacheProvider, Supplier<RecommendationEventHandler> recommendationEventHandlerProvider) {
    // Each assert guards one argument but runs only when assertions are enabled. Without them, a
    // null supplier is first noticed when provide calls get on it, which gives a
    // NullPointerException partway through building the argument list.
    assert module != null;
    this.module = module;
    assert configStoreProvider != null;
    this.configStoreProvider = configStoreProvider;
    assert statsTrackerProvider != null;
    this.statsTrackerProvider = statsTrackerProvider;
    assert sessionManagerProvider != null;
    this.sessionManagerProvider = sessionManagerProvider;
    assert locationProviderProvider != null;
    this.locationProviderProvider = locationProviderProvider;
    assert recentAdsStoreProvider != null;
    this.recentAdsStoreProvider = recentAdsStoreProvider;
    assert longVideoCacheProvider != null;
    this.longVideoCacheProvider = longVideoCacheProvider;
    assert shortVideoCacheProvider != null;
    this.shortVideoCacheProvider = shortVideoCacheProvider;
    assert imageCacheProvider != null;
    this.imageCacheProvider = imageCacheProvider;
    assert recommendationEventHandlerProvider != null;
    this.recommendationEventHandlerProvider = recommendationEventHandlerProvider;
  }

  @Override
  public Object get() {
    // The raw Provider signature returns Object; the typed result comes from provide.
    return provide();
  }

  public SessionTracker provide() {
    // Java evaluates these arguments left to right, so config is fetched first and the
    // recommendation handler last. If, say, the fourth supplier throws, the first three have
    // already been called and the module is never reached.
    SessionTracker provided = module.createSessionTracker(configStoreProvider.get(), statsTrackerProvider.get(), sessionManagerProvider.get(), locationProviderProvider.get(), recentAdsStoreProvider.get(), longVideoCacheProvider.get(), shortVideoCacheProvider.get(), imageCacheProvider.get(), recommendationEventHandlerProvider.get());
    if (provided == null) {
      // A null tracker from the module is rejected here instead of being passed to callers.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point that takes the same ten arguments in the same order as the constructor.
   */
  public static Provider<SessionTracker> create(SdkModule module, Supplier<ConfigStore> configStoreProvider, Supplier<StatsTracker> statsTrackerProvider, Supplier<SessionManager> sessionManagerProvider, Supplier<LocationProvider> locationProviderProvider, Supplier<RecentAdsStore> recentAdsStoreProvider, Supplier<LongVideoCache> longVideoCacheProvider, Supplier<ShortVideoCache> shortVideoCacheProvider, Supplier<ImageCache> imageCacheProvider, Supplier<RecommendationEventHandler> recommendationEventHandlerProvider) {
    return new SessionTrackerFactory(module, configStoreProvider, statsTrackerProvider, sessionManagerProvider, locationProviderProvider, recentAdsStoreProvider, longVideoCacheProvider, shortVideoCacheProvider, imageCacheProvider, recommendationEventHandlerProvider);
  }
}
