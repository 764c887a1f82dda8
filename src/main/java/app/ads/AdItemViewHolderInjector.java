/*
 * Fills an AdItemViewHolder's injected members. accept first passes the holder to the injector for
 * its ContentViewHolder members, then assigns imageLoader with one supplier call per holder.
 */
package app.ads;

import com.valvozo.android.model.AdsResponse;

public final class AdItemViewHolderInjector implements Consumer<AdItemViewHolder> {

  private final Consumer<ContentViewHolder<AdsResponse.Ad>> superInjector;
  private final Supplier<ImageLoader> imageLoaderProvider;

  public AdItemViewHolderInjector(
      Consumer<ContentViewHolder<AdsResponse.Ad>> superInjector,
      Supplier<ImageLoader> imageLoaderProvider) {
    // These asserts check only when assertions are enabled; otherwise a null argument is stored
    // and fails on the first accept.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
  }

  @Override
  public void accept(AdItemViewHolder obj) {
    // A null holder fails at once with a message instead of failing inside the superclass
    // injector.
    if (obj == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    superInjector.accept(obj);
    obj.imageLoader = imageLoaderProvider.get();
  }

  public static Consumer<AdItemViewHolder> create(
      Consumer<ContentViewHolder<AdsResponse.Ad>> superInjector,
      Supplier<ImageLoader> imageLoaderProvider) {
    return new AdItemViewHolderInjector(superInjector, imageLoaderProvider);
  }
}
