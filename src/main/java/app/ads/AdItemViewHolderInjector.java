package app.ads;

import com.valvozo.android.model.AdsResponse;

/**
 * Fills an AdItemViewHolder's dependencies: the ContentViewHolder members first, then the image
 * loader.
 */
public final class AdItemViewHolderInjector implements Consumer<AdItemViewHolder> {

  private final Consumer<ContentViewHolder<AdsResponse.Ad>> itemDependency;
  private final Supplier<ImageLoader> imageLoaderProvider;

  public AdItemViewHolderInjector(
      Consumer<ContentViewHolder<AdsResponse.Ad>> itemDependency,
      Supplier<ImageLoader> imageLoaderProvider) {
    // Only checked when assertions are enabled.
    assert itemDependency != null;
    this.itemDependency = itemDependency;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void accept(AdItemViewHolder obj) {
    if (obj == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    itemDependency.accept(obj);
    obj.imageLoader = imageLoaderProvider.get();
  }

  public static Consumer<AdItemViewHolder> create(
      Consumer<ContentViewHolder<AdsResponse.Ad>> itemDependency,
      Supplier<ImageLoader> imageLoaderProvider) {
    return new AdItemViewHolderInjector(itemDependency, imageLoaderProvider);
  }
}
