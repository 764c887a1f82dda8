package com.valvozo.android;

import com.valvozo.android.api.controller.ColorTvVideoTrackingController;

import app.ads.ClickHandler;
import app.ads.Provider;
import app.ads.RecentRecommendationsStore;
import app.ads.RecommendationEventHandler;
import app.ads.Supplier;

/**
 * Adapts SdkModule.createPlaybackTracker to the raw Provider type. get returns Object and
 * delegates to providePlaybackTracker.
 */
public final class PlaybackTrackerFactory implements Provider {
  private final SdkModule module;

  private final Supplier<RecentRecommendationsStore> trackingStore;

  private final Supplier<RecommendationEventHandler> recommendationsTracker;

  private final Supplier<AdActionController> sessionTracker;

  private final Supplier<ColorTvVideoTrackingController> videoTrackingController;

  @Override
  public Object get() {
    return providePlaybackTracker();
  }

  public PlaybackTrackerFactory(
      SdkModule module,
      Supplier<RecentRecommendationsStore> trackingStore,
      Supplier<RecommendationEventHandler> recommendationsTracker,
      Supplier<AdActionController> sessionTracker,
      Supplier<ColorTvVideoTrackingController> videoTrackingController) {
    // These asserts only run with assertions enabled. Otherwise a null supplier is kept and fails
    // on the first providePlaybackTracker call.
    assert module != null;
    this.module = module;
    assert trackingStore != null;
    this.trackingStore = trackingStore;
    assert recommendationsTracker != null;
    this.recommendationsTracker = recommendationsTracker;
    assert sessionTracker != null;
    this.sessionTracker = sessionTracker;
    assert videoTrackingController != null;
    this.videoTrackingController = videoTrackingController;
  }

  /**
   * All four suppliers are read on each call, not at construction, so this factory can be created
   * before their objects exist. Each call asks the module for a new ClickHandler.
   */
  public ClickHandler providePlaybackTracker() {
    ClickHandler result = module.createPlaybackTracker(trackingStore.get(), recommendationsTracker.get(), sessionTracker.get(), videoTrackingController.get());
    // A null from the module fails here, not at first use.
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Provider<ClickHandler> create(
      SdkModule module,
      Supplier<RecentRecommendationsStore> trackingStore,
      Supplier<RecommendationEventHandler> recommendationsTracker,
      Supplier<AdActionController> sessionTracker,
      Supplier<ColorTvVideoTrackingController> videoTrackingController) {
    return new PlaybackTrackerFactory(module, trackingStore, recommendationsTracker, sessionTracker, videoTrackingController);
  }
}
