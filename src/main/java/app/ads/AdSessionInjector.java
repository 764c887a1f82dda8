package app.ads;

import com.valvozo.android.AdActionController;

/**
 * Fills an AdSession's adManager and presenter fields by calling each provider's get once per
 * accept call.
 */
public final class AdSessionInjector implements FieldInjector<AdSession> {
  private final DependencyProvider<AdActionController> analyticsProvider;
  private final DependencyProvider<AdPresenter> presenterProvider;

  public AdSessionInjector(DependencyProvider<AdActionController> analyticsProvider, DependencyProvider<AdPresenter> presenterProvider) {
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void accept(AdSession instance) {
    // A null instance throws instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.adManager = analyticsProvider.get();
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static factory with the same arguments as the constructor.
   */
  public static FieldInjector<AdSession> create(DependencyProvider<AdActionController> analyticsProvider, DependencyProvider<AdPresenter> presenterProvider) {
    return new AdSessionInjector(analyticsProvider, presenterProvider);
  }
}
