/*
 * Fills a TileViewHolder's injected fields. It runs the parent injector for ContentViewHolder
 * members first, then sets imageLoader and fontProvider from suppliers, which are asked again on
 * every accept. The constructor's null checks are asserts, so they run only when assertions are
 * enabled, while a null holder always throws NullPointerException.
 */
package app.ads;

import com.valvozo.android.model.RecommendationsResponse;

public final class TileViewHolderInjector implements Consumer<TileViewHolder> {

  private final Consumer<ContentViewHolder<RecommendationsResponse.Video>> parentInjector;
  private final Supplier<ImageLoader> imageLoaderProvider;
  private final Supplier<RecommendationConfig> fontProviderSource;

  public TileViewHolderInjector(
      Consumer<ContentViewHolder<RecommendationsResponse.Video>> parentInjector,
      Supplier<ImageLoader> imageLoaderProvider,
      Supplier<RecommendationConfig> fontProviderSource) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert fontProviderSource != null;
    this.fontProviderSource = fontProviderSource;
  }

  @Override
  public void accept(TileViewHolder tileViewHolder) {
    if (tileViewHolder == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class members are injected before this class's own fields.
    parentInjector.accept(tileViewHolder);
    tileViewHolder.imageLoader = imageLoaderProvider.get();
    tileViewHolder.fontProvider = fontProviderSource.get();
  }

  public static Consumer<TileViewHolder> create(
      Consumer<ContentViewHolder<RecommendationsResponse.Video>> parentInjector,
      Supplier<ImageLoader> imageLoaderProvider,
      Supplier<RecommendationConfig> fontProviderSource) {
    return new TileViewHolderInjector(parentInjector, imageLoaderProvider, fontProviderSource);
  }
}
