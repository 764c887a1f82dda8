/*
 * Adapts SdkModule.createImageLoader to the raw Provider type, so get returns Object by delegating
 * to provide. provide reads the three suppliers and hands their results to the module, and the
 * factory keeps no ImageLoader between calls.
 */
package com.valvozo.android;

import app.ads.HttpRequester;
import app.ads.ImageCache;
import app.ads.ImageLoader;
import app.ads.Provider;
import app.ads.Supplier;
import app.ads.ThreadDispatcher;

/**
 * Each get resolves cache, executor and requester in that order, matching the createImageLoader
 * parameters.
 */
public final class ImageLoaderFactory implements Provider {
  private final SdkModule module;
  private final Supplier<ImageCache> imageCacheProvider;
  private final Supplier<ThreadDispatcher> threadDispatcherProvider;
  private final Supplier<HttpRequester> httpRequesterProvider;

  /**
   * The suppliers are only stored here and not called, so the factory can be built before the
   * cache, dispatcher or requester exist.
   */
  public ImageLoaderFactory(SdkModule module, Supplier<ImageCache> imageCacheProvider, Supplier<ThreadDispatcher> threadDispatcherProvider, Supplier<HttpRequester> httpRequesterProvider) {
    // Asserts run only with -ea; otherwise a null supplier is kept and fails at provide.
    assert module != null;
    this.module = module;
    assert imageCacheProvider != null;
    this.imageCacheProvider = imageCacheProvider;
    assert threadDispatcherProvider != null;
    this.threadDispatcherProvider = threadDispatcherProvider;
    assert httpRequesterProvider != null;
    this.httpRequesterProvider = httpRequesterProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  /**
   * Every call asks the module again, so whether callers share one ImageLoader depends only on the
   * suppliers and the module.
   */
  public ImageLoader provide() {
    ImageLoader provided = module.createImageLoader(imageCacheProvider.get(), threadDispatcherProvider.get(), httpRequesterProvider.get());
    // A null result is rejected here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Returns the factory typed as Provider<ImageLoader>, and the step from the raw Provider it
   * implements is unchecked.
   */
  public static Provider<ImageLoader> create(SdkModule module, Supplier<ImageCache> imageCacheProvider, Supplier<ThreadDispatcher> threadDispatcherProvider, Supplier<HttpRequester> httpRequesterProvider) {
    return new ImageLoaderFactory(module, imageCacheProvider, threadDispatcherProvider, httpRequesterProvider);
  }
}
