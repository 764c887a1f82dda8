package com.valvozo.android;

import app.ads.HttpRequester;
import app.ads.ImageCache;
import app.ads.ImageLoader2;
import app.ads.Provider;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Each get resolves cache, executor and requester in that order, matching the createConfigStore
 * parameters.
 */
public final class ImageLoader2Factory implements Provider {
  private final SdkModule module;
  private final Supplier<ImageCache> firstProvider;
  private final Supplier<ThreadDispatcher> secondProvider;
  private final Supplier<HttpRequester> thirdProvider;

  public ImageLoader2Factory(SdkModule module, Supplier<ImageCache> firstProvider, Supplier<ThreadDispatcher> secondProvider, Supplier<HttpRequester> thirdProvider) {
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

  public ImageLoader2 provide() {
    ImageLoader2 provided = module.createConfigStore(firstProvider.get(), secondProvider.get(), thirdProvider.get());
    // A null result is rejected here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Provider<ImageLoader2> create(SdkModule module, Supplier<ImageCache> firstProvider, Supplier<ThreadDispatcher> secondProvider, Supplier<HttpRequester> thirdProvider) {
    return new ImageLoader2Factory(module, firstProvider, secondProvider, thirdProvider);
  }
}
