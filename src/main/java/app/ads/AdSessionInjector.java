/*
 * Fills an AdSession's adManager and presenter fields from two suppliers, which are asserted
 * non-null and kept when the injector is built. Each accept call asks both suppliers again, so the
 * session gets whatever they return at that moment.
 */
package app.ads;

import com.valvozo.android.AdActionController;

public final class AdSessionInjector implements Consumer<AdSession> {
  private final Supplier<AdActionController> adManagerProvider;
  private final Supplier<AdPresenter> presenterProvider;

  public AdSessionInjector(Supplier<AdActionController> adManagerProvider, Supplier<AdPresenter> presenterProvider) {
    assert adManagerProvider != null;
    this.adManagerProvider = adManagerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void accept(AdSession instance) {
    // A null session throws at once, before either supplier is queried.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.adManager = adManagerProvider.get();
    instance.presenter = presenterProvider.get();
  }

  public static Consumer<AdSession> create(Supplier<AdActionController> adManagerProvider, Supplier<AdPresenter> presenterProvider) {
    return new AdSessionInjector(adManagerProvider, presenterProvider);
  }
}
