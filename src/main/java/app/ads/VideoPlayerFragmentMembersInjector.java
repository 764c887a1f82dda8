/*
 * Fills VideoPlayerFragment's repository field, which onCreate reads, after running the parent
 * injector for the framework Fragment type.
 */
package app.ads;

import android.app.Fragment;

public final class VideoPlayerFragmentMembersInjector implements Consumer<VideoPlayerFragment> {
  private final Consumer<Fragment> parentInjector;
  private final Supplier<RecentAdsStore> repositoryProvider;

  public VideoPlayerFragmentMembersInjector(Consumer<Fragment> parentInjector,
      Supplier<RecentAdsStore> repositoryProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void accept(VideoPlayerFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent first, then one repository get per injection; a null instance is rejected before
    // either.
    parentInjector.accept(instance);
    instance.repository = repositoryProvider.get();
  }

  public static Consumer<VideoPlayerFragment> create(Consumer<Fragment> parentInjector,
      Supplier<RecentAdsStore> repositoryProvider) {
    return new VideoPlayerFragmentMembersInjector(parentInjector, repositoryProvider);
  }
}
