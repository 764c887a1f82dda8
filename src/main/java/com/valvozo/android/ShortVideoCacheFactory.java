/*
 * Supplies ShortVideoCache objects for the SDK. A thread dispatcher is pulled from its supplier
 * whenever a cache is requested, so the dispatcher in use is whatever that supplier returns at
 * that call.
 */
package com.valvozo.android;

import app.ads.Provider;
import app.ads.ShortVideoCache;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Each get resolves the executor and passes it to module.createShortVideoCache.
 */
public final class ShortVideoCacheFactory implements Provider {
  private final SdkModule module;
  private final Supplier<ThreadDispatcher> executorProvider;

  public ShortVideoCacheFactory(SdkModule module, Supplier<ThreadDispatcher> executorProvider) {
    assert module != null;
    this.module = module;
    // Enforced only when assertions are enabled; a null supplier otherwise fails inside provide.
    assert executorProvider != null;
    this.executorProvider = executorProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ShortVideoCache provide() {
    // The dispatcher supplier is resolved first, and the module call only happens if that
    // succeeds.
    ShortVideoCache provided = module.createShortVideoCache(executorProvider.get());
    if (provided == null) {
      // Rejects a null cache from the module so callers never receive null.
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<ShortVideoCache> create(SdkModule module, Supplier<ThreadDispatcher> executorProvider) {
    return new ShortVideoCacheFactory(module, executorProvider);
  }
}
