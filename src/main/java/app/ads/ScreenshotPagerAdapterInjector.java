/*
 * Injects a ScreenshotPagerAdapter by first passing it to the PagerAdapter injector, then setting
 * imageLoader from a fresh supplier call; instantiateItem depends on that field. A null adapter
 * throws NullPointerException. The constructor's null checks are asserts active only with
 * assertions enabled, and create wraps the constructor.
 */
package app.ads;

import android.support.v4.view.PagerAdapter;

public final class ScreenshotPagerAdapterInjector implements Consumer<ScreenshotPagerAdapter> {

	private final Consumer<PagerAdapter> adapterInjector;
	private final Supplier<ImageLoader> imageLoaderProvider;

	public ScreenshotPagerAdapterInjector(Consumer<PagerAdapter> adapterInjector, Supplier<ImageLoader> imageLoaderProvider) {
		assert adapterInjector != null;
		this.adapterInjector = adapterInjector;
		assert imageLoaderProvider != null;
		this.imageLoaderProvider = imageLoaderProvider;
	}

	@Override
	public void accept(ScreenshotPagerAdapter instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		this.adapterInjector.accept(instance);
		instance.imageLoader = imageLoaderProvider.get();
	}

	public static Consumer<ScreenshotPagerAdapter> create(Consumer<PagerAdapter> adapterInjector, Supplier<ImageLoader>
			imageLoaderProvider) {
		return new ScreenshotPagerAdapterInjector(adapterInjector, imageLoaderProvider);
	}
}
