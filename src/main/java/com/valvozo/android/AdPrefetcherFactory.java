/*
 * Supplies AdPrefetcher instances by delegating to the SDK module. Both video caches are pulled
 * from their suppliers at call time, not at construction. A caller builds the factory once through
 * create, then calls get or provide whenever it needs a prefetcher, and nothing is kept between
 * calls.
 */
package com.valvozo.android;

import app.ads.AdPrefetcher;
import app.ads.LongVideoCache;
import app.ads.Provider;
import app.ads.ShortVideoCache;
import app.ads.Supplier;

/**
 * Each get resolves the short cache and then the long cache, matching the createAdPrefetcher
 * parameter order.
 */
public final class AdPrefetcherFactory implements Provider {
  private final SdkModule module;
  private final Supplier<ShortVideoCache> shortVideoCacheProvider;
  private final Supplier<LongVideoCache> longVideoCacheProvider;

  public AdPrefetcherFactory(SdkModule module, Supplier<ShortVideoCache> shortVideoCacheProvider, Supplier<LongVideoCache> longVideoCacheProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null module or supplier
    // shows up as a NullPointerException on the first provide.
    assert module != null;
    this.module = module;
    assert shortVideoCacheProvider != null;
    this.shortVideoCacheProvider = shortVideoCacheProvider;
    assert longVideoCacheProvider != null;
    this.longVideoCacheProvider = longVideoCacheProvider;
  }

  @Override
  public Object get() {
    // The raw Provider signature returns Object; the typed result comes from provide.
    return provide();
  }

  public AdPrefetcher provide() {
    AdPrefetcher provided = module.createAdPrefetcher(shortVideoCacheProvider.get(), longVideoCacheProvider.get());
    // A null from the module fails here at once instead of reaching the code that asked for the
    // prefetcher.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<AdPrefetcher> create(SdkModule module, Supplier<ShortVideoCache> shortVideoCacheProvider, Supplier<LongVideoCache> longVideoCacheProvider) {
    return new AdPrefetcherFactory(module, shortVideoCacheProvider, longVideoCacheProvider);
  }
}
