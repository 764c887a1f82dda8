package com.valvozo.android;

import app.ads.AdPrefetcher;
import app.ads.LongVideoCache;
import app.ads.Provider;
import app.ads.ShortVideoCache;
import app.ads.Supplier;

/**
 * Each get resolves the short cache and then the long cache, matching the createCacheWrapper
 * parameter order.
 */
public final class AdPrefetcherFactory implements Provider {
  private final SdkModule module;
  private final Supplier<ShortVideoCache> firstProvider;
  private final Supplier<LongVideoCache> secondProvider;

  public AdPrefetcherFactory(SdkModule module, Supplier<ShortVideoCache> firstProvider, Supplier<LongVideoCache> secondProvider) {
    // Asserts run only with -ea; otherwise a null supplier fails at provide.
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
    assert secondProvider != null;
    this.secondProvider = secondProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public AdPrefetcher provide() {
    AdPrefetcher provided = module.createCacheWrapper(firstProvider.get(), secondProvider.get());
    // A null result is rejected here rather than at the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<AdPrefetcher> create(SdkModule module, Supplier<ShortVideoCache> firstProvider, Supplier<LongVideoCache> secondProvider) {
    return new AdPrefetcherFactory(module, firstProvider, secondProvider);
  }
}
