/*
 * Hands out a RecentRecommendationsStore from the SDK module through get or provide. Each request
 * goes straight to the module, and no other dependencies are involved.
 */
package com.valvozo.android;

import app.ads.Provider;
import app.ads.RecentRecommendationsStore;

/**
 * Calls module.createRecentRecommendationsStore on every get and keeps no instance of its own.
 */
public final class RecentRecommendationsStoreFactory implements Provider {
  private final SdkModule module;

  public RecentRecommendationsStoreFactory(SdkModule module) {
    // Checked only with assertions enabled; a null module otherwise fails at the first provide.
    assert module != null;
    this.module = module;
  }

  @Override
  public Object get() {
    return provide();
  }

  public RecentRecommendationsStore provide() {
    RecentRecommendationsStore provided = module.createRecentRecommendationsStore();
    // A null result from the module is turned into a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<RecentRecommendationsStore> create(SdkModule module) {
    return new RecentRecommendationsStoreFactory(module);
  }
}
