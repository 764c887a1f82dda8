/*
 * Injects InterstitialFragment's members. It first runs the BaseAdFragment injector, which sets
 * animator, and then assigns tracker and imageLoader from their suppliers. create is a static
 * factory that just wraps the constructor. A null instance is rejected with NullPointerException
 * before any field is touched.
 */
package app.ads;

import com.valvozo.android.AdActionController;

public final class InterstitialFragment_MembersInjector implements Consumer<InterstitialFragment>  {

	private final Consumer<BaseAdFragment> baseInjector;
	private final Supplier<AdActionController> trackerProvider;
	private final Supplier<ImageLoader> imageLoaderProvider;

	public InterstitialFragment_MembersInjector(
			Consumer<BaseAdFragment> baseInjector,
			Supplier<AdActionController> trackerProvider,
			Supplier<ImageLoader> imageLoaderProvider) {
		// These asserts only check the suppliers when assertions are enabled. Otherwise a null
		// supplier fails later, when accept calls get.
		assert baseInjector != null;
		this.baseInjector = baseInjector;
		assert trackerProvider != null;
		this.trackerProvider = trackerProvider;
		assert imageLoaderProvider != null;
		this.imageLoaderProvider = imageLoaderProvider;
	}

	@Override
	public void accept(InterstitialFragment instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		baseInjector.accept(instance);
		// Each accept calls get again, so whether fragments share the same tracker or imageLoader
		// depends on the supplier.
		instance.tracker = trackerProvider.get();
		instance.imageLoader = imageLoaderProvider.get();
	}

	public static Consumer<InterstitialFragment> create(
			Consumer<BaseAdFragment> baseInjector,
			Supplier<AdActionController> trackerProvider,
			Supplier<ImageLoader> imageLoaderProvider) {
		return new InterstitialFragment_MembersInjector(
				baseInjector, trackerProvider, imageLoaderProvider);
	}
}
