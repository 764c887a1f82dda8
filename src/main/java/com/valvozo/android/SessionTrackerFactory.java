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
 * ninth, in the exact order of the createSessionController parameters.
 */
public final class SessionTrackerFactory implements Provider {
  private final SdkModule module;
  private final Supplier<ConfigStore> firstProvider;
  private final Supplier<StatsTracker> secondProvider;
  private final Supplier<SessionManager> thirdProvider;
  private final Supplier<LocationProvider> fourthProvider;
  private final Supplier<RecentAdsStore> fifthProvider;
  private final Supplier<LongVideoCache> sixthProvider;
  private final Supplier<ShortVideoCache> seventhProvider;
  private final Supplier<ImageCache> eighthProvider;
  private final Supplier<RecommendationEventHandler> ninthProvider;

  public SessionTrackerFactory(SdkModule module, Supplier<ConfigStore> firstProvider, Supplier<StatsTracker> secondProvider, Supplier<SessionManager> thirdProvider, Supplier<LocationProvider> fourthProvider, Supplier<RecentAdsStore> fifthProvider, Supplier<LongVideoCache> sixthProvider, Supplier<ShortVideoCache> seventhProvider, Supplier<ImageCache> eighthProvider, Supplier<RecommendationEventHandler> ninthProvider) {
    // Asserts run only with -ea; without it a null supplier is stored and fails at the first
    // provide.
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
    assert secondProvider != null;
    this.secondProvider = secondProvider;
    assert thirdProvider != null;
    this.thirdProvider = thirdProvider;
    assert fourthProvider != null;
    this.fourthProvider = fourthProvider;
    assert fifthProvider != null;
    this.fifthProvider = fifthProvider;
    assert sixthProvider != null;
    this.sixthProvider = sixthProvider;
    assert seventhProvider != null;
    this.seventhProvider = seventhProvider;
    assert eighthProvider != null;
    this.eighthProvider = eighthProvider;
    assert ninthProvider != null;
    this.ninthProvider = ninthProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public SessionTracker provide() {
    // The argument order must match the module method. Several of these types could be swapped
    // silently only if their types matched, so keep positions aligned with the fields.
    SessionTracker provided = module.createSessionController(firstProvider.get(), secondProvider.get(), thirdProvider.get(), fourthProvider.get(), fifthProvider.get(), sixthProvider.get(), seventhProvider.get(), eighthProvider.get(), ninthProvider.get());
    // A null tracker is rejected here rather than handed to callers.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<SessionTracker> create(SdkModule module, Supplier<ConfigStore> firstProvider, Supplier<StatsTracker> secondProvider, Supplier<SessionManager> thirdProvider, Supplier<LocationProvider> fourthProvider, Supplier<RecentAdsStore> fifthProvider, Supplier<LongVideoCache> sixthProvider, Supplier<ShortVideoCache> seventhProvider, Supplier<ImageCache> eighthProvider, Supplier<RecommendationEventHandler> ninthProvider) {
    return new SessionTrackerFactory(module, firstProvider, secondProvider, thirdProvider, fourthProvider, fifthProvider, sixthProvider, seventhProvider, eighthProvider, ninthProvider);
  }
}
