/*
 * Produces an ImageCache on each get or provide. It resolves a ThreadDispatcher from the stored
 * supplier and passes it to the module's createImageCache.
 */
package com.valvozo.android;

import app.ads.ImageCache;
import app.ads.Provider;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

public final class ImageCacheFactory implements Provider {
  private final SdkModule module;
  private final Supplier<ThreadDispatcher> executorProvider;

  public ImageCacheFactory(SdkModule module, Supplier<ThreadDispatcher> executorProvider) {
    // Asserts take effect only when assertions are enabled; otherwise a null argument fails on the
    // first provide.
    assert module != null;
    this.module = module;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ImageCache provide() {
    ImageCache provided = module.createImageCache(executorProvider.get());
    // Null from the module ends the call with a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<ImageCache> create(SdkModule module, Supplier<ThreadDispatcher> executorProvider) {
    return new ImageCacheFactory(module, executorProvider);
  }
}
