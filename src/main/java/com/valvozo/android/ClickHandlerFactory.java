package com.valvozo.android;

import com.valvozo.android.api.controller.ColorTvVideoTrackingController;

import app.ads.ClickHandler;
import app.ads.Provider;
import app.ads.RecentRecommendationsStore;
import app.ads.RecommendationEventHandler;
import app.ads.Supplier;

/**
 * Adapts SdkModule.createClickHandler to the raw Provider type. get returns Object and
 * delegates to provideClickHandler.
 */
public final class ClickHandlerFactory implements Provider {
  private final SdkModule module;

  private final Supplier<RecentRecommendationsStore> recentRecommendationsProvider;

  private final Supplier<RecommendationEventHandler> recommendationEventHandlerProvider;

  private final Supplier<AdActionController> adActionControllerProvider;

  private final Supplier<ColorTvVideoTrackingController> videoTrackingControllerProvider;

  @Override
  public Object get() {
    return provideClickHandler();
  }

  public ClickHandlerFactory(
      SdkModule module,
      Supplier<RecentRecommendationsStore> recentRecommendationsProvider,
      Supplier<RecommendationEventHandler> recommendationEventHandlerProvider,
      Supplier<AdActionController> adActionControllerProvider,
      Supplier<ColorTvVideoTrackingController> videoTrackingControllerProvider) {
    // These asserts only run with assertions enabled. Otherwise a null supplier is kept and fails
    // on the first provideClickHandler call.
    assert module != null;
    this.module = module;
    assert recentRecommendationsProvider != null;
    this.recentRecommendationsProvider = recentRecommendationsProvider;
    assert recommendationEventHandlerProvider != null;
    this.recommendationEventHandlerProvider = recommendationEventHandlerProvider;
    assert adActionControllerProvider != null;
    this.adActionControllerProvider = adActionControllerProvider;
    assert videoTrackingControllerProvider != null;
    this.videoTrackingControllerProvider = videoTrackingControllerProvider;
  }

  /**
   * All four suppliers are read on each call, not at construction, so this factory can be created
   * before their objects exist. Each call asks the module for a new ClickHandler.
   */
  public ClickHandler provideClickHandler() {
    ClickHandler result = module.createClickHandler(recentRecommendationsProvider.get(), recommendationEventHandlerProvider.get(), adActionControllerProvider.get(), videoTrackingControllerProvider.get());
    // A null from the module fails here, not at first use.
    if (result == null) throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  public static Provider<ClickHandler> create(
      SdkModule module,
      Supplier<RecentRecommendationsStore> recentRecommendationsProvider,
      Supplier<RecommendationEventHandler> recommendationEventHandlerProvider,
      Supplier<AdActionController> adActionControllerProvider,
      Supplier<ColorTvVideoTrackingController> videoTrackingControllerProvider) {
    return new ClickHandlerFactory(module, recentRecommendationsProvider, recommendationEventHandlerProvider, adActionControllerProvider, videoTrackingControllerProvider);
  }
}
