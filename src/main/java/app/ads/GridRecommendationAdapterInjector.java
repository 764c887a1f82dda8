/*
 * Injects a GridRecommendationAdapter by first passing it to the RecommendationAdapter injector
 * and then setting deviceInfo from a fresh supplier call. A null adapter throws
 * NullPointerException. The null checks on the constructor arguments are asserts that run only
 * with assertions enabled. create just wraps the constructor.
 */
package app.ads;

public final class GridRecommendationAdapterInjector implements
		Consumer<GridRecommendationAdapter> {

	private final Consumer<RecommendationAdapter<MobileTileViewHolder>> adapterInjector;
	private final Supplier<DeviceInfo> deviceInfoProvider;

	public GridRecommendationAdapterInjector(Consumer<RecommendationAdapter<MobileTileViewHolder>> adapterInjector,
			Supplier<DeviceInfo> deviceInfoProvider) {
		assert adapterInjector != null;
		this.adapterInjector = adapterInjector;
		assert deviceInfoProvider != null;
		this.deviceInfoProvider = deviceInfoProvider;
	}

	@Override
	public void accept(GridRecommendationAdapter instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		this.adapterInjector.accept(instance);
		instance.deviceInfo = deviceInfoProvider.get();
	}

	public static Consumer<GridRecommendationAdapter> create(
			Consumer<RecommendationAdapter<MobileTileViewHolder>> adapterInjector,
			Supplier<DeviceInfo> deviceInfoProvider) {
		return new GridRecommendationAdapterInjector(adapterInjector, deviceInfoProvider);
	}
}
