/*
 * Fills the package-visible dependency fields of an UpNextFragment, which reads them from
 * bindContent onward. accept runs the parent injector on the instance first, then assigns each
 * field from its supplier, calling get once per field per injection; whether values are shared or
 * new depends on the suppliers.
 */
package app.ads;

import com.valvozo.android.AdActionController;
import com.valvozo.android.api.controller.ColorTvRecommendationsController;

public final class UpNextFragmentMembersInjector implements Consumer<UpNextFragment> {
  private final Consumer<BaseUpNextFragment> parentInjector;
  private final Supplier<ClickHandler> actionRouterProvider;
  private final Supplier<ImageLoader> imageLoaderProvider;
  private final Supplier<RecentRecommendationsStore> recentRecommendationsProvider;
  private final Supplier<RecommendationEventHandler> eventHandlerProvider;
  private final Supplier<ColorTvRecommendationsController> recommendationsProvider;
  private final Supplier<AdActionController> viewRegistryProvider;
  private final Supplier<DeviceInfo> deviceInfoProvider;

  public UpNextFragmentMembersInjector(Consumer<BaseUpNextFragment> parentInjector,
      Supplier<ClickHandler> actionRouterProvider, Supplier<ImageLoader> imageLoaderProvider,
      Supplier<RecentRecommendationsStore> recentRecommendationsProvider,
      Supplier<RecommendationEventHandler> eventHandlerProvider,
      Supplier<ColorTvRecommendationsController> recommendationsProvider,
      Supplier<AdActionController> viewRegistryProvider, Supplier<DeviceInfo> deviceInfoProvider) {
    // The asserts run only when Java assertions are enabled; otherwise nothing checks the
    // suppliers here.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert actionRouterProvider != null;
    this.actionRouterProvider = actionRouterProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert recentRecommendationsProvider != null;
    this.recentRecommendationsProvider = recentRecommendationsProvider;
    assert eventHandlerProvider != null;
    this.eventHandlerProvider = eventHandlerProvider;
    assert recommendationsProvider != null;
    this.recommendationsProvider = recommendationsProvider;
    assert viewRegistryProvider != null;
    this.viewRegistryProvider = viewRegistryProvider;
    assert deviceInfoProvider != null;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public void accept(UpNextFragment instance) {
    // A null target fails with an explicit message before any supplier is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The parent runs first so base-type fields are set before the subclass fields.
    parentInjector.accept(instance);
    instance.actionRouter = actionRouterProvider.get();
    instance.imageLoader = imageLoaderProvider.get();
    instance.recentRecommendations = recentRecommendationsProvider.get();
    instance.eventHandler = eventHandlerProvider.get();
    // Suppliers map to fields by constructor position: recommendationsProvider feeds
    // recommendationsController and viewRegistryProvider feeds viewRegistry, so argument order
    // matters.
    instance.recommendationsController = recommendationsProvider.get();
    instance.viewRegistry = viewRegistryProvider.get();
    instance.deviceInfo = deviceInfoProvider.get();
  }

  public static Consumer<UpNextFragment> create(Consumer<BaseUpNextFragment> parentInjector,
      Supplier<ClickHandler> actionRouterProvider, Supplier<ImageLoader> imageLoaderProvider,
      Supplier<RecentRecommendationsStore> recentRecommendationsProvider,
      Supplier<RecommendationEventHandler> eventHandlerProvider,
      Supplier<ColorTvRecommendationsController> recommendationsProvider,
      Supplier<AdActionController> viewRegistryProvider, Supplier<DeviceInfo> deviceInfoProvider) {
    // Factory equivalent to the constructor, with the same argument order.
    return new UpNextFragmentMembersInjector(parentInjector, actionRouterProvider,
        imageLoaderProvider, recentRecommendationsProvider, eventHandlerProvider, recommendationsProvider,
        viewRegistryProvider, deviceInfoProvider);
  }
}
