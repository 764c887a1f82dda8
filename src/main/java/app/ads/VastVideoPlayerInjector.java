/*
 * Fills a VastVideoPlayer's executor, videoCache and sdk fields from three suppliers, each
 * asserted non-null at construction. Each accept call queries the suppliers again, and a null
 * player throws NullPointerException before any supplier is queried.
 */
package app.ads;

import com.valvozo.android.AdActionController;

public final class VastVideoPlayerInjector implements Consumer<VastVideoPlayer> {
  private final Supplier<ThreadDispatcher> executorProvider;
  private final Supplier<LongVideoCache> cacheProvider;
  private final Supplier<AdActionController> sdkProvider;

  public VastVideoPlayerInjector(Supplier<ThreadDispatcher> executorProvider, Supplier<LongVideoCache> cacheProvider, Supplier<AdActionController> sdkProvider) {
    assert executorProvider != null;
    this.executorProvider = executorProvider;
    assert cacheProvider != null;
    this.cacheProvider = cacheProvider;
    assert sdkProvider != null;
    this.sdkProvider = sdkProvider;
  }

  @Override
  public void accept(VastVideoPlayer instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // executor must be set before startPlayback, which dispatches the media preparation through
    // it. sdk must be set before a complete event's response arrives.
    instance.executor = executorProvider.get();
    instance.videoCache = cacheProvider.get();
    instance.sdk = sdkProvider.get();
  }

  public static Consumer<VastVideoPlayer> create(Supplier<ThreadDispatcher> executorProvider, Supplier<LongVideoCache> cacheProvider, Supplier<AdActionController> sdkProvider) {
    return new VastVideoPlayerInjector(executorProvider, cacheProvider, sdkProvider);
  }
}
