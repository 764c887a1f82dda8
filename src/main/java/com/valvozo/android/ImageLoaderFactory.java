package com.valvozo.android;

import app.ads.HttpRequester;
import app.ads.ImageCache;
import app.ads.ImageLoader;
import app.ads.Provider;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Each get resolves cache, executor and requester in that order, matching the createConfigStore
 * parameters.
 */
public final class ImageLoaderFactory implements Provider {
  private final SdkModule module;
  private final Supplier<ImageCache> firstProvider;
  private final Supplier<ThreadDispatcher> secondProvider;
  private final Supplier<HttpRequester> thirdProvider;

  public ImageLoaderFactory(SdkModule module, Supplier<ImageCache> firstProvider, Supplier<ThreadDispatcher> secondProvider, Supplier<HttpRequester> thirdProvider) {
    // Asserts run only with -ea; otherwise a null supplier is kept and fails at provide.
    assert module != null;
    this.module = module;
    assert firstProvider != null;
    this.firstProvider = firstProvider;
    assert secondProvider != null;
    this.secondProvider = secondProvider;
    assert thirdProvider != null;
    this.thirdProvider = thirdProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ImageLoader provide() {
    ImageLoader provided = module.createConfigStore(firstProvider.get(), secondProvider.get(), thirdProvider.get());
    // A null result is rejected here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<ImageLoader> create(SdkModule module, Supplier<ImageCache> firstProvider, Supplier<ThreadDispatcher> secondProvider, Supplier<HttpRequester> thirdProvider) {
    return new ImageLoaderFactory(module, firstProvider, secondProvider, thirdProvider);
  }
}
